package com.almeren.cartracing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.almeren.cartracing.AppRun;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing from the main screen, through the SDK stand-ins that answer as on a phone without WeChat, QQ and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

	/** Frees port 80 for the tests that bind their own server there. */
	@AfterClass
	public static void stopServer() {
		ReplacementServer.stop();
	}

	/** The main screen of a fresh process (no share dialog made yet), with the left menu opened by its button. */
	private static MainPageActivity mainWithMenu() {
		StaticValueClass.shareDialog = null;
		StaticValueClass.mWeiboSsoHandler = null;
		AppRun.server();
		MainPageActivity ma = AppRun.startMain();
		ma.findViewById(R.id.menuViewButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ma;
	}

	private static ShareDialog shareFromMenu(MainPageActivity ma) {
		ma.findViewById(R.id.share).performClick();
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void menuAndSettingsOpenTheOneShareDialog() {
		MainPageActivity ma = mainWithMenu();
		ShareDialog dialog = shareFromMenu(ma);
		assertSame(StaticValueClass.shareDialog, dialog);
		dialog.dismiss();

		ma.findViewById(R.id.setBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) ma.findViewById(R.id.listView);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);

		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());

		// the main page is left with Back and opened again in the same process: its share dialog is its own
		dialog.dismiss();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(ma);
		MainPageActivity again = AppRun.startMain();
		again.findViewById(R.id.menuViewButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(again, shareFromMenu(again).activity);
	}

	@Test
	public void weixinChatAndMomentsSendTheLinkAndClose() {
		MainPageActivity ma = mainWithMenu();
		Pattern sent = Pattern.compile("scene (\\d) \"记录汽车生活，尽享品质人生。\" " + Pattern.quote(ShareDialog.shareUrl)
				+ " thumbnail (\\d+) bytes: WeChat is not installed");
		int[] buttons = {R.id.weixinBtn, R.id.weixinFriendsBtn};
		for (int scene = 0; scene < 2; scene++) {
			ShareDialog dialog = shareFromMenu(ma);
			dialog.findViewById(buttons[scene]).performClick();

			assertFalse(dialog.isShowing());
			Matcher m = sent.matcher(lastLog("WXAPI"));
			assertTrue(lastLog("WXAPI"), m.find());
			assertEquals(scene, Integer.parseInt(m.group(1)));
			// a thumbnail goes along (Robolectric's legacy PNG writer does not deflate, so not its size)
			assertTrue(Integer.parseInt(m.group(2)) > 0);
		}
	}

	@Test
	public void qzoneSendsTheBundleAndTheListenerGetsTheAnswer() {
		ShareDialog dialog = shareFromMenu(mainWithMenu());
		dialog.findViewById(R.id.qqZoneBtn).performClick();
		AppRun.waitUntil(() -> !lastLog("QzoneShare").isEmpty());

		assertEquals("shareToQzone app YOUR_TENCENT_APP_ID \"汽车档案\" " + ShareDialog.shareUrl + " ["
				+ StaticValueClass.serverAddr + "cartracing_icon/1024_1024_cg.png]: QQ is not installed", lastLog("QzoneShare"));
		shadowOf(Looper.getMainLooper()).idle(); // the stand-in's onError reaches the dialog's listener
		assertTrue(dialog.isShowing());
	}

	@Test
	public void weiboFailureComesBackToTheMainPageAndStartsTheSignIn() {
		MainPageActivity ma = mainWithMenu();
		shareFromMenu(ma).findViewById(R.id.xinlangWeiboBtn).performClick();

		// the system hands the SDK's answer to the running singleTask main page
		Intent answer = shadowOf(ma).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), answer.getComponent().getClassName());
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(ma, answer);

		assertEquals("WB share failedError Message: Weibo is not installed", ShadowToast.getTextOfLatestToast());
		assertNotNull(StaticValueClass.mWeiboSsoHandler);
	}
}
