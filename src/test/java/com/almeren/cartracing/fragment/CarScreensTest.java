/*
 * Robolectric tests that drive MainPageActivity's car screens as a user would: the new-car form
 * with its brand, series and model pickers, its input checks, CarManageFragment's editing,
 * deleting and restoring, and switching the current car. Each test reads its results back through
 * StaticValueClass's static fields, the activity's spinners and the maintain-item database, so the
 * @Before method resets those statics first. The helpers tap, pick, press and type click, choose
 * or type through real views and dialogs and then idle the main looper. That way each step's
 * posted work has run before the next assertion.
 */
package com.almeren.cartracing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almeren.cartracing.AppRun;
import com.almeren.cartracing.Car;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.SliderBar;
import com.almeren.cartracing.StaticValueClass;
import com.example.cartracing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

	/** As a new start of the app: no database helper and no cars kept from an earlier test. */
	@Before
	public void newStart() {
		StaticValueClass.carTracingDB = null;
		StaticValueClass.currentCar = new Car();
		StaticValueClass.maintainItemInfos.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row with the text in the fragment's list once its rows have loaded. */
	private static void tap(Fragment f, int listId, String row) {
		ListView list = (ListView) f.getView().findViewById(listId);
		// The list's rows load after the fragment is shown, so this waits for the row before
		// clicking; the assert names the missing row if the wait ends without it.
		AppRun.waitUntil(() -> indexOf(list, row) >= 0);
		int i = indexOf(list, row);
		assertTrue(row, i >= 0);
		// The row view is built from the adapter instead of taken from the screen, so a row
		// scrolled out of view can still be clicked; the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	/**
	 * Builds each row view anew and compares its brandName text, giving the first match or -1;
	 * model rows match on their full two-line text.
	 */
	private static int indexOf(ListView list, String row) {
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) // the last row is the custom-entry button
			if (row.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.brandName)).getText().toString()))
				return i;
		return -1;
	}

	/** Types the text one key at a time, as the plate field's watcher expects. */
	private static void type(EditText field, String text) {
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
	}

	@Test
	public void addsACarByBrandSeriesAndModel() {
		AppRun.server();
		MainPageActivity ma = AppRun.startMain();
		CreateNewCarFragment form = ma.createNewCarFragment;
		assertTrue(form.isVisible()); // opened by itself: there is no car yet
		View v = form.getView();

		// The letter index jumps to a letter's header, and "#" back to the common brands.
		v.findViewById(R.id.newCarBrandName).performClick();
		idle();
		View brands = form.carBrandFragment.getView();
		ListView list = (ListView) brands.findViewById(R.id.listView_list);
		// Waits until the "X" row sits beyond the first row, that is until the lettered list has
		// loaded, before the index bar is touched.
		AppRun.waitUntil(() -> indexOf(list, "X") > 0);
		SliderBar bar = (SliderBar) brands.findViewById(R.id.slideBar);
		// The test treats the bar as 27 equal cells from the top. y = 2.5 cells is the middle of
		// the third cell, which should bring B's row to the top and show the floating letter, and
		// y = 0.5 cells, the first cell, should return to row 0.
		float cell = bar.getHeight() / 27f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, cell * 2.5f, 0));
		idle();
		assertEquals(View.VISIBLE, brands.findViewById(R.id.float_letter).getVisibility());
		assertEquals(indexOf(list, "B"), list.getFirstVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, cell * 0.5f, 0));
		idle();
		assertEquals(0, list.getFirstVisiblePosition());

		// A first choice, then another brand: the series list follows the brand.
		tap(form.carBrandFragment, R.id.listView_list, "大众");
		tap(form.carSericeFragment, R.id.sericeListView, "帕萨特");
		tap(form.carModelFragment, R.id.sericeListView, "1.8T\n2015款 1.8TSI DSG 尊荣版");
		// The row "1.8T\n2015款 1.8TSI DSG 尊荣版" turns into the button text "大众 帕萨特\n1.8TSI DSG
		// 尊荣版": brand and series, then the row's text after its first line and the year label.
		assertEquals("大众 帕萨特\n1.8TSI DSG 尊荣版", ((TextView) v.findViewById(R.id.newCarBrandName)).getText().toString());
		v.findViewById(R.id.newCarBrandName).performClick();
		idle();
		tap(form.carBrandFragment, R.id.listView_list, "别克");
		tap(form.carSericeFragment, R.id.sericeListView, "君威");
		tap(form.carModelFragment, R.id.sericeListView, "2.0L\n2015款 2.0L 领先型");
		assertEquals("别克 君威\n2.0L 领先型", ((TextView) v.findViewById(R.id.newCarBrandName)).getText().toString());
		// Once a model is chosen, the model list is no longer in the fragment manager.
		assertFalse(form.carModelFragment.isAdded());

		((Spinner) v.findViewById(R.id.areaSpinner)).setSelection(2); // 沪
		// Typed key by key with area index 2 chosen, "a12345" ends up stored as "沪A·12345" (see
		// the assert below): the letter is upper-cased and a dot follows it.
		type((EditText) v.findViewById(R.id.carLicenseNumber), "a12345");
		((EditText) v.findViewById(R.id.currentMiles)).setText("12000");

		// A custom colour goes before the custom entry and can then be chosen like any other.
		Spinner colours = (Spinner) v.findViewById(R.id.carColorSpinner);
		// The last colour entry opens the custom-colour dialog. After OK the new colour sits just
		// before that entry, at count - 2, and choosing it opens no second dialog, since the same,
		// now hidden, dialog is still the latest one.
		colours.setSelection(colours.getCount() - 1);
		idle();
		Dialog custom = ShadowDialog.getLatestDialog();
		((EditText) custom.findViewById(R.id.carModel)).setText("香槟");
		custom.findViewById(R.id.okBtn).performClick();
		colours.setSelection(colours.getCount() - 2);
		idle();
		assertSame(custom, ShadowDialog.getLatestDialog());
		assertFalse(custom.isShowing());

		v.findViewById(R.id.registerDateBtn).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2015, 2, 5);
		press(DialogInterface.BUTTON_NEGATIVE); // "完成"
		((Spinner) v.findViewById(R.id.registerDateSpinner)).setSelection(2);
		v.findViewById(R.id.newCarRegisterBtn).performClick();
		idle();

		// Registering removes the form and leaves no fragment under the "newCar" tag.
		assertFalse(form.isAdded());
		assertEquals(null, ma.getSupportFragmentManager().findFragmentByTag("newCar"));
		ma.getCarInfo(); // as stored
		Car car = StaticValueClass.currentCar;
		assertEquals("沪A·12345", car.carLicense);
		assertEquals(12000, car.currentMiles);
		assertEquals("香槟", car.carColor);
		assertEquals("2015/03/5", car.registerDate);
		assertEquals(2, car.carInspectDivider);
		assertEquals("别克 君威\n2.0L 领先型", car.carModel);
		// Registering creates one maintain-item row for each entry of
		// StaticValueClass.maintainItems under the new car's code.
		assertEquals(StaticValueClass.maintainItems.length, ma.maintainItemDB.getMaintainItems(car.carCode).size());
		ImageView logo = (ImageView) ma.carsSpinner.getSelectedView().findViewById(R.id.carBrandMark);
		// The logo is compared by the drawable resource id it was created from.
		assertEquals(StaticValueClass.getBrandMarkDrawableId("别克  "), shadowOf(logo.getDrawable()).getCreatedFromResId());

		pick(ma.carsSpinner, 1); // "添加新车" shows the form again, with each colour once
		assertTrue(form.isVisible());
		assertEquals(StaticValueClass.carColorsTags.length + 1, ((Spinner) form.getView().findViewById(R.id.carColorSpinner)).getCount());
	}

	/** Presses the form's OK and gives the message it shows. */
	private static String ok(View form) {
		form.findViewById(R.id.newCarRegisterBtn).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theFormsChecksStopTheCar() {
		MainPageActivity ma = AppRun.startMain();
		CreateNewCarFragment form = ma.createNewCarFragment;
		View v = form.getView();
		// Each press of OK shows the toast of the first check still failing, so the checks are met
		// in order: plate length, mileage, brand, the inspection pair, then the insurance pair.
		assertEquals("车牌位数应为6位！", ok(v));
		type((EditText) v.findViewById(R.id.carLicenseNumber), "a12345");
		assertEquals("请输入里程！", ok(v));
		((EditText) v.findViewById(R.id.currentMiles)).setText("100");
		assertEquals("请选择品牌！", ok(v));
		StaticValueClass.newCarBrand = "奥迪";
		StaticValueClass.newCarSerice = "A4L";
		StaticValueClass.newCarModel = "1.8T\n2015款 30 TFSI 自动舒适型";
		// Sets the brand through the static choice fields and finishChooseBrand, skipping the
		// three list screens.
		form.finishChooseBrand();
		Spinner period = (Spinner) v.findViewById(R.id.registerDateSpinner);
		TextView date = (TextView) v.findViewById(R.id.registerDateBtn);
		// A period without a date, or a date without a period, each fails with its own toast;
		// leaving both unset lets the check pass.
		period.setSelection(1);
		assertEquals("上次车检日期未设定！", ok(v));
		period.setSelection(0);
		date.setText("2015/03/5");
		assertEquals("车检年限未设定！", ok(v));
		// With the button back on its unset text and period 0, the inspection check passes and the
		// insurance pair is reached.
		date.setText("点击设定");
		period = (Spinner) v.findViewById(R.id.insuranceSpinner);
		date = (TextView) v.findViewById(R.id.insuranceDateBtn);
		period.setSelection(1);
		assertEquals("车险起始日期未设定！", ok(v));
		period.setSelection(0);
		date.setText("2015/03/5");
		assertEquals("车险年限未设定！", ok(v));
		v.findViewById(R.id.newCarCancelBtn).performClick(); // no car yet: the form stays
		idle();
		assertTrue(form.isAdded());
		// None of the refused presses stored a car.
		assertEquals(0, StaticValueClass.carNum);
	}

	/** Opens CarManageFragment from the left menu. */
	private static CarManageFragment openCarManage(MainPageActivity ma) {
		// The menu button is clicked only while isExpanded is false, so a menu left open by an
		// earlier call is not pressed again.
		if (!ma.isExpanded)
			ma.findViewById(R.id.menuViewButton).performClick();
		idle();
		ma.leftMenuFragment.getView().findViewById(R.id.carManageBtn).performClick();
		idle();
		// The fragment in bottomLayout after the menu click is cast to CarManageFragment; the cast
		// fails if another fragment is there.
		return (CarManageFragment) ma.getSupportFragmentManager().findFragmentById(R.id.bottomLayout);
	}

	/** Picks a row in the popup list of a car spinner (MySpinner). */
	private static void pick(View spinner, int row) {
		spinner.performClick();
		// MySpinner lists its rows in a PopupWindow, so the list is found in the latest popup's
		// content view; the click passes a null view, with the row as both position and id.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		list.performItemClick(null, row, row);
		idle();
	}

	private static void press(int button) {
		// Idling first lets the dialog opened by the previous click be created before it is looked
		// up.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void editsACar() {
		MainPageActivity ma = AppRun.startMain();
		AppRun.addCar(ma, "A·12345", 1000);
		View v = openCarManage(ma).getView();
		// A car added as "A·12345" is shown with the 京 prefix, which the test expects as the
		// default area.
		assertEquals("编辑车辆:京A·12345", ((TextView) v.findViewById(R.id.editCarLicense)).getText().toString());
		EditText plate = (EditText) v.findViewById(R.id.carLicenseNumber);
		while (plate.length() > 0) // the whole plate deleted key by key, then typed again
			plate.getText().delete(plate.length() - 1, plate.length());
		type(plate, "b54321");
		((EditText) v.findViewById(R.id.newCarEngineNumber)).setText("ENG778");
		((Spinner) v.findViewById(R.id.carColorSpinner)).setSelection(3); // 灰色
		v.findViewById(R.id.insuranceDateBtn).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2016, 0, 9);
		press(DialogInterface.BUTTON_NEGATIVE); // "完成"
		((Spinner) v.findViewById(R.id.insuranceSpinner)).setSelection(1);
		v.findViewById(R.id.editBtn).performClick(); // "更改车辆信息？"
		press(DialogInterface.BUTTON_POSITIVE);
		v.findViewById(R.id.backBtn).performClick(); // leaving reads the cars back from the database
		idle();

		Car car = StaticValueClass.currentCar;
		assertEquals("京B·54321", car.carLicense);
		// updateDate(2016, 0, 9) is January 9, stored as "2016/1/9", without the month padding
		// seen in the register date.
		assertEquals("2016/1/9", car.insuranceDate);
		assertEquals(1, car.insuranceDivider);
		assertEquals("ENG778", car.carEngineNumber);
		assertEquals("灰色", car.carColor);
		assertEquals("京B·54321", ((TextView) ma.carsSpinner.getSelectedView().findViewById(R.id.carLicense)).getText().toString());
		// Reopened, the manage screen selects the stored colour's index, 3.
		assertEquals(3, ((Spinner) openCarManage(ma).getView().findViewById(R.id.carColorSpinner)).getSelectedItemPosition());
	}

	/** Restores a deleted car from the spinner's last row, "恢复车辆", by its plate. */
	private static void restore(CarManageFragment manage, String plate) {
		// In the manage spinner the cars take rows 0 to carNum - 1, so row carNum is the restore
		// entry; with two cars that is row 2.
		pick(manage.getView().findViewById(R.id.carsSpinner), StaticValueClass.carNum);
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.carLicenseNumber1);
		type(field, "c");
		field.setText("d"); // a first letter typed over, or taken back, leaves the next one whole
		assertEquals("D·", field.getText().toString());
		field.getText().delete(1, 2); // its dot deleted empties the field
		assertEquals("", field.getText().toString());
		// After the watcher checks above, the field is emptied before the real plate is typed.
		type(field, "e");
		field.setText("");
		type(field, plate);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void deletesCarsAndRestoresOne() {
		AppRun.server();
		MainPageActivity ma = AppRun.startMain();
		AppRun.addCar(ma, "A·11111", 1000);
		AppRun.addCar(ma, "A·22222", 2000);
		CarManageFragment manage = openCarManage(ma);
		pick(manage.getView().findViewById(R.id.carsSpinner), 2); // "恢复车辆"
		// No car has been deleted yet, so restore has nothing to offer.
		assertEquals("没有可恢复的数据!", ShadowToast.getTextOfLatestToast());
		manage.getView().findViewById(R.id.deleteBtn).performClick(); // "删除京A·22222", the current car
		press(DialogInterface.BUTTON_POSITIVE);
		// Deleting the current car, the one added last, makes the remaining car current.
		assertEquals("京A·11111", StaticValueClass.currentCar.carLicense);
		manage.getView().findViewById(R.id.backBtn).performClick(); // leaving reads the cars back from the database
		idle();
		assertEquals(1, StaticValueClass.carNum);
		assertEquals(2, ma.carsSpinner.getAdapter().getCount()); // the car and "添加新车"
		assertEquals("京A·11111", StaticValueClass.currentCar.carLicense);

		manage = openCarManage(ma);
		manage.getView().findViewById(R.id.deleteBtn).performClick(); // the last car: the add-car form shows
		press(DialogInterface.BUTTON_POSITIVE);
		manage.getView().findViewById(R.id.backBtn).performClick();
		idle();
		// With no car left, carNum is 0 and the add-car form shows again, as on a first start.
		assertEquals(0, StaticValueClass.carNum);
		assertTrue(ma.createNewCarFragment.isVisible());

		manage = openCarManage(ma);
		restore(manage, "a33333");
		// A plate that was never deleted finds no match.
		assertEquals("没有找到匹配的车牌号!", ShadowToast.getTextOfLatestToast());
		// The plate deleted first can still be restored after the last car went, and it becomes
		// current.
		restore(manage, "a22222");
		assertEquals("京A·22222", StaticValueClass.currentCar.carLicense);
		manage.getView().findViewById(R.id.backBtn).performClick();
		idle();
		assertEquals(1, StaticValueClass.carNum);
		assertEquals("京A·22222", StaticValueClass.currentCar.carLicense);
	}

	@Test
	public void switchesTheCurrentCar() {
		MainPageActivity ma = AppRun.startMain();
		AppRun.addCar(ma, "A·11111", 1000);
		AppRun.addCar(ma, "A·22222", 2000);
		// The car added last is current, and its mileage is shown with a thousands separator.
		assertEquals("2,000", ((TextView) ma.findViewById(R.id.currentCarMiles)).getText().toString());
		// Row 0 is the car added first.
		pick(ma.carsSpinner, 0);
		assertEquals("京A·11111", StaticValueClass.currentCar.carLicense);
		assertEquals("1,000", ((TextView) ma.findViewById(R.id.currentCarMiles)).getText().toString());

		// CarManageFragment's list switches the car it edits.
		View v = openCarManage(ma).getView();
		assertEquals("编辑车辆:京A·11111", ((TextView) v.findViewById(R.id.editCarLicense)).getText().toString());
		v.findViewById(R.id.maintainItemsSetBtn).performClick();
		idle();
		ListView set = (ListView) v.findViewById(R.id.maintainItemsListView);
		set.getChildAt(0).findViewById(R.id.applyCheck).performClick(); // ticked for the first car only
		pick(v.findViewById(R.id.carsSpinner), 1);
		assertEquals("编辑车辆:京A·22222", ((TextView) v.findViewById(R.id.editCarLicense)).getText().toString());
		// The tick belongs to the car being edited: after the switch, the same row shows unticked
		// for the second car.
		assertFalse(((CheckBox) set.getChildAt(0).findViewById(R.id.applyCheck)).isChecked());
	}
}
