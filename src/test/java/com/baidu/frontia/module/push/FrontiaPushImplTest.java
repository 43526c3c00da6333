/*
 * Tests FrontiaPushImpl's timer messages and tags. parse builds a timer object the way the push
 * service returns it and feeds it to the private parseMessageResult by reflection. The round-trip
 * tests then compare the parsed message's toJSON with the original's. Outcome implements all four
 * listener interfaces and queues whatever each callback delivers. Each next() call waits for and
 * removes the oldest entry, so a test can issue one request after another and read their answers
 * in order.
 */
package com.baidu.frontia.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.almeren.cartracing.AppRun;
import com.baidu.android.pushservice.internal.PushManager;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.CommonMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.DescribeMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.ListMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.PushMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.TriggerImpl;

import com.baidu.frontia.module.push.FrontiaPushListenerImpl.DescribeMessageResult;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.AndroidContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.DefaultNotificationStyleImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.IOSContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.MessageContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.NotificationContentImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the replacement server's TLS runs on the JDK's own providers
public class FrontiaPushImplTest {

    /** A timer as the push service returns it, read by FrontiaPushImpl's own parser. */
    private DescribeMessageResult parse(MessageContentImpl msg) throws Exception {
        // The message's own JSON becomes the timer's params, and user_id is added inside it. This
        // is where the parser is expected to find the user id, next to the message fields.
        JSONObject timer = new JSONObject().put("timer_id", "t1").put("time", "1700000000")
                .put("crontab", "0 8 * * *").put("params", msg.toJSON().put("user_id", "u1"));
        // getDeclaredMethod also finds non-public methods, and setAccessible lets invoke call one.
        Method parser = FrontiaPushImpl.class.getDeclaredMethod("parseMessageResult", JSONObject.class);
        parser.setAccessible(true);
        return (DescribeMessageResult) parser.invoke(new FrontiaPushImpl(RuntimeEnvironment.getApplication()), timer);
    }

    @Test
    public void plainMessageSurvivesTheRoundTrip() throws Exception {
        MessageContentImpl msg = new MessageContentImpl("keys", 1);
        msg.setMessage("你好");

        DescribeMessageResult result = parse(msg);
        assertEquals("t1", result.getId());
        assertEquals("u1", result.getUserId());
        assertEquals("0 8 * * *", result.getTrigger().getCrontab());
        assertEquals("你好", result.getMessage().getMesssage());
        // A plain message carries text only, so the parsed message has no notification part.
        assertNull(result.getMessage().getNotificationContent());
        // Comparing the full serialised form checks every field at once, including any the getters
        // above do not cover.
        assertEquals(msg.toJSON().toString(), result.getMessage().toJSON().toString());
    }

    @Test
    public void notificationSurvivesTheRoundTripWithItsStyle() throws Exception {
        DefaultNotificationStyleImpl style = new DefaultNotificationStyleImpl();
        style.disableVibration();
        AndroidContentImpl android = new AndroidContentImpl();
        android.setPKGContent("pkg");
        android.setBuilderId(3);
        android.setUrl("http://www.cartracing.example/");
        android.setNotificationStyle(style);
        IOSContentImpl ios = new IOSContentImpl();
        ios.setAlertMsg("alert");
        ios.setSoundFile("ring");
        ios.setBadge(2);
        NotificationContentImpl notification = new NotificationContentImpl("标题", "内容");
        notification.addCustomContent("k", "v");
        notification.addAndroidContent(android);
        notification.addIOSContent(ios);
        MessageContentImpl msg = new MessageContentImpl("keys", 2);
        msg.setNotification(notification);

        MessageContentImpl parsed = parse(msg).getMessage();
        // Each nested part must survive the parse intact: the Android content with its style, the
        // iOS content, and the custom key.
        assertEquals(msg.toJSON().toString(), parsed.toJSON().toString());
    }

    /** Collects what a listener is told: the value of onSuccess, or "code message" of onFailure. */
    private static class Outcome implements PushMessageListenerImpl, DescribeMessageListenerImpl,
            CommonMessageListenerImpl, ListMessageListenerImpl {
        /**
         * The list holds callback results in arrival order. Success values go in as they are and
         * failures as "code message"; onSuccess() adds "ok".
         */
        final List<Object> told = new ArrayList<>();

        public void onSuccess(String timerId) {
            told.add(timerId);
        }

        public void onSuccess(DescribeMessageResult result) {
            told.add(result);
        }

        public void onSuccess() {
            told.add("ok");
        }

        public void onSuccess(List<DescribeMessageResult> results) {
            told.add(results);
        }

        public void onFailure(int errorCode, String errorMessage) {
            told.add(errorCode + " " + errorMessage);
        }

        Object next() {
            // If no callback ever fires, next() depends on waitUntil's own limit to stop the wait.
            AppRun.waitUntil(() -> !told.isEmpty());
            return told.remove(0);
        }
    }

    @Test
    public void timerIsCreatedDescribedListedModifiedAndRemoved() {
        // The returned server is not used; the call only comes ahead of every push request in this
        // test.
        AppRun.server();
        FrontiaPushImpl push = new FrontiaPushImpl(RuntimeEnvironment.getApplication());
        push.init("push-ak");
        Outcome outcome = new Outcome();
        MessageContentImpl msg = new MessageContentImpl("keys", 1);
        msg.setMessage("保养提醒");
        TriggerImpl trigger = new TriggerImpl();
        trigger.setTime("1700000000");
        trigger.setCrontab("0 8 * * *");

        push.pushMessage("owners", trigger, msg, outcome);
        // pushMessage reports the new timer's id through onSuccess(String), and every later call
        // refers to the timer by that id.
        String id = (String) outcome.next();
        push.describeMessage(id, outcome);
        DescribeMessageResult described = (DescribeMessageResult) outcome.next();
        assertEquals(id, described.getId());
        assertEquals("0 8 * * *", described.getTrigger().getCrontab());
        assertEquals("保养提醒", described.getMessage().getMesssage());

        msg.setMessage("检车提醒");
        trigger.setCrontab("0 9 * * *");
        // The same message and trigger objects are changed and sent again, and the listing must
        // then show the new text and crontab. replaceMessage answers through the no-argument
        // onSuccess.
        push.replaceMessage(id, "owners", trigger, msg, outcome);
        assertEquals("ok", outcome.next());
        // A null first argument lists the timers without a filter, and exactly one is expected,
        // the replaced timer.
        push.listMessage(null, outcome);
        List<?> listed = (List<?>) outcome.next();
        assertEquals(1, listed.size());
        assertEquals("检车提醒", ((DescribeMessageResult) listed.get(0)).getMessage().getMesssage());
        assertEquals("0 9 * * *", ((DescribeMessageResult) listed.get(0)).getTrigger().getCrontab());

        push.removeMessage(id, outcome);
        assertEquals("ok", outcome.next());
        push.describeMessage(id, outcome);
        // After removal, describing the same id must fail with code 30608.
        assertEquals("30608 timer not found", outcome.next());
    }

    @Test
    public void timerThatDoesNotParseIsReportedAsAFailure() {
        // This timer has only an id and empty params. describeMessage and listMessage must both
        // report it as a -1 bad-format failure, not as success with empty fields.
        AppRun.server().add("timers", "id", "t9", "ak", "push-ak", "timer", "{\"timer_id\":\"t9\",\"params\":{}}");
        FrontiaPushImpl push = new FrontiaPushImpl(RuntimeEnvironment.getApplication());
        push.init("push-ak");
        Outcome outcome = new Outcome();

        push.describeMessage("t9", outcome);
        assertEquals("-1 server response bad format", outcome.next());
        push.listMessage(null, outcome);
        assertEquals("-1 server response bad format", outcome.next());
    }

    @Test
    public void tagsAreSetListedAndDeletedThroughThePushChannel() {
        FrontiaPushImpl push = new FrontiaPushImpl(RuntimeEnvironment.getApplication());
        // Setting, deleting and listing tags must reach the push channel's PushManager. That class
        // keeps tags in one static in-memory list, so the result is read straight from it.
        push.setTags(Arrays.asList("北京", "奥迪"));
        push.deleteTags(Arrays.asList("北京"));
        push.listTags();
        assertEquals(Arrays.asList("奥迪"), PushManager.listTags(RuntimeEnvironment.getApplication()));
    }
}
