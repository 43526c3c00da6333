package com.baidu.frontia.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.frontia.module.push.FrontiaPushListenerImpl.DescribeMessageResult;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.AndroidContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.DefaultNotificationStyleImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.IOSContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.MessageContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.NotificationContentImpl;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrontiaPushImplTest {

    /** A timer as the push service returns it, read by FrontiaPushImpl's own parser. */
    private DescribeMessageResult parse(MessageContentImpl msg) throws Exception {
        JSONObject timer = new JSONObject().put("timer_id", "t1").put("time", "1700000000")
                .put("crontab", "0 8 * * *").put("params", msg.toJSON().put("user_id", "u1"));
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
        assertNull(result.getMessage().getNotificationContent());
        assertEquals(msg.toJSON().toString(), result.getMessage().toJSON().toString());
    }

    @Test
    public void notificationSurvivesTheRoundTripWithEveryStyle() throws Exception {
        for (int disabled = 0; disabled < 8; disabled++) {
            DefaultNotificationStyleImpl style = new DefaultNotificationStyleImpl();
            if ((disabled & 4) != 0) {
                style.disableAlert();
            }
            if ((disabled & 2) != 0) {
                style.disableVibration();
            }
            if ((disabled & 1) != 0) {
                style.disableDismissible();
            }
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
            assertEquals(msg.toJSON().toString(), parsed.toJSON().toString());
        }
    }
}
