/*
 * Checks AutoScrollTextView's ticker motion under Robolectric's paused main looper. After
 * startScroll the text starts one screen width to the right. Each 20 ms frame advances the scroll
 * by the set speed, and once a further step would pass the text's own width, the scroll returns to
 * the right edge.
 */
package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollTextViewTest {

    @Test
    public void textEntersFromTheRightMovesLeftAndEntersAgainOnceGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollTextView ticker = new AutoScrollTextView(activity, null);
        activity.setContentView(ticker);
        ticker.initDisplayMetrics(activity.getWindowManager());
        ticker.setSpeed(40);
        ticker.setText("北京市 星期一 限行 3和8");
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the view lay out its new text before scrolling starts.
        ticker.startScroll();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        float textWidth = ticker.getPaint().measureText(ticker.getText().toString());
        assertTrue(ticker.isStarting);
        // A scroll of minus the screen width puts the text just past the right edge.
        assertEquals(-screenWidth, ticker.getScrollX());

        int previous = ticker.getScrollX();
        boolean enteredAgain = false;
        // 200 frames of 40 px give 8000 px of travel, enough to cover both the start offset and
        // the text.
        for (int frame = 0; frame < 200 && !enteredAgain; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            int x = ticker.getScrollX();
            // Checked on every frame: with a 480 px screen and a 300 px text, x runs -480, -440
            // and so on up to 280, then returns to -480 because 320 > 300.
            if (previous + 40 > textWidth) {
                assertEquals(-screenWidth, x);
                enteredAgain = true;
            } else {
                assertEquals(previous + 40, x);
            }
            previous = x;
        }
        assertTrue(enteredAgain);
    }
}
