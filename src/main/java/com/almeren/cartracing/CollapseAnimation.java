package com.almeren.cartracing;

import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Slides the panel back to its place at the left edge. The panel is put back there at once, and
 * the animation, which starts itself on the panel, moves it in from where the arguments say.
 */
public class CollapseAnimation extends TranslateAnimation {
	private static final int DURATION = 400; // ms

	public CollapseAnimation(LinearLayout panel, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		setDuration(DURATION);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
		params.leftMargin = 0;
		params.rightMargin = 0;
		panel.setLayoutParams(params);
		panel.startAnimation(this);
	}
}
