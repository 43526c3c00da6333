/*
 * Replacement (stubs/sdk) for the SDK's network check, written from its callers: asks Android's
 * ConnectivityManager. Without a Context there is nothing to ask, and the network is taken as up.
 */
package com.baidu.frontia.base.check;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
