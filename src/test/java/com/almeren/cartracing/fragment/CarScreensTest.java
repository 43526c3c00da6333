package com.almeren.cartracing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almeren.cartracing.AppRun;
import com.almeren.cartracing.Car;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.SliderBar;
import com.almeren.cartracing.StaticValueClass;
import com.example.cartracing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row with the text in the fragment's list once its rows have loaded. */
	private static void tap(Fragment f, int listId, String row) {
		ListView list = (ListView) f.getView().findViewById(listId);
		AppRun.waitUntil(() -> indexOf(list, row) >= 0);
		int i = indexOf(list, row);
		assertTrue(row, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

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

	private static void choose(CreateNewCarFragment form, String brand, String serice, String model) {
		form.getView().findViewById(R.id.newCarBrandName).performClick();
		idle();
		tap(form.carBrandFragment, R.id.listView_list, brand);
		tap(form.carSericeFragment, R.id.sericeListView, serice);
		tap(form.carModelFragment, R.id.sericeListView, model);
	}

	@Test
	public void addsACarByBrandSeriesAndModel() {
		AppRun.server();
		MainPageActivity ma = AppRun.startMain();
		CreateNewCarFragment form = ma.createNewCarFragment;
		assertTrue(form.isVisible()); // opened by itself: there is no car yet
		View v = form.getView();

		// The letter index jumps to a letter's header, and "#" back to the common brands.
		form.getView().findViewById(R.id.newCarBrandName).performClick();
		idle();
		View brands = form.carBrandFragment.getView();
		ListView list = (ListView) brands.findViewById(R.id.listView_list);
		AppRun.waitUntil(() -> indexOf(list, "X") > 0);
		SliderBar bar = (SliderBar) brands.findViewById(R.id.slideBar);
		float cell = bar.getHeight() / 27f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, cell * 2.5f, 0));
		idle();
		assertEquals(View.VISIBLE, brands.findViewById(R.id.float_letter).getVisibility());
		assertEquals(indexOf(list, "B"), list.getFirstVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, cell * 0.5f, 0));
		idle();
		assertEquals(0, list.getFirstVisiblePosition());

		// A first choice, then another brand: the series list follows the brand.
		tap(form.carBrandFragment, R.id.listView_list, "奥迪");
		tap(form.carSericeFragment, R.id.sericeListView, "A4L");
		tap(form.carModelFragment, R.id.sericeListView, "1.8T\n2015款 30 TFSI 自动舒适型");
		assertEquals("奥迪 A4L\n30 TFSI 自动舒适型", ((TextView) v.findViewById(R.id.newCarBrandName)).getText().toString());
		choose(form, "别克", "君威", "2.0L\n2015款 2.0L 领先型");
		assertEquals("别克 君威\n2.0L 领先型", ((TextView) v.findViewById(R.id.newCarBrandName)).getText().toString());
		assertFalse(form.carModelFragment.isAdded());

		((Spinner) v.findViewById(R.id.areaSpinner)).setSelection(2); // 沪
		type((EditText) v.findViewById(R.id.carLicenseNumber), "a12345");
		((EditText) v.findViewById(R.id.currentMiles)).setText("12000");

		// A custom colour goes before the custom entry and can then be chosen like any other.
		Spinner colours = (Spinner) v.findViewById(R.id.carColorSpinner);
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
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2015, 2, 5);
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "完成"
		idle();
		((Spinner) v.findViewById(R.id.registerDateSpinner)).setSelection(2);
		v.findViewById(R.id.newCarRegisterBtn).performClick();
		idle();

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
		assertEquals(StaticValueClass.maintainItems.length, ma.maintainItemDB.getMaintainItems(car.carCode).size());
		ImageView logo = (ImageView) ma.carsSpinner.getSelectedView().findViewById(R.id.carBrandMark);
		assertEquals(StaticValueClass.getBrandMarkDrawableId("别克  "), shadowOf(logo.getDrawable()).getCreatedFromResId());
	}
}
