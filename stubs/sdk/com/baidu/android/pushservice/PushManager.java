// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice.PushManager): a push service
// is not rebuilt here, so startWork only logs the start and binds to nothing.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "startWork loginType:" + loginType + " apiKey:" + apiKey);
	}
}
