/*
 * A PopupWindow whose dismiss writes a debug log line tagged with its class name, then closes as
 * usual.
 */
package com.almeren.cartracing.utils;

import android.util.Log;
import android.widget.PopupWindow;

public class TransparentPopupWindow extends PopupWindow {
	
	@Override
	public void dismiss() {
		Log.d("TransparentPopupWindow", "dismiss");
		super.dismiss();
	};
}
