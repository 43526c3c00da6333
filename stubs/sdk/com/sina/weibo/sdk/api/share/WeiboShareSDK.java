// Stand-in for the Weibo share SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK). The
// Weibo app is never on this phone: registerApp() and sendRequest() return false, and a share comes
// back to the requesting activity (a new intent to its own class) as a failed response (errCode 2,
// ERR_FAIL), which handleWeiboResponse() hands to the app's IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {
	static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
	static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";
	static final String EXTRA_TRANSACTION = "weibo_resp_transaction";
	static final int ERR_FAIL = 2;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new NotInstalledWeiboShareAPI();
	}

	private static class NotInstalledWeiboShareAPI implements IWeiboShareAPI {
		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			Log.d("WeiboShareSDK", "sendRequest " + request.transaction + ": Weibo is not installed");
			Intent response = new Intent(activity, activity.getClass());
			response.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			response.putExtra(EXTRA_ERR_CODE, ERR_FAIL);
			response.putExtra(EXTRA_ERR_MSG, "Weibo is not installed");
			response.putExtra(EXTRA_TRANSACTION, request.transaction);
			activity.startActivity(response);
			return false;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(response);
			return true;
		}
	}
}
