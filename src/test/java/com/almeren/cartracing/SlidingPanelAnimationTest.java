package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelAnimationTest {

    @Test
    public void expandLeavesThePanelHalfAScreenRightAndCollapseBringsItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        LinearLayout panel = new LinearLayout(activity);
        root.addView(panel, new FrameLayout.LayoutParams(320, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);

        ExpandAnimation expand = new ExpandAnimation(panel, 160, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        assertSame(expand, panel.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
        assertEquals(160, params.leftMargin);
        assertEquals(320, panel.getWidth());

        CollapseAnimation collapse = new CollapseAnimation(panel, 160, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        assertSame(collapse, panel.getAnimation());
        assertEquals(0, ((FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
    }
}
