/*
 * Robolectric tests of the community screens reached from the main screen's left menu: the topic
 * board, a topic's comments, posting topics and comments, and feedback on a linked garage. Each
 * test seeds ReplacementServer tables with add(table, column, value, ...) and saves the owner's
 * phone in the "CarInfo" preferences before starting MainPageActivity. It then drives the screens
 * through clicks and checks both the rows on screen and the rows the server kept. Server replies
 * arrive asynchronously, so list() and AppRun.waitUntil wait for the expected row counts.
 */
package com.almeren.cartracing.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almeren.cartracing.AppRun;
import com.almeren.cartracing.MainPageActivity;
import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The community board and feedback, from the left menu of the main screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	private static final String TEL = "13812345678";
	/**
	 * Each test instance asks AppRun for the server when it is constructed, before start() seeds
	 * it.
	 */
	private final ReplacementServer server = AppRun.server();

	/** The main screen of an owner who logged in before; the server holds topic 5. */
	private MainPageActivity start() {
		server.add("topics", "id", "5", "raiser", "13912345678", "topic", "机油多久换", "date", "2026/12/01");
		// The phone is written before startMain; the tests then expect posts and feedback to carry
		// this number as raiser, echor or owner.
		RuntimeEnvironment.getApplication().getSharedPreferences("CarInfo", Context.MODE_PRIVATE)
				.edit().putString("OWNER_TEL", TEL).commit();
		return AppRun.startMain();
	}

	private static void click(MainPageActivity ma, int id) {
		ma.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the left menu, then the button id in it. */
	private static void menu(MainPageActivity ma, int id) {
		click(ma, R.id.menuViewButton);
		click(ma, id);
	}

	/** The list on screen once it shows rows rows. */
	private static RecyclerView list(MainPageActivity ma, int rows) {
		// Waits until the recycler exists and holds exactly the given number of children; the
		// assert then reports a wait that ended short.
		AppRun.waitUntil(() -> ma.findViewById(R.id.recyclerView) != null
				&& ((RecyclerView) ma.findViewById(R.id.recyclerView)).getChildCount() == rows);
		RecyclerView list = (RecyclerView) ma.findViewById(R.id.recyclerView);
		assertEquals(rows, list.getChildCount());
		return list;
	}

	private static String text(RecyclerView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Long-presses a row of the list and waits for the comment screen with rows rows. */
	private static RecyclerView comments(MainPageActivity ma, RecyclerView topics, int row, int rows) {
		topics.getChildAt(row).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return list(ma, rows);
	}

	/** From the main screen to the topic list and on to the new-topic screen. */
	private MainPageActivity newTopic() {
		MainPageActivity ma = start();
		menu(ma, R.id.callBackBtn);
		// The board must show topic 5 before the post button is pressed.
		list(ma, 1);
		click(ma, R.id.postTopicBtn);
		return ma;
	}

	private static String title(MainPageActivity ma) {
		return ((TextView) ma.findViewById(R.id.title)).getText().toString();
	}

	/** Types text into the callback screen and commits it. */
	private static void post(MainPageActivity ma, String text) {
		((EditText) ma.findViewById(R.id.callBackText)).setText(text);
		click(ma, R.id.commit);
	}

	@Test
	public void topicsShowTheServersTopicsNewestFirst() {
		MainPageActivity ma = start();
		server.add("topics", "id", "6", "raiser", "张三", "topic", "哪里洗车便宜", "date", "2026/12/02");
		server.add("comments", "sid", "5", "echor", TEL, "comment", "五千公里", "date", "2026/12/03");

		menu(ma, R.id.callBackBtn);
		RecyclerView list = list(ma, 2);

		// Topic 6, added last, is expected in row 0.
		assertEquals("哪里洗车便宜", text(list, 0, R.id.topicText));
		assertEquals("张三", text(list, 0, R.id.talker));
		// A raiser made of 11 digits is shown with its middle four digits masked, while a raiser
		// that is not a number is shown as it is.
		assertEquals("139****5678", text(list, 1, R.id.talker));
		assertEquals("2026/12/01", text(list, 1, R.id.dateText));
		// The one comment whose sid is 5 makes topic 5's reply count 1.
		assertEquals("回复 1", text(list, 1, R.id.replyCount));
	}

	@Test
	public void postATopicPutsItOnTopAndOnTheServer() {
		MainPageActivity ma = newTopic();
		assertEquals("发表主题", title(ma));
		post(ma, "");
		// An empty text is refused with a toast and the screen stays, so the same field takes the
		// next post.
		assertEquals("请输入信息!", ShadowToast.getTextOfLatestToast());
		post(ma, "冬天胎压多少");

		RecyclerView list = list(ma, 2);
		assertEquals("冬天胎压多少", text(list, 0, R.id.topicText));
		assertEquals("138****5678", text(list, 0, R.id.talker));
		assertEquals("回复 0", text(list, 0, R.id.replyCount));
		// Row 1 of the server's topics is the new one, since row 0 is the seeded topic 5.
		Map<String, String> kept = server.rows("topics").get(1);
		assertEquals("冬天胎压多少", kept.get("topic"));
		assertEquals(TEL, kept.get("raiser"));
		// The older topic, now one row down, still opens its own comments.
		assertEquals("机油多久换", text(comments(ma, list, 1, 1), 0, R.id.topicText));
	}

	@Test
	public void longPressShowsTheTopicThenItsCommentsOnceLoaded() {
		MainPageActivity ma = start();
		server.add("comments", "sid", "5", "echor", "13700001111", "comment", "五千公里", "date", "2026/12/02");
		server.add("comments", "sid", "5", "echor", "李四", "comment", "看说明书", "date", "2026/12/03");
		menu(ma, R.id.callBackBtn);

		// Three rows: the topic itself, then its comments, with the one added last listed first.
		RecyclerView list = comments(ma, list(ma, 1), 0, 3);
		assertEquals("评论意见", ((TextView) ma.findViewById(R.id.titleText)).getText().toString());
		assertEquals("机油多久换", text(list, 0, R.id.topicText));
		assertEquals("看说明书", text(list, 1, R.id.topicText));
		assertEquals("137****1111", text(list, 2, R.id.talker));
		assertEquals("五千公里", text(list, 2, R.id.topicText));

		// Shown again, the topic's comments come from the screen's cache, not from a new request.
		server.add("comments", "sid", "5", "echor", "王五", "comment", "一万公里", "date", "2026/12/04");
		click(ma, R.id.backBtn);
		// The third comment, added on the server after the first load, is not shown; comments()
		// still expects three rows.
		comments(ma, list(ma, 1), 0, 3);
	}

	@Test
	public void commentOnANewTopicIsStoredUnderThatTopic() {
		MainPageActivity ma = newTopic();
		post(ma, "冬天胎压多少");

		// Opens the new topic, row 0, which has no comments yet, so only its own row shows.
		comments(ma, list(ma, 2), 0, 1);
		click(ma, R.id.postTopicBtn);
		assertEquals("发表评论", title(ma));
		post(ma, "2.5左右");

		RecyclerView list = list(ma, 2);
		assertEquals("冬天胎压多少", text(list, 0, R.id.topicText));
		assertEquals("2.5左右", text(list, 1, R.id.topicText));
		List<Map<String, String>> kept = server.rows("comments");
		assertEquals(1, kept.size());
		// The comment's sid is the id the server gave the new topic.
		assertEquals(server.rows("topics").get(1).get("id"), kept.get(0).get("sid"));
		assertEquals(TEL, kept.get(0).get("echor"));
	}

	@Test
	public void garageFeedbackFromTheOwnersGaragesIsASuggestion() {
		server.add("garages", "id", "7", "garage_code", "G0007", "name", "城南汽修", "shortname", "城南", "tel", "01088886666",
				"addr", "南三环", "business", "保养", "contact", "王师傅", "level", "1", "passed", "2");
		// Links garage 7 to the owner's phone, so the garage list shows that one garage.
		server.add("links", "owner", TEL, "garage", "7");
		MainPageActivity ma = start();
		menu(ma, R.id.roleBtn);
		ListView garages = (ListView) ma.findViewById(R.id.garageListView);
		AppRun.waitUntil(() -> garages.getCount() == 1);

		garages.performItemClick(garages.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("意见反馈", title(ma));
		post(ma, "师傅很专业");

		// After the post, the feedback screen closes and the garage list shows again.
		AppRun.waitUntil(() -> ma.findViewById(R.id.callBackText) == null);
		assertEquals(View.VISIBLE, ma.findViewById(R.id.garageListView).getVisibility());
		List<Map<String, String>> kept = server.rows("suggestions");
		assertEquals(1, kept.size());
		assertEquals("师傅很专业", kept.get(0).get("callback"));
		assertEquals(TEL, kept.get(0).get("owner"));
		// Feedback on a garage goes to suggestions, not to comments.
		assertEquals(0, server.rows("comments").size());
	}
}
