/*
 * Drives the main screen under Robolectric against a ReplacementServer whose tables (garages,
 * owners, links, suggestions) each test fills with rows and later reads back to see what the app
 * sent. Small helpers run the main looper after each tap, open a menu button, read and type view
 * text, log in with a given owner type and answer the scanner request with a code. Each test
 * chains them in the order the screens appear. Several tests stop and restart the server partway
 * through to reach the network-failure dialogs, and the server is stopped once after the class.
 */
package com.almeren.cartracing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almeren.cartracing.AppRun;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MipcaActivityCapture;
import com.almeren.cartracing.StaticValueClass;
import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Garages, from the app's start: register, partner and admin lists, owner, garage user, QR link, help and version. */
@RunWith(RobolectricTestRunner.class)
public class GarageJobsTest {
	/**
	 * Formatted with the app's own dateFormat, so it compares equal to the date the register form
	 * fills in and to the register_date column the server keeps.
	 */
	static final String TODAY = StaticValueClass.dateFormat.format(new Date());

	@AfterClass
	public static void stopServer() {
		// Several tests start the server and leave it running, so it is stopped only once all of
		// them are done.
		ReplacementServer.stop();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so work posted by a click or a fragment
		// transaction is finished before the next assertion reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits as AppRun does, then fails when the condition still does not hold. */
	private static void await(BooleanSupplier condition) {
		AppRun.waitUntil(condition);
		assertTrue(condition.getAsBoolean());
	}

	private static Fragment shown(MainPageActivity ma) {
		// Idles first so that a replace just committed has taken effect; bottomLayout is the
		// container the menu swaps its screens into.
		idle();
		return ma.getSupportFragmentManager().findFragmentById(R.id.bottomLayout);
	}

	private static View click(MainPageActivity ma, int id) {
		// Returns the clicked view so a caller can keep it, after idling so the click's posted
		// work has run.
		View v = ma.findViewById(id);
		v.performClick();
		idle();
		return v;
	}

	private static String text(MainPageActivity ma, int id) {
		// The cast also covers EditText fields, since EditText extends TextView; any other view
		// type throws ClassCastException.
		return ((TextView) ma.findViewById(id)).getText().toString();
	}

	private static void type(MainPageActivity ma, int id, String text) {
		((EditText) ma.findViewById(id)).setText(text);
	}

	/** The main screen once the look-up at the start found no related garage (the button shows the default one). */
	private static MainPageActivity start() {
		// The server runs before the activity starts, so the start-up look-up of related garages
		// gets an answer, which here is an empty one.
		AppRun.server();
		MainPageActivity ma = AppRun.startMain();
		await(() -> "汽车云".equals(text(ma, R.id.advertisementBtn)));
		return ma;
	}

	/** Opens the left menu and presses one of its buttons. */
	private static Fragment menu(MainPageActivity ma, int button) {
		// Each screen button lives in the left menu, which has to be opened first; both clicks
		// idle, so the returned fragment is the one the button put in bottomLayout.
		click(ma, R.id.menuViewButton);
		click(ma, button);
		return shown(ma);
	}

	/** A garage row as garage_register.php keeps it; passed 2 is approved. */
	private static void garage(ReplacementServer server, String id, String name, String partner, int passed, int days) {
		// The id is appended to the phone and code prefixes: id "1" gives tel 13800000001 and
		// garage_code G0000001, the code the owner and link tests scan. workerTel holds the
		// partner's number and validated_days holds days, which the partner and admin lists filter
		// and sort on.
		server.add("garages", "id", id, "name", name, "shortname", name, "tel", "1380000000" + id, "addr", "北京", "business", "保养",
				"contact", "王", "passed", "" + passed, "workerTel", partner, "level", "1", "register_date", TODAY,
				"validated_days", "" + days, "pay_cost", "100", "pay_mode", "现金", "garage_code", "G000000" + id);
	}

	/** Starts the app and logs in on its login screen as an owner row of the given type. */
	private static MainPageActivity loginAs(ReplacementServer server, String tel, int type) {
		// Every owner gets password 123456. The tests pass type 0, 1, 2 and 3, and the role button
		// then opens a different screen for each.
		server.add("owners", "tel", tel, "password", "123456", "type", "" + type);
		MainPageActivity ma = AppRun.startMain();
		// The login fragment is looked up by its tag, so the idle is needed for the transaction
		// that adds it to have run.
		ma.toLoginView();
		idle();
		PersonLoginFragment login = (PersonLoginFragment) ma.getSupportFragmentManager().findFragmentByTag("PersonLoginFragment");
		((EditText) login.getView().findViewById(R.id.tel)).setText(tel);
		((EditText) login.getView().findViewById(R.id.password)).setText("123456");
		login.getView().findViewById(R.id.loginBtn).performClick();
		// Login is complete only when both hold: the activity has its logined flag set and the
		// login fragment has been removed.
		await(() -> ma.logined && !login.isAdded());
		return ma;
	}

	/** The text of a row as the list's adapter draws it. */
	private static String row(ListView list, int i, int textId) {
		// A null convertView makes the adapter inflate a fresh row. A textId of 0 means the row
		// view itself is the TextView.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) (textId == 0 ? v : v.findViewById(textId))).getText().toString();
	}

	/** Taps a garage of the owner's list and sends it feedback; the owner's screen comes back. */
	private static void feedback(MainPageActivity ma, ListView list, int row, String text) {
		// The row is clicked with no view, and its position also serves as its id.
		list.performItemClick(null, row, row);
		((PersonCallBackFragment) shown(ma)).callBackText.setText(text);
		click(ma, R.id.commit);
		// After commit the owner screen has to come back; waiting for it also makes sure the
		// suggestion was sent before the next step.
		await(() -> shown(ma) instanceof PersonOwnerFragment);
	}

	/** The scanner started for a result answers with the given text. */
	private static void scan(MainPageActivity ma, String code) {
		// Takes the next activity started for a result, which must be the scanner.
		Intent request = shadowOf(ma).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), request.getComponent().getClassName());
		// The reply carries RESULT_CANCELED with the code in the "result" extra; each test then
		// finds that code taken up (in a field, a link row or a button).
		shadowOf(ma).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("result", code));
	}

	@Test
	public void registersAGarageWithEveryCheckAndMakesALocalOne() {
		MainPageActivity ma = start();
		ReplacementServer server = ReplacementServer.start();
		menu(ma, R.id.versionInfoBtn); // the menu hides this button; its own listener shows the screen
		// On the version screen, joinBtn opens the garage register form.
		click(ma, R.id.joinBtn);
		PersonGarageFragment f = (PersonGarageFragment) shown(ma);
		// Paired by index: commit with the first i steps filled must toast messages[i], and then
		// fills[i] supplies what that message asked for. For example, with nothing typed the first
		// toast is the one for required fields. After seven rounds every check passes.
		String[] messages = {"请填入必要信息！", "请填入日期信息！", "商家编码为空！", "邀请码为空！", "请选择等级！", "请填入缴纳金额！", "请选择付款方式！"};
		Runnable[] fills = {
				() -> {
					type(ma, R.id.name, "王记汽车修理厂");
					type(ma, R.id.shortname, "王记汽修厂店铺");
					type(ma, R.id.tel, "13900000001");
					type(ma, R.id.address, "北京市海淀区");
					type(ma, R.id.contactMan, "王师傅");
					// Ten words here and seven characters in the short name above, but the kept
					// row holds only the first seven words of business and the first six
					// characters of the short name.
					type(ma, R.id.business, "保养 维修 钣金 喷漆 轮胎 美容 洗车 玻璃 音响 改装");
				},
				() -> {
					// Opens the date picker, whose negative button leaves the register date at
					// today, as checked after the loop. Then 12 months are entered, which the
					// server later stores as validated_days=360.
					click(ma, R.id.registerDate);
					f.registerDatePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					idle();
					type(ma, R.id.validated_monthes, "12");
				},
				() -> {
					// The field is clicked twice before the scanner request is answered with
					// G0001234.
					click(ma, R.id.garageCode);
					click(ma, R.id.garageCode);
					scan(ma, "G0001234");
				},
				() -> type(ma, R.id.partner, "13800000002"),
				() -> ((Spinner) ma.findViewById(R.id.garageLevelSpinner)).setSelection(1),
				() -> type(ma, R.id.payCost, "500"),
				() -> ((Spinner) ma.findViewById(R.id.payModeSpinner)).setSelection(1)};
		for (int i = 0; i < messages.length; i++) {
			// Each round commits first, then fills, so the last fill (pay mode) is only checked by
			// the commit after the loop.
			click(ma, R.id.commitBtn);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			fills[i].run();
		}
		assertEquals(TODAY, text(ma, R.id.registerDate));
		assertEquals("G0001234", text(ma, R.id.garageCode));

		ReplacementServer.stop(); // no network: the dialog says so, also for a code shorter than four characters
		for (String code : new String[] {"G0001234", "G12"}) {
			type(ma, R.id.garageCode, code);
			click(ma, R.id.commitBtn);
			// The failure shows as the title of the form's own progress dialog, not as a toast.
			await(() -> "网络异常，请稍后重试！".equals(shadowOf(f.progressDialog).getTitle()));
		}
		server = ReplacementServer.start();
		type(ma, R.id.garageCode, "G0001234");
		click(ma, R.id.commitBtn);
		// A successful register goes back to the version screen.
		await(() -> shown(ma) instanceof PersonVersionFragment);
		Map<String, String> kept = server.rows("garages").get(0);
		// These columns are dropped from the comparison. In the expected text, 12 months have
		// become validated_days=360, spinner position 1 has become level=1 and pay_mode=现金, and
		// business and shortname appear trimmed.
		kept.keySet().removeAll(List.of("id", "latitude", "longitude", "passed"));
		assertEquals("{addr=北京市海淀区, business=保养 维修 钣金 喷漆 轮胎 美容 洗车, contact=王师傅, garage_code=G0001234, level=1, name=王记汽车修理厂, password=1234, pay_cost=500, "
				+ "pay_mode=现金, register_date=" + TODAY + ", shortname=王记汽修厂店, tel=13900000001, validated_days=360, workerTel=13800000002}",
				kept.toString());

		// the custom button: a local garage that the partner-garage button then shows
		click(ma, R.id.joinBtn);
		// The custom button has its own check: with only the full name typed, it asks for the
		// short name.
		type(ma, R.id.name, "李记汽修");
		click(ma, R.id.customBtn);
		assertEquals("请填入简称！", ShadowToast.getTextOfLatestToast());
		type(ma, R.id.shortname, "李记");
		click(ma, R.id.customBtn);
		assertTrue(shown(ma) instanceof PersonVersionFragment);
		// The local garage's short name replaces the default text on the partner-garage button.
		// Tapping that button opens a dialog that shows the full name.
		await(() -> "李记".equals(text(ma, R.id.advertisementBtn)));
		click(ma, R.id.advertisementBtn);
		assertEquals("李记汽修", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wholename)).getText().toString());
	}

	@Test
	public void partnerListsTheGaragesItRegistered() {
		ReplacementServer server = AppRun.server();
		// Two garages carry this partner's number (one waiting with passed 0, one approved with
		// passed 2), and the third belongs to another partner.
		garage(server, "1", "甲店", "13800000002", 0, 360);
		garage(server, "2", "乙店", "13800000002", 2, 360);
		garage(server, "3", "丙店", "13800000009", 0, 360);
		MainPageActivity ma = loginAs(server, "13800000002", 2);
		ListView list = (ListView) menu(ma, R.id.roleBtn).getView().findViewById(R.id.listView);
		// The partner's first list shows only its own waiting garages, so just 甲店.
		await(() -> list.getAdapter().getCount() == 1);
		assertTrue(row(list, 0, R.id.garageInfo).startsWith("注册信息\n名称:甲店"));
		// A partner cannot approve: the confirm button in the row is invisible.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.confirmBtn).getVisibility());
		// The passed list holds only this partner's approved garage, 乙店.
		click(ma, R.id.showPassedBtn);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0, R.id.garageInfo).contains("名称:乙店"));
		// From the partner list, the custom button opens the register form.
		click(ma, R.id.customBtn);
		assertTrue(shown(ma) instanceof PersonGarageFragment);
	}

	@Test
	public void adminApprovesAWaitingGarageIntoThePassedListByDaysLeft() throws InterruptedException {
		ReplacementServer server = AppRun.server();
		// Two approved garages with 360 and 30 days, and one waiting garage with 180 days under
		// another partner.
		garage(server, "1", "甲店", "13800000002", 2, 360);
		garage(server, "2", "乙店", "13800000002", 2, 30);
		garage(server, "3", "丙店", "13800000009", 0, 180);
		MainPageActivity ma = loginAs(server, "13800000003", 3);
		ListView list = (ListView) menu(ma, R.id.roleBtn).getView().findViewById(R.id.listView);
		// The admin's waiting list spans all partners; 丙店 is the only row with passed 0.
		await(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.confirmBtn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("丙店 审批通过", shadowOf(confirm).getTitle());
		ReplacementServer.stop(); // the approval cannot reach the server: the garage keeps waiting
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The failure dialog appears and the row stays in the waiting list.
		await(() -> "操作异常，请重试。".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		assertEquals(1, list.getAdapter().getCount());
		server = ReplacementServer.start();
		list.getAdapter().getView(0, null, list).findViewById(R.id.confirmBtn).performClick();
		// Threads alive before the approval tap, so AppRun.threadsEnd can judge only the threads
		// the tap starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs one task at a time (at most 50) instead of idling, and stops once the progress
		// dialog is up. The result posted back to the list has not run yet at that point.
		for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++)
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the tap that starts the sending
		assertTrue(AppRun.threadsEnd("ConfirmedGaragesAdapter", before));
		assertEquals(1, list.getAdapter().getCount()); // the shown list changes on the main thread only
		await(() -> list.getAdapter().getCount() == 0);
		// Row index 2 is 丙店, the third garage added, now approved with passed "2".
		assertEquals("2", server.rows("garages").get(2).get("passed"));
		click(ma, R.id.showPassedBtn);
		// All three garages are now approved and sort by validated days, ascending: 乙店 (30), 丙店
		// (180), 甲店 (360).
		assertEquals(3, list.getAdapter().getCount());
		String[] order = {"乙店", "丙店", "甲店"};
		for (int i = 0; i < 3; i++)
			assertTrue(row(list, i, R.id.garageInfo).contains("名称:" + order[i]));
	}

	@Test
	public void ownerAddsAGarageByItsCodeAndSendsItFeedback() {
		ReplacementServer server = AppRun.server();
		garage(server, "1", "甲店", "13800000002", 2, 360);
		MainPageActivity ma = loginAs(server, "13800000001", 0);
		ListView list = (ListView) menu(ma, R.id.roleBtn).getView().findViewById(R.id.garageListView);
		// Before any link, the owner's list holds only the default garage row.
		assertEquals("汽车云管理", row(list, 0, 0));
		click(ma, R.id.addGarageBtn);
		// G0000001 is garage 1's code from garage(). Scanning it adds 甲店 as the second row and a
		// links row for this owner.
		scan(ma, "G0000001");
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("甲店", row(list, 1, 0));
		assertEquals("13800000001", server.rows("links").get(0).get("owner"));

		feedback(ma, list, 1, "服务很好");

		// the next start looks up the owner's garages
		MainPageActivity again = AppRun.startMain();
		await(() -> "甲店".equals(text(again, R.id.advertisementBtn)));
		ListView mine = (ListView) menu(again, R.id.roleBtn).getView().findViewById(R.id.garageListView);
		// Once a garage is linked, the default row is no longer in the owner's list.
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals("甲店", row(mine, 0, 0));
		feedback(again, mine, 0, "价格公道");
		List<Map<String, String>> sent = server.rows("suggestions");
		// Only the text and garage id are compared; both feedbacks go to garage 1.
		sent.forEach(r -> r.keySet().retainAll(List.of("callback", "garage")));
		assertEquals("[{callback=服务很好, garage=1}, {callback=价格公道, garage=1}]", sent.toString());
	}

	@Test
	public void garageUserSeesItsGarageAndItsClients() {
		ReplacementServer server = AppRun.server();
		garage(server, "1", "甲店", "13800000002", 2, 360);
		// The link ties the phone that logs in next to garage 1, so this user appears as the
		// garage's client.
		server.add("links", "owner", "13800000001", "garage", "1");
		MainPageActivity ma = loginAs(server, "13800000001", 1);
		menu(ma, R.id.roleBtn);
		await(() -> "甲店".equals(text(ma, R.id.garageName)));
		click(ma, R.id.getClientInfoBtn);
		ListView list = (ListView) ma.findViewById(R.id.infoList);
		await(() -> list.getAdapter().getCount() == 1);
		// The client row gives the linked phone with an empty plate, because the link row has no
		// plate.
		assertEquals("结盟申请\n电话:13800000001 车牌:", row(list, 0, 0));
		click(ma, R.id.showCodeBtn);
		// The code dialog shows garage 1's code as built by garage().
		assertEquals("G0000001", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void linksAGarageByItsCodeFromThePartnerGarageButton() {
		ReplacementServer.stop(); // no network at the start: no garage is related
		// Cleared so garages related by earlier tests in the same process do not carry over.
		StaticValueClass.relatedGarages.clear();
		MainPageActivity ma = AppRun.startMain();
		// Waiting for the look-up's log line makes sure the failed start-up look-up is over before
		// the server comes back.
		await(() -> ShadowLog.getLogsForTag("log_tag").stream().anyMatch(l -> l.msg.startsWith("getRelationInfo")));
		ReplacementServer server = AppRun.server();
		garage(server, "1", "甲店", "13800000002", 2, 360);
		// With no related garage, the partner-garage button opens the scanner; the scanned code
		// links garage 1.
		click(ma, R.id.advertisementBtn);
		scan(ma, "G0000001");
		await(() -> "甲店".equals(text(ma, R.id.advertisementBtn)));
		assertEquals("1", server.rows("links").get(0).get("garage"));
	}

	@Test
	public void helpSectionsOpenAndCloseAndVersionShowsTheRoleScreen() {
		MainPageActivity ma = start();
		menu(ma, R.id.versionInfoBtn); // the menu hides this button; its own listener shows the screen
		assertEquals("版本号:0.9.9\n说明:测试版本，试运行。", text(ma, R.id.versionInfo));
		// The role button on the version screen opens the owner screen, since no one is logged in.
		click(ma, R.id.typeBtn);
		assertTrue(shown(ma) instanceof PersonOwnerFragment);

		// nothing opens the help screen: shown as the menu shows its screens
		ma.leftStep++;
		ma.getSupportFragmentManager().beginTransaction().replace(R.id.bottomLayout, new PersonHelpFragment(ma)).addToBackStack(null).commit();
		idle();
		// Each triple is the button that opens a section, the title that closes it, and the text
		// it shows or hides.
		int[][] sections = {{R.id.helpBtn, R.id.textHelp, R.id.helpInfoText}, {R.id.showLimitInfoBtn, R.id.textLimitInfo, R.id.limitNumberInfoDetailText},
				{R.id.showGaragesInfoBtn, R.id.textGarage, R.id.relatedGargesInfo}};
		for (int[] section : sections) {
			View text = ma.findViewById(section[2]);
			// Each section starts hidden, opens on its button and closes on its title.
			assertEquals(View.GONE, text.getVisibility());
			click(ma, section[0]);
			assertEquals(View.VISIBLE, text.getVisibility());
			click(ma, section[1]);
			assertEquals(View.GONE, text.getVisibility());
		}
		assertEquals(StaticValueClass.limitedNumberInfoDetail, text(ma, R.id.limitNumberInfoDetailText));
		// The related-garages text starts with the default garage, since no other garage is
		// related.
		assertTrue(text(ma, R.id.relatedGargesInfo).startsWith("汽修厂信息\n注册信息\n名称:汽车云管理"));
	}
}
