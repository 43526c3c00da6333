package com.almeren.cartracing.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以实现微贝字体的TextView
 */
public class WeiBeiTextView extends TextView {
	
	/**
	 * The font comes from the assets of whatever Context inflates the view.
	 */
	public WeiBeiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Typeface fontface = Typeface.createFromAsset(context.getAssets(),
				"fonts/JDJWEIBEI.TTF");
		this.setTypeface(fontface);
	}
	
}
