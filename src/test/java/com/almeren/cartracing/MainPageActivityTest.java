/*
 * Robolectric tests of the main screen, each run against a fresh database and the shared
 * replacement server. Cars are added through the add-car form, and the tests check what the screen
 * then shows: odometer, ticker, car spinner, sliding menu, garage button and Back handling. Small
 * helpers drain the main looper, read view text, find the fragment in a container and pop the last
 * started service. Steps that change state on the main thread are followed by idle() or
 * AppRun.waitUntil before anything is asserted.
 */
package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almeren.cartracing.fragment.CarManageFragment;
import com.almeren.cartracing.fragment.CommunityTopicFragment;
import com.almeren.cartracing.fragment.LefttMenuFragment;
import com.almeren.cartracing.fragment.PeccancyFragment;
import com.almeren.cartracing.fragment.PersonOwnerFragment;
import com.almeren.cartracing.fragment.PersonalSetFragment;
import com.almeren.cartracing.fragment.UpdateMilesFragment;
import com.almeren.cartracing.utils.ShareDialog;
import com.example.cartracing.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cartracing.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {
    /**
     * Filled in before each test so a test can add rows, as the garage test does, before the
     * activity reads them.
     */
    private ReplacementServer server;

    /** AppRun.server() keeps the server for the JVM; later classes bind the same address. */
    @AfterClass
    public static void stopServer() {
        // Static, so JUnit runs it once after every test in the class.
        ReplacementServer.stop();
    }

    @Before
    public void firstStart() {
        server = AppRun.server();
        // Runs after the server is fetched so each test starts with no cars or items from an
        // earlier test.
        CarTracingDBTest.newDatabase();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so clicks and fragment transactions
        // take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainPageActivity ma, int id) {
        return ((TextView) ma.findViewById(id)).getText().toString();
    }

    private static Fragment shown(MainPageActivity ma, int container) {
        return ma.getSupportFragmentManager().findFragmentById(container);
    }

    private static String lastService(MainPageActivity ma) {
        // Robolectric hands out started services oldest first and drops each one it returns, so
        // callers clear the list before the step whose service they want to check.
        return shadowOf(ma).getNextStartedService().getComponent().getClassName();
    }

    /** A car with its last inspection and insurance dates and their periods in years, entered in the add-car form. */
    private static Car datedCar(MainPageActivity ma, String plate, int miles, String inspected, String insured) {
        // The dates and spinners are set on the form's own views before AppRun.addCar submits it.
        // Selection index 2 goes to the inspection period and index 1 to the insurance period.
        View form = AppRun.newCarForm(ma).getView();
        ((Button) form.findViewById(R.id.registerDateBtn)).setText(inspected);
        ((Spinner) form.findViewById(R.id.registerDateSpinner)).setSelection(2);
        ((Button) form.findViewById(R.id.insuranceDateBtn)).setText(insured);
        ((Spinner) form.findViewById(R.id.insuranceSpinner)).setSelection(1);
        return AppRun.addCar(ma, plate, miles);
    }

    /** The date the given years and months before today, as the form shows it. */
    private static String yearsAgo(int years, int months) {
        Calendar day = Calendar.getInstance();
        // Years come off first and then months, and Calendar carries a month underflow into the
        // year. For example, (1, 6) gives the date 18 months before today.
        day.add(Calendar.YEAR, -years);
        day.add(Calendar.MONTH, -months);
        return StaticValueClass.dateFormat.format(day.getTime());
    }

    /** Picks a row of the car spinner's own popup list. */
    private static void chooseCar(MainPageActivity ma, int row) {
        // The click opens a popup window rather than a plain dropdown, so the row is reached
        // through the latest popup's list view.
        ma.carsSpinner.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        // A null view and id 0 are enough here, because only the position reaches the item-click
        // listener.
        list.performItemClick(null, row, 0);
        idle();
    }

    @Test
    public void dashboardOpensTheFormWithNoCarThenShowsTheCurrentCar() throws Exception {
        ActivityController<MainPageActivity> controller = AppRun.mainController();
        MainPageActivity ma = controller.get();
        // With no car stored, the activity opens straight into the add-car form tagged "newCar".
        assertTrue(ma.getSupportFragmentManager().findFragmentByTag("newCar").isVisible());

        AppRun.addCar(ma, "A·12345", 12000);
        AppRun.addCar(ma, "B·54321", 34000);

        // After a car is added the form is removed, not just hidden, so the lookup by tag finds
        // nothing.
        assertNull(ma.getSupportFragmentManager().findFragmentByTag("newCar"));
        // The second car added becomes current, and its miles show with a thousands separator.
        assertEquals("34,000", text(ma, R.id.currentCarMiles));
        assertEquals("fonts/digital-7_mono.ttf", shadowOf(((TextView) ma.findViewById(R.id.currentCarMiles)).getTypeface())
                .getFontDescription().getFamilyName());
        // Each new car gets 13 maintenance items in the list.
        assertEquals(13, ma.itemListView.getAdapter().getCount());
        // Two cars plus a final "添加新车" row at index 2 give the spinner 3 entries.
        assertEquals(3, ma.carsSpinner.getAdapter().getCount());
        assertEquals("添加新车", ((TextView) ma.carsSpinner.getAdapter().getView(2, null, null)
                .findViewById(R.id.carLicense)).getText().toString());

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ma.getPackageManager().getActivityInfo(ma.getComponentName(), 0).screenOrientation); // laid out for an upright phone
        Configuration night = new Configuration(ma.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        // Robolectric recreates the activity for a configuration change unless the manifest says
        // the activity handles it. The same instance afterwards therefore shows that the
        // night-mode change is handled in place.
        controller.configurationChange(night); // night mode: the same activity keeps its car
        assertSame(ma, controller.get());
        assertEquals("34,000", text(ma, R.id.currentCarMiles));

        ma.findViewById(R.id.updateMilesBtn).performClick();
        idle();
        // Recreating with the update-miles screen open shows that the restored activity still
        // finds the current car.
        MainPageActivity restored = controller.recreate().get(); // as after a process restore: its screens are built anew
        // The restored views may not exist at once, so the test waits for the odometer before
        // reading it.
        AppRun.waitUntil(() -> restored.findViewById(R.id.currentCarMiles) != null);
        assertEquals("34,000", text(restored, R.id.currentCarMiles));
    }

    @Test
    public void choosingAnotherCarSwitchesTheWholeScreen() {
        MainPageActivity ma = AppRun.startMain();
        Car first = AppRun.addCar(ma, "A·12345", 12000);
        // Only the second car gets dates, so the ticker's inspection countdown shows only while it
        // is current.
        datedCar(ma, "B·54321", 34000, yearsAgo(1, 6), yearsAgo(0, 4));
        AppRun.waitUntil(() -> text(ma, R.id.infoText).contains("距下次车检:"));
        // Services started by the setup are dropped, so lastService sees the one started by
        // switching cars.
        shadowOf(ma).clearStartedServices();

        // Row 0 is the first car added.
        chooseCar(ma, 0);

        assertEquals(first.carCode, StaticValueClass.currentCar.carCode);
        assertEquals("12,000", text(ma, R.id.currentCarMiles));
        // Choosing a car also reloads the shared item list for that car.
        assertEquals(first.carCode, StaticValueClass.maintainItemInfos.get(0).car_code);
        // The first car has no dates, so the countdown has to leave the ticker. It may do so after
        // the odometer has changed, hence the wait.
        AppRun.waitUntil(() -> !text(ma, R.id.infoText).contains("距下次车检:"));
        assertFalse(text(ma, R.id.infoText).contains("距下次车检:"));
        assertEquals(CarTracingProvider.UpdateService.class.getName(), lastService(ma));
    }

    @Test
    public void tickerShowsCityWeekdayRestrictionWeatherAndDates() {
        MainPageActivity ma = AppRun.startMain();
        datedCar(ma, "A·12345", 12000, yearsAgo(1, 3), yearsAgo(0, 9));

        // The weather and restriction parts arrive later than the rest of the ticker, so the test
        // waits for both.
        AppRun.waitUntil(() -> text(ma, R.id.infoText).contains("晴") && text(ma, R.id.infoText).contains("限行"));

        String ticker = text(ma, R.id.infoText);
        assertTrue(ticker.contains("北京市"));
        assertTrue(ticker.contains(StaticValueClass.dateInfo) && StaticValueClass.dateInfo.startsWith("星期"));
        assertTrue(ticker.contains(StaticValueClass.limitedNumberInfo) && !StaticValueClass.limitedNumberInfo.isEmpty());
        assertTrue(ticker.contains("晴 13℃~26℃"));
        assertTrue(ticker.contains("距下次车检:") && ticker.contains("距车险到期:"));
        // The ticker must already be scrolling, not merely filled with text.
        assertTrue(MainPageActivity.infoText.isStarting);
    }

    @Test
    public void menuButtonSlidesTheMenuOpenAndShutAndItsEntriesOpenTheirScreens() {
        MainPageActivity ma = AppRun.startMain();
        AppRun.addCar(ma, "A·12345", 12000);
        View menuButton = ma.findViewById(R.id.menuViewButton);
        FrameLayout.LayoutParams panel = (FrameLayout.LayoutParams) ma.slidingPanel.getLayoutParams();

        menuButton.performClick();
        // Advancing the clock by one second lets the slide run to its end, where the panel sits
        // half a screen width to the right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(ma, R.id.bottomLayout) instanceof LefttMenuFragment);
        assertEquals(StaticValueClass.screenWidth / 2, panel.leftMargin);

        menuButton.performClick();
        idle();
        // A second tap closes the menu, removes its fragment and puts the panel's margin back to
        // 0.
        assertFalse(ma.isExpanded);
        assertFalse(ma.leftMenuFragment.isAdded());
        assertEquals(0, panel.leftMargin);

        menuButton.performClick();
        idle();
        int[] entries = {R.id.carManageBtn, R.id.setBtn, R.id.help, R.id.callBackBtn, R.id.roleBtn};
        Class<?>[] screens = {CarManageFragment.class, PersonalSetFragment.class, PeccancyFragment.class,
                CommunityTopicFragment.class, PersonOwnerFragment.class};
        // For each entry, its screen replaces the menu in bottomLayout and hides the sliding
        // panel. Back must then bring back the same menu fragment and show the panel again.
        for (int i = 0; i < entries.length; i++) {
            ma.leftMenuFragment.getView().findViewById(entries[i]).performClick();
            idle();
            assertEquals(screens[i], shown(ma, R.id.bottomLayout).getClass());
            assertEquals(View.INVISIBLE, ma.slidingPanel.getVisibility());
            ma.onBackPressed();
            idle();
            assertSame(ma.leftMenuFragment, shown(ma, R.id.bottomLayout));
            assertEquals(View.VISIBLE, ma.slidingPanel.getVisibility());
        }
        // Share opens a dialog instead of a screen, so only dismissing it is needed before Back
        // closes the menu.
        ma.leftMenuFragment.getView().findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.dismiss();
        ma.onBackPressed();
        idle();
        assertFalse(ma.isExpanded);
        assertFalse(ma.leftMenuFragment.isAdded());
    }

    @Test
    public void updateMilesStoresTheMileageAndUpdatesOdometerItemsAndWidget() {
        MainPageActivity ma = AppRun.startMain();
        AppRun.addCar(ma, "A·12345", 12000);
        // Tapping the first row's bar opens the item setup form in autoLayout. The form is given
        // last 12000 and life 5000, matching the car's miles.
        ma.itemListView.getChildAt(0).findViewById(R.id.leftMilesBar).performClick();
        idle();
        View item = shown(ma, R.id.autoLayout).getView();
        ((EditText) item.findViewById(R.id.lastMiles)).setText("12000");
        ((EditText) item.findViewById(R.id.lifeMiles)).setText("5000");
        item.findViewById(R.id.addBtn).performClick();
        idle();
        // Earlier services are cleared so lastService reports the one started by the mileage
        // update.
        shadowOf(ma).clearStartedServices();

        ma.findViewById(R.id.updateMilesBtn).performClick();
        idle();
        UpdateMilesFragment update = (UpdateMilesFragment) ma.getSupportFragmentManager().findFragmentByTag("updateMiles");
        AdapterView<?> grid = (AdapterView<?>) update.getView().findViewById(R.id.milesGridView);
        // The test expects the fourth grid cell to raise the car from 12000 to 13000 miles.
        grid.getChildAt(3).performClick();
        update.getView().findViewById(R.id.okBtn).performClick();
        idle();

        assertEquals("13,000", text(ma, R.id.currentCarMiles));
        assertEquals(13000, ma.getSharedPreferences("CarInfo", Context.MODE_PRIVATE).getInt("MILES", 0));
        // 1000 of the 5000 life is used, so (5000 - 1000) / 5000 leaves 80%.
        assertEquals(80, StaticValueClass.maintainItemInfos.get(0).leftPercent);
        assertEquals(CarTracingProvider.UpdateService.class.getName(), lastService(ma));
    }

    @Test
    public void garageButtonCyclesTheRelatedGaragesAndTapShowsTheCard() {
        server.add("garages", "id", "1", "name", "东城汽修有限公司", "shortname", "东城汽修", "tel", "01061234567",
                "addr", "北京市东城区", "business", "保养 维修", "contact", "李四", "level", "1");
        server.add("garages", "id", "2", "name", "西城汽修有限公司", "shortname", "西城汽修", "tel", "01067654321",
                "addr", "北京市西城区", "business", "钣金 喷漆", "contact", "王五", "level", "2");
        // Both garages are linked, so the button has two short names to alternate between.
        server.add("links", "mac", "", "garage", "1");
        server.add("links", "mac", "", "garage", "2");
        MainPageActivity ma = AppRun.startMain();
        AppRun.addCar(ma, "A·12345", 12000);
        Button garage = (Button) ma.findViewById(R.id.advertisementBtn);

        // Each wait checks that the name changes in turn: the second garage, then the first, then
        // the second again.
        AppRun.waitUntil(() -> garage.getText().toString().equals("西城汽修"));
        assertEquals("西城汽修", garage.getText().toString());
        AppRun.waitUntil(() -> garage.getText().toString().equals("东城汽修"));
        assertEquals("东城汽修", garage.getText().toString());
        AppRun.waitUntil(() -> garage.getText().toString().equals("西城汽修"));
        assertEquals("西城汽修", garage.getText().toString());

        // A tap shows the card of the garage whose name is on the button at that moment, here the
        // second one with its phone number.
        garage.performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("电话:01067654321", ((TextView) card.findViewById(R.id.garageTel)).getText().toString());
        card.findViewById(R.id.callBtn).performClick();
        // The call button starts a dial intent with a tel: URI rather than placing the call.
        Intent dial = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01067654321", dial.getDataString());
    }

    @Test
    public void backPopsAnOpenScreenThenTwiceWithinThreeSecondsSavesTheCarAndLeaves() {
        MainPageActivity ma = AppRun.startMain();
        Car car = AppRun.addCar(ma, "A·12345", 12000);
        ma.itemListView.getChildAt(0).findViewById(R.id.leftMilesBar).performClick();
        idle();
        assertNotNull(shown(ma, R.id.autoLayout));

        // The first Back only pops the open item screen, and the activity stays.
        ma.onBackPressed();
        idle();
        assertNull(shown(ma, R.id.autoLayout));
        assertFalse(ma.isFinishing());

        // With no screen open, one Back only shows the exit toast, and a second one right after
        // leaves.
        ma.onBackPressed();
        assertEquals("再次点击退出程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(ma.isFinishing());
        ma.onBackPressed();

        assertTrue(ma.isFinishing());
        // Leaving also kills the process, after the current car's id, licence and miles have gone
        // to recordSP. The licence is stored with the 京 prefix.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(car.carCode, ma.recordSP.getInt("CURRENT_CARID", 0));
        assertEquals("京A·12345", ma.recordSP.getString("LICENSE", ""));
        assertEquals(12000, ma.recordSP.getInt("MILES", 0));
    }
}
