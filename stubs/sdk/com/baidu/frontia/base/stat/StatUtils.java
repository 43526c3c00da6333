/*
 * Replacement (stubs/sdk) for the SDK's statistics helper, written from its callers: records one API
 * call in the statistics store under the Frontia app key, and names the current network.
 */
package com.baidu.frontia.base.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.frontia.base.impl.FrontiaImpl;

import java.util.Locale;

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
     * "wifi", "mobile" and so on; "none" without a network, "unknown" without a Context.
     */
    public static String getNetType(Context context) {
        if (context == null) {
            return "unknown";
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName().toLowerCase(Locale.US);
    }
}
