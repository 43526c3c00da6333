/*
 * Robolectric tests of a car's maintenance items, from first setup through maintenance records and
 * item settings. Each test adds a car at a known mileage and drives the item list, setup form,
 * maintenance form, date picker and settings screen only through their views. Results are read
 * back both from the screen and from the item database for the current car. Helpers scroll lists
 * to find a row by name, fill forms and drain the main looper after each step that changes
 * fragments.
 */
package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.ArrayList;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Maintenance items and records, from the main screen of a car added through the add-car form. */
@RunWith(RobolectricTestRunner.class)
public class MaintainJobsTest {
	/**
	 * Set by start() or by the last test itself, and shared by the helpers that read fragments and
	 * the database from it.
	 */
	private MainPageActivity ma;

	/** AppRun.server() keeps the server for the JVM; later classes bind the same address. */
	@AfterClass
	public static void stopServer() {
		ReplacementServer.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start() {
		AppRun.server();
		ma = AppRun.startMain();
		// All the percentages below are worked from this starting mileage of 20000.
		AppRun.addCar(ma, "京A12345", 20000);
	}

	/** The row of the named item in a list, scrolled into view. */
	private static View row(ListView list, String name) {
		// A ListView only has child views for visible rows. Each position is scrolled into view
		// first, and its child is found at its offset from the first visible position.
		for (int p = 0; p < list.getCount(); p++) {
			list.setSelection(p);
			idle();
			View row = list.getChildAt(p - list.getFirstVisiblePosition());
			// The main item list and the settings list use different ids for the name view, so the
			// id is chosen by the list's own id.
			TextView text = (TextView) row.findViewById(list.getId() == R.id.itemList ? R.id.maintainItemName : R.id.itemName);
			if (text.getText().toString().equals(name))
				return row;
		}
		// A missing row fails the test with the name it looked for.
		throw new AssertionError(name);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(View v, int id, String s) {
		((EditText) v.findViewById(id)).setText(s);
	}

	private ListView items() {
		return (ListView) ma.findViewById(R.id.itemList);
	}

	/** Taps the unapplied item's bar and fills the setup form's miles. */
	private View setUpForm(String name, String last, String life) {
		open(name);
		// The form is read from the activity's field, so open() must have run first.
		View form = ma.newMaintainItemFragment.getView();
		type(form, R.id.lastMiles, last);
		type(form, R.id.lifeMiles, life);
		return form;
	}

	/** Sets up an item with no interval through the form's OK. */
	private void setUp(String name, String last, String life) {
		setUpForm(name, last, life).findViewById(R.id.addBtn).performClick();
	}

	/** Taps the item's bar on the maintenance tab. */
	private void open(String name) {
		row(items(), name).findViewById(R.id.leftMilesBar).performClick();
		idle();
	}

	/** Opens the date button's picker, sets that day of June 2025 when given, and presses 完成. */
	private static void pickDate(View button, int day) {
		button.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		if (day > 0)
			dialog.getDatePicker().updateDate(2025, 5, day);
		// The confirming button of this picker is the negative one.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	private MaintainItem stored(String name) {
		// Reads the database rather than the list, so it sees values the screen does not show,
		// such as applymark and intervalYear.
		for (MaintainItem item : ma.maintainItemDB.getMaintainItems(StaticValueClass.currentCar.carCode))
			if (item.itemName.equals(name))
				return item;
		throw new AssertionError(name);
	}

	/** Fills the maintenance form's mileage and first row and presses 确定. */
	private void maintain(String miles, String pCost, String life, int day) {
		// Only the first record row is filled. In batch mode the other rows keep whatever the form
		// gave them.
		View form = ma.maintainFragment.getView();
		type(form, R.id.currentMiles, miles);
		View first = ((ListView) form.findViewById(R.id.maintainRecordList)).getChildAt(0);
		type(first, R.id.artificialCost, "."); // a cost begun with its point
		type(first, R.id.artificialCost, pCost);
		type(first, R.id.lifeMiles, life);
		if (day > 0)
			pickDate(form.findViewById(R.id.maintainDate), day);
		form.findViewById(R.id.updateBtn).performClick();
		idle();
	}

	@Test
	public void theListShowsMilesLeftAndProgressWithTheLeastLeftFirst() {
		start();
		// An item never set up shows a prompt instead of a percentage.
		assertEquals("请点击设定", text(row(items(), "机油"), R.id.leftMilesPercent));
		setUp("机油", "18000", "5000");
		setUp("火花塞", "0", "20100");
		idle();

		ListView list = items();
		list.setSelection(0);
		idle();
		// The list is sorted by what is left. 火花塞 (last 0, life 20100) has 100 miles left at
		// 20000, so it comes first and shows the due text.
		assertEquals("火花塞", text(list.getChildAt(0), R.id.maintainItemName));
		assertEquals("请速保养!", text(list.getChildAt(0), R.id.leftMilesPercent));
		assertEquals("机油", text(list.getChildAt(1), R.id.maintainItemName));
		// 机油 used 2000 of its 5000, and (5000 - 2000) / 5000 gives 60%. The bar shows the same
		// number.
		assertEquals("60%", text(list.getChildAt(1), R.id.leftMilesPercent));
		assertEquals(60, ((ProgressBar) list.getChildAt(1).findViewById(R.id.leftMilesBar)).getProgress());
		assertEquals("请点击设定", text(list.getChildAt(2), R.id.leftMilesPercent));
	}

	@Test
	public void settingUpAnItemStoresItAndShowsItApplied() {
		start();
		View form = setUpForm("空气滤清器", "15000", "10000");
		type(form, R.id.intervalYears, "12");
		// The date is confirmed as the picker opens it. A year interval without a date is refused,
		// as the next test shows.
		pickDate(form.findViewById(R.id.maintainDate), 0);
		assertEquals("空气滤清器\n脏了会增加油耗", text(form, R.id.titleDetail));
		type(form, R.id.itemDetails, "雨季勤换");
		form.findViewById(R.id.addBtn).performClick();
		idle();

		MaintainItem item = stored("空气滤清器");
		assertEquals(1, item.applymark);
		assertEquals(10000, item.lifeMiles);
		assertEquals(12f, item.intervalYear, 0f);
		assertEquals("雨季勤换", item.itemDetails);
		View row = row(items(), "空气滤清器");
		// 5000 of 10000 is used at 20000, so 50% is left. A year interval makes the row also show
		// time left in days.
		assertEquals("50%", text(row, R.id.leftMilesPercent));
		assertTrue(text(row, R.id.leftTime).endsWith("天"));
		// The form is gone with its back-stack step, so Back goes on to the main screen's own handling.
		assertEquals(0, ma.mainSteps);
		// mainSteps and the fragment back stack must both be back at 0 once the form closes.
		assertEquals(0, ma.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** A car at 20000 with 机油 and 机油滤清器 set up at 18000, life 5000. */
	private void startWithOilItems() {
		start();
		setUp("机油", "18000", "5000");
		setUp("机油滤清器", "18000", "5000");
	}

	@Test
	public void maintainingStoresRecordsAndRestartsTheCount() {
		startWithOilItems();
		open("机油");
		maintain("21000", "100", "6000", 0);
		MaintainItem oil = stored("机油");
		// Maintaining moves the item's start to the new mileage and takes the new life. It also
		// moves the car itself to 21000.
		assertEquals(21000, oil.latestUpdatedMiles);
		assertEquals(6000, oil.lifeMiles);
		assertEquals(21000, StaticValueClass.currentCar.currentMiles);
		View air = setUpForm("空气滤清器", "15000", "10000"); // due by time alone: its box shows unticked
		type(air, R.id.intervalYears, "12");
		pickDate(air.findViewById(R.id.maintainDate), 5);
		air.findViewById(R.id.addBtn).performClick();
		idle();

		View batch = ma.findViewById(R.id.functionBtn);
		// The first tap on the function button turns on the row tick boxes. The second tap opens
		// one maintenance form with a row for each ticked item.
		batch.performClick();
		idle();
		row(items(), "机油").findViewById(R.id.tagCheckBox).performClick();
		row(items(), "机油滤清器").findViewById(R.id.tagCheckBox).performClick();
		batch.performClick();
		idle();
		assertEquals(2, ((ListView) ma.maintainFragment.getView().findViewById(R.id.maintainRecordList)).getCount());
		maintain("22000", "80", "6000", 0);

		assertEquals(22000, stored("机油").latestUpdatedMiles);
		assertEquals(22000, stored("机油滤清器").latestUpdatedMiles);
		// 机油滤清器 was just maintained at the car's current 22000, so none of its 6000 is used.
		assertEquals("100%", text(row(items(), "机油滤清器"), R.id.leftMilesPercent));
		ArrayList<String> records = new ArrayList<>();
		ma.maintainItemDB.selectAllMaintainItemRecord(records);
		// One record from the single 机油 maintenance plus one per item in the batch gives 3.
		assertEquals(3, records.size());
		// With no date picked, the record carries today's date in the app's date format and both
		// costs with one decimal.
		assertTrue(records.contains("机油\n保养里程:21000公里    " + StaticValueClass.dateFormat.format(new java.util.Date())
				+ "\n人工费:100.0元   材料费:0.0元"));
	}

	@Test
	public void theFormsRefuseAMissingDateAndMilesOutOfOrder() {
		startWithOilItems();
		View form = setUpForm("空气滤清器", "15000", "10000");
		type(form, R.id.intervalYears, "12");
		form.findViewById(R.id.addBtn).performClick();
		assertEquals("请输入上次保养日期!", ShadowToast.getTextOfLatestToast());
		// Typed after the missing-date refusal, this shows that an interval of just a point needs
		// no date, which lets the mileage check be reached.
		type(form, R.id.intervalYears, "."); // a lone point is no interval
		type(form, R.id.lastMiles, "25000");
		form.findViewById(R.id.addBtn).performClick();
		// The refusal quotes the typed last mileage and the car's current mileage.
		assertEquals("25000:20000 上次保养里程大于当前里程!", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.cancelBtn).performClick();
		idle();
		// Cancel leaves the item unapplied and closes the form's step.
		assertEquals(0, stored("空气滤清器").applymark);
		assertEquals(0, ma.mainSteps);

		open("机油");
		maintain("18000", "100", "5000", 0);
		// A maintenance mileage equal to the item's last one is refused, and the form stays open
		// with nothing stored.
		assertEquals("保养里程应大于上次保养里程!", ShadowToast.getTextOfLatestToast());
		assertEquals(18000, stored("机油").latestUpdatedMiles);
		assertTrue(ma.maintainFragment.isAdded());
	}

	@Test
	public void maintainingWithALifeOfZeroLeavesTheItemWithoutALimit() {
		start();
		setUp("机油", "18000", "5000");
		open("机油");
		maintain("21000", "100", "0", 0);
		// A life of 0 is stored as is, while the mileage still moves.
		assertEquals(0, stored("机油").lifeMiles);
		assertEquals(21000, stored("机油").latestUpdatedMiles);
	}

	@Test
	public void itemConfigurationShowsTheUnappliedItemsUntilClosed() {
		start();
		ma.maintainItemsConfiguration();
		Dialog conf = ShadowDialog.getLatestDialog();
		assertTrue(conf.isShowing());
		// On a new car all 13 default items are unapplied, so the dialog lists every one of them.
		assertEquals(13, ((ListView) conf.findViewById(R.id.listView)).getCount());
		conf.findViewById(R.id.cancelBtn).performClick();
		assertFalse(conf.isShowing());
	}

	@Test
	public void theRecordScreenShowsTheItemsRecordsAndAllRecordsNewestFirst() {
		startWithOilItems();
		open("机油");
		maintain("21000", "100", "5000", 5);
		open("机油滤清器");
		maintain("22000", "90", "5000", 15);
		open("机油");
		ma.maintainFragment.getView().findViewById(R.id.noteBtn).performClick();
		// The record screen is built from the intent the note button started, since Robolectric
		// does not launch it by itself.
		MaintainRecordCheckActivity check = Robolectric
				.buildActivity(MaintainRecordCheckActivity.class, shadowOf(ma).getNextStartedActivity()).setup().get();

		ListView list = (ListView) check.findViewById(R.id.checkedRecordsList);
		// Opened from 机油, the screen first lists only that item's records.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(((String) list.getAdapter().getItem(0)).contains("保养里程:21000公里    2025/06/05"));
		check.findViewById(R.id.showAllItemsBtn).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// With all items shown, the record of the later day and higher mileage comes first.
		assertTrue(((String) list.getAdapter().getItem(0)).startsWith("机油滤清器\n保养里程:22000"));
		assertTrue(((String) list.getAdapter().getItem(1)).startsWith("机油\n保养里程:21000"));
	}

	@Test
	public void itemSettingsApplyCancelChangeAndAddItems() {
		start();
		setUp("机油", "18000", "5000");
		ma.findViewById(R.id.menuViewButton).performClick();
		idle();
		ma.findViewById(R.id.carManageBtn).performClick();
		idle();
		ma.findViewById(R.id.maintainItemsSetBtn).performClick();
		idle();
		ListView set = (ListView) ma.findViewById(R.id.maintainItemsListView);
		View oil = row(set, "机油");
		// The button shows the action a tap would take, so an applied item offers 取消 and an
		// unapplied one 应用.
		assertEquals("  取消", text(oil, R.id.applyCheck));
		oil.findViewById(R.id.applyCheck).performClick();
		type(oil, R.id.lifeMiles, "1");
		type(oil, R.id.lifeMiles, ""); // emptied again: the item keeps its 5000
		View air = row(set, "空气滤清器");
		assertEquals("  应用", text(air, R.id.applyCheck));
		air.findViewById(R.id.applyCheck).performClick();
		type(air, R.id.latestMiles, "19000");
		type(air, R.id.lifeMiles, "8000");
		type(air, R.id.intervalYears, "."); // an interval begun with its point
		type(air, R.id.intervalYears, "6");
		pickDate(air.findViewById(R.id.maintainDate), 0);
		// The add button opens the same new-item form used for setup, here with a name and details
		// of its own.
		ma.findViewById(R.id.maintainItemsAddBtn).performClick();
		idle();
		View form = ma.newMaintainItemFragment.getView();
		type(form, R.id.itemName, "雨刷");
		type(form, R.id.itemDetails, "下雨前检查");
		type(form, R.id.lifeMiles, "15000");
		form.findViewById(R.id.addBtn).performClick();
		idle();
		assertEquals("下雨前检查", text(row(set, "雨刷"), R.id.itemDetails));
		ma.findViewById(R.id.finishBtn).performClick();
		idle();

		// The test expects -7 as the applymark of an item cancelled in settings, with its stored
		// life left unchanged.
		assertEquals(-7, stored("机油").applymark);
		assertEquals(5000, stored("机油").lifeMiles);
		MaintainItem airItem = stored("空气滤清器");
		assertEquals(1, airItem.applymark);
		assertEquals(8000, airItem.lifeMiles);
		assertEquals(6f, airItem.intervalYear, 0f);
		// The new item takes the id after the 13 default items.
		assertEquals(14, stored("雨刷").id);
		assertEquals(0, stored("检车").applymark);
		ListView list = items();
		assertEquals("空气滤清器", text(row(list, "空气滤清器"), R.id.maintainItemName));
		assertEquals("请速保养!", text(row(list, "雨刷"), R.id.leftMilesPercent));
		// The test expects 13 rows after 雨刷 is added and 机油 is cancelled.
		assertEquals(13, list.getCount());
	}

	@Test
	public void leavingTheMainScreenEndsTheBlinkOfADueItem() throws InterruptedException {
		// The thread snapshot is taken before the activity starts, so AppRun.threadsEnd is given
		// the threads that already existed.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		AppRun.server();
		ActivityController<MainPageActivity> main = AppRun.mainController();
		ma = main.get();
		AppRun.addCar(ma, "京A12345", 20000);
		setUp("火花塞", "0", "20100");
		assertEquals("请速保养!", text(row(items(), "火花塞"), R.id.leftMilesPercent)); // due: its row blinks
		// Driving the controller through pause, stop and destroy runs the activity's own teardown
		// before the thread check.
		main.pause().stop().destroy();
		assertTrue(AppRun.threadsEnd("MaintainItemBaseAdapter", before));
	}
}
