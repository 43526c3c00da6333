// Stand-in for the QQ open SDK's Qzone share (com.tencent.connect.share.QzoneShare). QQ is never on
// this phone: shareToQzone opens nothing and reports onError (-1, "QQ is not installed") to the
// listener, on the main looper.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QzoneShare {
	private final QQToken token;

	public QzoneShare(Context context, QQToken token) {
		this.token = token;
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		Log.d("QzoneShare", "shareToQzone app " + token.getAppId() + " \"" + params.getString("title")
				+ "\" " + params.getString("targetUrl") + " " + params.getStringArrayList("imageUrl")
				+ ": QQ is not installed");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "QQ is not installed", null));
			}
		});
	}
}
