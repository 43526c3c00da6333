package com.almeren.cartracing;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Slides the panel to the right to show the left menu under it. It starts itself on the panel;
 * when it ends, the panel stays width pixels to the right (at its full width).
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {
	private static final int DURATION = 400; // ms

	private LinearLayout panel;
	private int width;

	public ExpandAnimation(LinearLayout panel, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.panel = panel;
		this.width = width;
		setDuration(DURATION);
		setAnimationListener(this);
		panel.startAnimation(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
		params.leftMargin = width;
		params.rightMargin = -width;
		panel.clearAnimation();
		panel.setLayoutParams(params);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
