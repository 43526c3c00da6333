/*
 * Replacement (stubs/sdk) for the SDK's push message types, written from their callers: the trigger of
 * a timed push and the message content, with toJSON() giving the form that FrontiaPushImpl sends and
 * parses back (see parseMessageResult).
 */
package com.baidu.frontia.module.push;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FrontiaPushUtilImpl {

    public static class TriggerImpl {

        private String time;

        private String crontab;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCrontab() {
            return crontab;
        }

        public void setCrontab(String crontab) {
            this.crontab = crontab;
        }
    }

    /**
     * Alert, vibration and dismissible all start enabled; "notification_basic_style" carries them as
     * the bits 4, 2 and 1.
     */
    public static class DefaultNotificationStyleImpl {

        private int style = 7;

        public void disableAlert() {
            style &= ~4;
        }

        public void disableVibration() {
            style &= ~2;
        }

        public void disableDismissible() {
            style &= ~1;
        }
    }

    public static class AndroidContentImpl {

        private String pkgContent;

        private int builderId;

        private String url;

        private DefaultNotificationStyleImpl style = new DefaultNotificationStyleImpl();

        public void setPKGContent(String pkgContent) {
            this.pkgContent = pkgContent;
        }

        public void setBuilderId(int builderId) {
            this.builderId = builderId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setNotificationStyle(DefaultNotificationStyleImpl style) {
            this.style = style;
        }

        JSONObject toJSON() throws JSONException {
            return new JSONObject().put("notification_basic_style", style.style).put("pkg_content", pkgContent)
                    .put("notification_builder_id", builderId).put("url", url);
        }
    }

    public static class IOSContentImpl {

        private String alertMsg;

        private String soundFile;

        private int badge;

        public void setAlertMsg(String alertMsg) {
            this.alertMsg = alertMsg;
        }

        public void setSoundFile(String soundFile) {
            this.soundFile = soundFile;
        }

        public void setBadge(int badge) {
            this.badge = badge;
        }

        JSONObject toJSON() throws JSONException {
            return new JSONObject().put("alert", alertMsg).put("Sound", soundFile).put("Badge", badge);
        }
    }

    public static class NotificationContentImpl {

        private String title;

        private String description;

        private Map<String, String> customContent = new LinkedHashMap<String, String>();

        private AndroidContentImpl androidContent;

        private IOSContentImpl iosContent;

        public NotificationContentImpl(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public void addCustomContent(String key, String value) {
            customContent.put(key, value);
        }

        public void addAndroidContent(AndroidContentImpl content) {
            androidContent = content;
        }

        public void addIOSContent(IOSContentImpl content) {
            iosContent = content;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject().put("title", title).put("description", description);
            if (!customContent.isEmpty()) {
                json.put("custom_content", new JSONObject(customContent));
            }
            if (androidContent != null) {
                json.put("android", androidContent.toJSON());
            }
            if (iosContent != null) {
                json.put("aps", iosContent.toJSON());
            }
            return json;
        }
    }

    /**
     * Sent as a notification (message_type 1) when one is set, else as the plain message (message_type 0).
     */
    public static class MessageContentImpl {

        private String msgKeys;

        private int deployStatus;

        private String message;

        private NotificationContentImpl notification;

        public MessageContentImpl(String msgKeys, int deployStatus) {
            this.msgKeys = msgKeys;
            this.deployStatus = deployStatus;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMesssage() {
            return message;
        }

        public void setNotification(NotificationContentImpl notification) {
            this.notification = notification;
        }

        public NotificationContentImpl getNotificationContent() {
            return notification;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject().put("msg_keys", msgKeys).put("deploy_status", deployStatus);
            if (notification != null) {
                return json.put("message_type", 1).put("messages", notification.toJSON().toString());
            }
            return json.put("message_type", 0).put("messages", message);
        }
    }
}
