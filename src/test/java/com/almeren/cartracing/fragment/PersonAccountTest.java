/*
 * Each test seeds the server with owner TEL (password 123456) and stores OWNER_TEL as TEL or
 * "none" in the CarInfo preferences. It then starts the main screen with a fresh local database
 * and one car added. Helpers open the settings list from the left menu, type key by key, log in
 * and wait for the outcome, or log out to the login screen. The tests drive the register, log-in,
 * forgotten-password, change-password and log-out paths, then check toasts, progress-dialog
 * messages, server rows, StaticValueClass fields and preferences.
 */
package com.almeren.cartracing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.almeren.cartracing.AppRun;
import com.almeren.cartracing.Car;
import com.almeren.cartracing.FuelingRecord;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MaintainItem;
import com.almeren.cartracing.MipcaActivityCapture;
import com.almeren.cartracing.RepairList;
import com.almeren.cartracing.RepairRecord;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.utils.MaintainRecord;
import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The account screens, from the main screen's menu and its settings, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PersonAccountTest {
	static final String TEL = "13800000001";
	/**
	 * JUnit makes a new instance for each test, so each test calls AppRun.server() and gets its
	 * own handle.
	 */
	ReplacementServer server = AppRun.server();
	MainPageActivity ma;

	/** The main screen with a first car added; logged in as TEL (who has password 123456) when asked. */
	void start(boolean loggedIn) {
		server.add("owners", "tel", TEL, "password", "123456", "type", "0");
		RuntimeEnvironment.getApplication().getSharedPreferences("CarInfo", Context.MODE_PRIVATE)
				.edit().putString("OWNER_TEL", loggedIn ? TEL : "none").commit();
		StaticValueClass.carTracingDB = null;  // this test's own database, not the last test's
		ma = AppRun.startMain();
		// The car is added before each test, so log-out and log-in have local data to clear or
		// restore.
		AppRun.addCar(ma, "A·12345", 1000);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Fragment shown(int layout) {
		return ma.getSupportFragmentManager().findFragmentById(layout);
	}

	/** Menu, then its settings. */
	PersonalSetFragment settings() {
		// The settings button sits in the left menu, which has to be opened first.
		ma.findViewById(R.id.menuViewButton).performClick();
		idle();
		ma.findViewById(R.id.setBtn).performClick();
		idle();
		return (PersonalSetFragment) shown(R.id.bottomLayout);
	}

	/** Taps a settings row; gives the screen it opens. */
	Fragment settingsRow(int row) {
		// The row position decides the screen: row 0 is change password when logged in and the
		// login screen when logged out, and row 2 logs out.
		settings().listView.performItemClick(null, row, 0);
		idle();
		return shown(R.id.bottomLayout);
	}

	/** Types key by key, as PhoneEditText spaces a phone. */
	static void type(EditText field, String text) {
		// Calling setText would hand the whole number over in one change.
		for (char c : text.toCharArray())
			field.append("" + c);
	}

	static void logIn(PersonLoginFragment login, String password) {
		// Cleared first so the wait ends on this attempt's message, not an earlier one.
		login.infoText.setText("");
		login.password.setText(password);
		login.loginBtn.performClick();
		// The wait ends either on success, when the login screen is removed, or on a failure
		// message in infoText.
		AppRun.waitUntil(() -> !login.isAdded() || login.infoText.length() > 0);
	}

	static String message(PersonCheckCodeFragment f) {
		// Concatenating with "" turns a null message into the text "null", so waits on it do not
		// throw.
		return "" + shadowOf(f.progressDialog).getMessage();
	}

	/** The left menu's 退出登录: gives the login screen it shows over the main screen. */
	PersonLoginFragment logOut() {
		ma.findViewById(R.id.menuViewButton).performClick();
		idle();
		ma.findViewById(R.id.unlogin).performClick();
		// Log-out puts the login screen in autoLayout, over the main screen.
		AppRun.waitUntil(() -> shown(R.id.autoLayout) instanceof PersonLoginFragment);
		return (PersonLoginFragment) shown(R.id.autoLayout);
	}

	@Test
	public void registerChecksItsFieldsThenRegistersAndLogsIn() {
		start(true);
		StaticValueClass.loginType = 2; // a partner logs out; the next phone registers as an owner
		logOut().registerText.performClick();
		idle();
		PersonCheckCodeFragment register = (PersonCheckCodeFragment) shown(R.id.autoLayout);
		// Each row gives password, repeat and the expected toast. The phone is empty in the first
		// round only, so that round asks for the account and later rounds reach the password
		// checks: empty, five digits, then a mismatched repeat.
		String[][] tries = {{"", "", "请输入帐号!"}, {"", "", "请设置密码！"}, {"12345", "12345", "密码少于6位！"},
				{"123456", "654321", "重复密码有误！"}};
		type(register.tel, TEL);
		register.tel.setText(""); // a number typed and cleared leaves the next one whole
		for (String[] t : tries) {
			register.password.setText(t[0]);
			register.repassword.setText(t[1]);
			register.done.performClick();
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
			// The phone is refilled only after the first round has left it empty.
			if (register.tel.length() == 0)
				type(register.tel, TEL);
		}
		server.clear();  // TEL is new to the server
		// The password 123456 from the last row stays, and now the repeat matches.
		register.repassword.setText("123456");
		register.done.performClick();
		AppRun.waitUntil(() -> ma.logined);
		assertEquals(TEL + " 123456", server.rows("owners").get(0).get("tel") + " " + server.rows("owners").get(0).get("password"));
		assertEquals(TEL, StaticValueClass.ownerTel);
		// The new account logs in as type 0, not as the partner type set above.
		assertEquals(0, ma.getSharedPreferences("CarInfo", Context.MODE_PRIVATE).getInt("LOGIN_TYPE", -1));
		idle();
		assertEquals(1, ((ViewGroup) ma.findViewById(R.id.autoLayout)).getChildCount()); // only the add-car form, as no car is left
		assertTrue(shown(R.id.autoLayout) instanceof CreateNewCarFragment);

		// Registering the same phone again gets an error in the progress dialog and adds no second
		// row.
		register.done.performClick();
		AppRun.waitUntil(() -> message(register).equals("用户已存在！"));
		assertEquals("用户已存在！", message(register));
		assertEquals(1, server.rows("owners").size());

		// The check-code button starts the scanner, and its answer is put in the checkcode field.
		register.getCheckCodeBtn.performClick();
		ShadowActivity main = shadowOf(ma);
		Intent scan = main.getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		main.receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("result", "G0001234"));
		idle();
		assertEquals("G0001234", register.checkcode.getText().toString());
	}

	@Test
	public void logInChecksThePasswordAndOpensTheCarFormWithoutCloudCars() {
		start(false);
		PersonLoginFragment login = (PersonLoginFragment) settingsRow(0);
		login.loginBtn.performClick();
		// Empty phone and password are caught before any request, so the message is there at once.
		assertEquals("请输入电话和密码！", login.infoText.getText().toString());
		type(login.tel, TEL);
		logIn(login, "654321");
		assertEquals("电话和密码不匹配！", login.infoText.getText().toString());

		logIn(login, "123456");
		assertTrue(ma.logined);
		assertEquals(TEL, StaticValueClass.ownerTel);
		// The server holds no car for TEL, so after log-in the car count is 0 and the add-car form
		// shows.
		assertEquals(0, StaticValueClass.carNum);
		assertTrue(ma.createNewCarFragment.isAdded());
		assertEquals(TEL, ma.getSharedPreferences("CarInfo", Context.MODE_PRIVATE).getString("OWNER_TEL", ""));
	}

	@Test
	public void tryWithoutAnAccountKeepsOwnerNone() {
		start(false);
		PersonLoginFragment login = (PersonLoginFragment) settingsRow(0);
		// Trying without an account counts as logged in, but keeps the owner as "none" in memory
		// and in preferences.
		login.testBtn.performClick();
		idle();
		assertFalse(login.isAdded());
		assertTrue(ma.logined);
		assertEquals("none", StaticValueClass.ownerTel);
		assertEquals("none", ma.getSharedPreferences("CarInfo", Context.MODE_PRIVATE).getString("OWNER_TEL", ""));
	}

	@Test
	public void forgottenPasswordIsGivenForPhoneAndPlateAndLogsIn() {
		start(false);
		// The server's car for TEL has plate 京A·12345 at 1200 km; the forgotten-password check
		// matches the plate against it.
		server.add("cars", "owner", TEL, "code", "1", "license", "京A·12345", "brand", "奥迪", "current_miles", "1200",
				"init_miles", "1000", "oilbox_volume", "70", "total_oilvolume", "0", "total_fuelingcost", "0", "color", "白色",
				"fueling_info", "[{\"startDate\":\"2015/03/05\"}]", "flag", "1", "insurance_day", "", "insurance_divider", "0",
				"inspect_day", "", "inspect_divider", "0");
		logOut().passwordText.performClick();
		idle();
		PersonCheckCodeFragment forgot = (PersonCheckCodeFragment) shown(R.id.autoLayout);
		type(forgot.tel, TEL);
		for (String[] plate : new String[][] {{"京A54321", "京A·54321"}, {"京", "京"}}) { // a one-character plate matches no car either
			forgot.password.setText(plate[0]);
			forgot.done.performClick();
			// The message shows the plate with a dot after its second character: 京A54321 becomes
			// 京A·54321, while a one-character plate stays as typed.
			String mismatch = "帐号和车牌号" + plate[1] + "不匹配！";
			AppRun.waitUntil(() -> message(forgot).equals(mismatch));
			assertEquals(mismatch, message(forgot));
		}

		// 京A12345 becomes 京A·12345 and matches. The progress dialog shows the password, and the
		// app logs in and downloads the car with its 1200 km.
		forgot.password.setText("京A12345");
		forgot.done.performClick();
		AppRun.waitUntil(() -> !forgot.isAdded());
		assertEquals("密码:123456", message(forgot));
		assertTrue(ma.logined);
		assertEquals(0, ((ViewGroup) ma.findViewById(R.id.autoLayout)).getChildCount()); // the login screen went with it
		assertEquals("京A·12345 1200", StaticValueClass.currentCar.carLicense + " " + StaticValueClass.currentCar.currentMiles);
	}

	@Test
	public void changedPasswordIsTheOneTheNextLogInNeeds() {
		start(true);
		PersonNewPasswordFragment change = (PersonNewPasswordFragment) settingsRow(0);
		change.oldPassword.setText("111111");
		change.newPassword.setText("654321");
		change.reNewPassword.setText("654321");
		change.done.performClick();
		// A wrong old password is refused and the server row keeps 123456.
		AppRun.waitUntil(() -> "原密码有误！".equals("" + shadowOf(change.progressDialog).getMessage()));
		assertEquals("123456", server.rows("owners").get(0).get("password"));
		change.oldPassword.setText("123456");
		change.done.performClick();
		// The form closes on success, and the server row now holds the new password.
		AppRun.waitUntil(() -> !change.isAdded());
		assertEquals("654321", server.rows("owners").get(0).get("password"));

		((PersonalSetFragment) shown(R.id.bottomLayout)).listView.performItemClick(null, 2, 0);
		idle();
		PersonLoginFragment login = (PersonLoginFragment) shown(R.id.autoLayout);
		type(login.tel, TEL);
		logIn(login, "123456");
		assertEquals("电话和密码不匹配！", login.infoText.getText().toString());
		logIn(login, "654321");
		assertTrue(ma.logined);
	}

	@Test
	public void whatALoggedInOwnerEntersComesBackAtTheNextLogIn() {
		start(true);
		Car car = StaticValueClass.currentCar;
		// Each local change (miles, item life, maintenance, fueling and repair records) is written
		// through maintainItemDB.
		car.currentMiles = 1500;
		ma.maintainItemDB.updateCarInfo(car);
		ArrayList<MaintainItem> items = ma.maintainItemDB.getMaintainItems(car.carCode);
		items.get(0).lifeMiles = 7500;
		ma.maintainItemDB.updateMaintainItems(car.carCode, items);
		ma.maintainItemDB.insertMaintainRecord(new MaintainRecord(car.carCode, items.get(0).id, items.get(0).itemName,
				1200, 7500, 50f, 120f, "2015/03/05"));
		FuelingRecord fueling = new FuelingRecord(0, 1300, 40f, 300f, 0f);
		fueling.date = "2015/03/05";
		fueling.car_code = car.carCode;
		fueling.car_license = car.carLicense;
		ma.maintainItemDB.insertFuelingRecord(fueling);
		RepairList repair = new RepairList(car.carCode, 1400, "2015/03/05", 400f, "换刹车片");
		repair.car_license = car.carLicense;
		repair.repairItems.add(new RepairRecord(0, "刹车片", 100f, 300f, ""));
		ma.maintainItemDB.insertOneRepairList(repair);
		// Waits until the server holds every change: item life 7500, current miles 1500, and three
		// rows across records, fueling and repairs.
		AppRun.waitUntil(() -> server.rows("items").toString().contains("lifemiles=7500")
				&& server.rows("cars").toString().contains("current_miles=1500")
				&& server.rows("records").size() + server.rows("fueling").size() + server.rows("repairs").size() == 3);

		PersonLoginFragment login = logOut();
		// Log-out empties the local maintenance items.
		assertEquals(0, ma.maintainItemDB.getMaintainItems(car.carCode).size());
		type(login.tel, TEL);
		logIn(login, "123456");

		// Log-in brings back the car at 1500 km, the item life, and the maintenance, fueling and
		// repair records as entered.
		Car back = StaticValueClass.currentCar;
		assertEquals("京A·12345 1500", back.carLicense + " " + back.currentMiles);
		assertEquals(7500, ma.maintainItemDB.getMaintainItems(back.carCode).get(0).lifeMiles);
		ArrayList<String> records = new ArrayList<>();
		ma.maintainItemDB.selectSignalMaintainItemRecord(records, items.get(0).id);
		assertEquals(items.get(0).itemName + "\n保养里程:1200公里    2015/03/05\n人工费:50.0元   材料费:120.0元", records.get(0));
		FuelingRecord f = ma.maintainItemDB.getNearestFuelingRecord(1300, 0);
		assertEquals("40.0升 300.0元", f.volume + "升 " + f.cost + "元");
		ma.maintainItemDB.selectRepairLists();
		RepairRecord r = StaticValueClass.repairLists.get(0).repairItems.get(0);
		assertEquals("刹车片 100.0 300.0", r.itemName + " " + r.pCost + " " + r.mCost);
	}

	@Test
	public void settingsRowsFollowTheLogInAndLogOutClearsTheCars() {
		start(true);
		PersonalSetFragment set = settings();
		// Logged in, the list has three rows and starts with change password. After log-out it has
		// two.
		assertEquals(3, set.listView.getAdapter().getCount());
		TextView first = (TextView) set.listView.getAdapter().getView(0, null, set.listView).findViewById(R.id.setText);
		assertEquals("修改密码", first.getText().toString());

		set.listView.performItemClick(null, 2, 0);
		idle();
		assertTrue(shown(R.id.autoLayout) instanceof PersonLoginFragment);
		// Log-out resets the owner to "none", the car count to 0 and the local items of car 1.
		assertEquals("none", StaticValueClass.ownerTel);
		assertEquals(0, StaticValueClass.carNum);
		assertEquals(0, ma.maintainItemDB.getMaintainItems(1).size());
		assertEquals(2, set.listView.getAdapter().getCount());
	}
}
