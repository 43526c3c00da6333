// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). WeChat is never
// on this phone: registerApp and sendReq open nothing and return false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NotInstalledWXAPI();
	}

	private static class NotInstalledWXAPI implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			Log.d("WXAPI", "sendReq " + req.transaction + " scene " + req.scene + " \"" + req.message.title
					+ "\" " + req.message.mediaObject.webpageUrl + " thumbnail " + req.message.thumbData.length
					+ " bytes: WeChat is not installed");
			return false;
		}
	}
}
