package com.almeren.cartracing.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以实现微贝字体的TextView
 */
public class WeiBeiTextView extends TextView {
	
	/**
	 * context is cast to Activity, so inflating with any other Context throws ClassCastException.
	 */
	public WeiBeiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Typeface fontface = Typeface.createFromAsset(((Activity)context).getAssets(),
				"fonts/JDJWEIBEI.TTF");
		this.setTypeface(fontface);
	}
	
}
