package com.almeren.cartracing;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The ticker: once started, its one line of text enters from the screen's right edge and moves
 * speed pixels to the left each frame; when all of it has left on the left, it enters again.
 */
public class AutoScrollTextView extends TextView implements Runnable {
	private static final int FRAME_DELAY = 20; // ms

	public boolean isStarting = false;
	private int screenWidth;
	private int speed = 1;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setHorizontallyScrolling(true);
	}

	public void initDisplayMetrics(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void startScroll() {
		isStarting = true;
		scrollTo(-screenWidth, 0);
		removeCallbacks(this);
		postDelayed(this, FRAME_DELAY);
	}

	@Override
	public void run() {
		int x = getScrollX() + speed;
		if (x > getPaint().measureText(getText().toString())) {
			x = -screenWidth;
		}
		scrollTo(x, 0);
		postDelayed(this, FRAME_DELAY);
	}
}
