package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderBarTest {

    @Test
    public void reportsTheLetterUnderTheFingerUntilItLifts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SliderBar bar = new SliderBar(activity, null);
        bar.layout(0, 0, 20, 270); // 27 cells of 10 px: "#", A..Z
        final List<String> reported = new ArrayList<String>();
        bar.setOnTouchLetterChangeListenner(new SliderBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String s) {
                reported.add(event.getAction() + s);
            }
        });

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 15, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 265, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 400, 0));

        List<String> expected = new ArrayList<String>();
        expected.add(MotionEvent.ACTION_DOWN + "#");
        expected.add(MotionEvent.ACTION_MOVE + "A");
        expected.add(MotionEvent.ACTION_MOVE + "Z");
        expected.add(MotionEvent.ACTION_UP + "Z");
        assertEquals(expected, reported);
    }
}
