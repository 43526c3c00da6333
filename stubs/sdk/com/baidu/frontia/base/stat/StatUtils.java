/*
 * Replacement (stubs/sdk) for the SDK's statistics helper, written from its callers: records one API
 * call in the statistics store under the Frontia app key, and names the current network.
 */
package com.baidu.frontia.base.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.frontia.base.impl.FrontiaImpl;

public class StatUtils {

    public static void insertBehavior(Context context, String actionName, int errorCode, String requestParam,
            String responseParam, long timeStamp) {
        ApiBehavior behavior = new ApiBehavior();
        behavior.ak = FrontiaImpl.get().getAppKey();
        behavior.actionName = actionName;
        behavior.errorCode = errorCode;
        behavior.networkStatus = getNetType(context);
        behavior.requestParam = requestParam;
        behavior.responseParam = responseParam;
        behavior.timeStamp = timeStamp;
        behavior.resTimestamp = System.currentTimeMillis();
        DBManager.insertApiBehavior(context, behavior);
    }

    /**
     * "wifi", "mobile" for any other network, "none" without a network, "unknown" without a Context.
     */
    public static String getNetType(Context context) {
        if (context == null) {
            return "unknown";
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
