/*
 * Robolectric tests of WelcomeActivity's first-run flow: paging the ViewPager through to the terms
 * page, opening and closing the rules overlay by button and by back, and pressing start. They
 * check the result through the FIRST_USE int in the "CarInfo" preferences, the activity finishing
 * and the next started activity. They also check that a second launch after the flag is set goes
 * straight on to MainPageActivity without inflating the pager.
 */
package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.example.cartracing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Reads the flag that the start button writes; a preferences file that was never written gives
     * the default 0, and the first test expects 1 after start.
     */
    private static int firstUse() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CarInfo", Context.MODE_PRIVATE).getInt("FIRST_USE", 0);
    }

    /** Turns the pager to its last page, the one with the terms and the start button. */
    private static ViewPager showTermsPage(WelcomeActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(3, false);
        // Runs the main looper's queued work so the page change has settled before the caller
        // reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void firstUsePagesThroughToTheTermsAndStartGoesOnToTheMainPageOnlyOnce() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Pages 1 to 3 are turned one at a time without smooth scrolling, and each one is
        // confirmed before the next.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        activity.findViewById(R.id.readButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rulesView).getVisibility());
        activity.findViewById(R.id.backBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rulesView).getVisibility());
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);

        activity.findViewById(R.id.startButton).performClick();

        assertEquals(1, firstUse());
        assertTrue(activity.isFinishing());
        assertEquals(MainPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // This second instance is built after the flag is 1, so it finishes at once and never
        // inflates the pager, and the pager lookup gives null.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.viewPager));
        assertEquals(MainPageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFirstClosesTheTerms() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        showTermsPage(activity);
        activity.findViewById(R.id.readButton).performClick();
        View rules = activity.findViewById(R.id.rulesView);
        assertEquals(View.VISIBLE, rules.getVisibility());

        // The first back only hides the rules overlay; a second back, with the overlay gone,
        // finishes the activity.
        activity.onBackPressed();

        assertEquals(View.GONE, rules.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
