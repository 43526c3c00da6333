/*
 * Wraps the push service for an app: local calls to PushManager start the service, switch location
 * reporting on or off and manage tags, while creating, describing, removing, modifying and listing
 * messages are JSON commands sent to the push server. Each server request is validated on the
 * caller's thread and then handed to a private AsyncTask. The task's doInBackground builds the
 * JSON body and runs it through a command from createCmd, and its onPostExecute records a behavior
 * statistic and then calls the listener. The key used by createCmd and start() is only set by
 * init, so init has to come first. parseMessageResult turns server timer objects into result
 * objects for both the describe and list tasks, and dealPushReceiver turns push service intents
 * into handler Messages.
 */
package com.baidu.frontia.module.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.internal.PushManager;
import com.baidu.frontia.base.check.NetworkCheck;
import com.baidu.frontia.base.httpclient.DomainManager;
import com.baidu.frontia.base.impl.FrontiaCmd;
import com.baidu.frontia.base.impl.FrontiaCmd.CmdResult;
import com.baidu.frontia.base.impl.FrontiaImpl;
import com.baidu.frontia.base.impl.IFrontiaAccountImpl;
import com.baidu.frontia.base.stat.StatUtils;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.CommonMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.DescribeMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.DescribeMessageResult;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.ListMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushListenerImpl.PushMessageListenerImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.AndroidContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.DefaultNotificationStyleImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.IOSContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.MessageContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.NotificationContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.TriggerImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the context, the key and a first-init flag. Every server call reads the
 * current account from FrontiaImpl when the call is made, not when the object is created.
 */
public class FrontiaPushImpl {

    private static final String TAG = "FrontiaPushImpl";
    /**
     * These three payload strings, when they arrive as the text of a pushed message, start a
     * plugin update check instead of reaching the app's handler. The comparison ignores case.
     */
    private static final String ACTION_UPGRADE_NOW = "com.baidu.frontia.slicentupgrade.start.now";
    private static final String ACTION_UPGRADE_FORCE = "com.baidu.frontia.slicentupgrade.start.force";
    private static final String ACTION_UPGRADE_IMMEDIATELY = "com.baidu.frontia.slicentupgrade.start.immediately";

    /**
     * These are the values of message_type in server replies and of resultType in bundles from
     * dealPushReceiver. parseMessageResult treats only MESSAGE as plain text and reads any other
     * type as notification JSON.
     */
    public static final int MESSAGE = 0;
    public static final int NOTIFICATION = 1;

    // Values of "notification_basic_style"
    private static final int STYLE_QUIET = 0;
    private static final int STYLE_NO_ALERT = 1;
    private static final int STYLE_NO_DISMISS = 2;
    private static final int STYLE_NO_ALERT_NO_VIBRATION = 3;
    private static final int STYLE_NO_DISMISS_NO_VIBRATION = 4;
    private static final int STYLE_NO_VIBRATION = 5;
    private static final int STYLE_NO_DISMISS_ONLY = 6;
    /**
     * TITLE and DESCRIPTION are keys both in the notification JSON parsed from server replies and
     * in the Bundle handed to the handler. CUSTOM and CONTENT appear only in that Bundle.
     */
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String CUSTOM = "custom";
    public static final String CONTENT = "content";

    /**
     * Used for PushManager calls, network checks and statistics.
     */
    private Context mContext;
    /**
     * This key is passed to every server command and to start(). It is null until init has run.
     */
    private String mApiKey;
    /**
     * The constructor sets this to true and the first init call clears it, so later init calls
     * only replace the key.
     */
    private boolean mIsFirst = false;

    /**
     * Holds the app, user and channel ids. Its accessors are package-private, so only classes in
     * this package can read or set them.
     */
    public static class BindResult {

        private String mAppId;

        private String mUserId;

        private String mChannelId;

        String getAppId() {
            return mAppId;
        }

        void setAppId(String appId) {
            this.mAppId = appId;
        }

        String getUserId() {
            return mUserId;
        }

        void setUserId(String userId) {
            this.mUserId = userId;
        }

        String getChannelId() {
            return mChannelId;
        }

        void setChannelId(String channelId) {
            this.mChannelId = channelId;
        }
    }

    /**
     * Marks the instance as not yet initialised, so the first init call starts the push service.
     */
    public FrontiaPushImpl(Context ctx) {
        this.mContext = ctx;
        this.mIsFirst = true;
    }

    /**
     * Returns wall-clock time in whole seconds as a decimal string, used as the trigger time for
     * immediate pushes. Integer division drops the remainder, so 1234567 ms becomes "1234".
     */
    private String currentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Creates one push message on the server. The params object carries the target and content,
     * and time and crontab form the trigger. On success the listener receives the timer_id of the
     * new message.
     */
    private class PushMessageTask extends AsyncTask<Void, Void, CmdResult> {

        private JSONObject params;

        private String time;

        private String crontab;

        /**
         * Set when background work begins and passed to each statistic as the start time of the
         * recorded behavior.
         */
        private long startTime;

        /**
         * The command's request owner comes from this account. It may be null, in which case
         * createCmd leaves the owner unset.
         */
        private IFrontiaAccountImpl account;

        private PushMessageListenerImpl listener;

        public PushMessageTask(IFrontiaAccountImpl account, JSONObject params, String time, String crontab,
                PushMessageListenerImpl listener) {
            this.params = params;
            this.time = time;
            this.crontab = crontab;
            this.listener = listener;
            this.account = account;
        }

        @Override
        protected CmdResult doInBackground(final Void... voids) {
            // The start is recorded before the JSON is built, so the stored time comes before both
            // building and the network call.
            this.startTime = System.currentTimeMillis();

            CmdResult ret = null;
            try {
                JSONObject json = new JSONObject();
                json.put("method", "create");
                json.put("type", "push");
                
                // Only non-null trigger fields are sent. An immediate push passes a time and a
                // null crontab, so its body holds method, type, time and params.
                if (time != null) {
                    json.put("time", time);
                }
                if (crontab != null) {
                    json.put("crontab", crontab);
                }
                if (params != null) {
                    json.put("params", params);
                }

                // exec runs inside doInBackground, off the UI thread. A JSONException while
                // building the body leaves ret as null.
                ret = createCmd(account).exec(json);
            } catch (JSONException e) {}
            return ret;
        }

        @Override
        protected void onPostExecute(final CmdResult result) {
            super.onPostExecute(result);

            // The statistic text is built from the request fields alone, so success and failure
            // share it. It reads params, which every caller in this class sets to a non-null
            // object.
            String paramString = "push message:\n    params: " + params.toString() + "\n" + "    trigger: ( "
                    + "time" + "=" + time + ",  " + "crontab" + "=" + crontab + " )\n";

            // An error-free reply must still carry timer_id. If that key is missing, the call is
            // reported as failure code -1 with a bad-format message, not as success.
            if (!result.errorOccur()) {
                try {
                    JSONObject response = result.getResponse();
                    String timerId = response.getString("timer_id");
                    String resultString = "push message id: " + timerId + "\n";

                    StatUtils.insertBehavior(mContext, "010705", 200, paramString, 
                            resultString, startTime);

                    // The statistic is written first, then the listener is called from
                    // onPostExecute, on the thread that AsyncTask delivers results to.
                    this.listener.onSuccess(timerId);
                } catch (JSONException e) {
                    StatUtils.insertBehavior(mContext, "010705", -1, paramString,
                            "server response bad format", startTime);

                    this.listener.onFailure(-1, "server response bad format");
                }
            } else {
                StatUtils.insertBehavior(mContext, "010705", result.getErrorCode(), paramString, 
                        result.getErrorMessage(), startTime);

                this.listener.onFailure(result.getErrorCode(), result.getErrorMessage());
            }
        }

    }

    /**
     * Fetches one message by its timer id and gives the listener a parsed DescribeMessageResult.
     */
    private class DescribeMessageTask extends AsyncTask<Void, Void, CmdResult> {

        private String timerId;

        private long startTime;

        private DescribeMessageListenerImpl listener;

        private IFrontiaAccountImpl account;

        DescribeMessageTask(IFrontiaAccountImpl account, String timerId, DescribeMessageListenerImpl listener) {
            this.timerId = timerId;
            this.listener = listener;
            this.account = account;
        }

        @Override
        protected CmdResult doInBackground(Void... arg0) {
            this.startTime = System.currentTimeMillis();
            
            // A describe request names only the method and the timer id; unlike create and list,
            // no type field is added.
            CmdResult ret = null;
            try {
                JSONObject json = new JSONObject();
                json.put("method", "describe");
                json.put("timer_id", timerId);

                ret = createCmd(account).exec(json);
            } catch (JSONException e) {}
            return ret;
        }

        /**
         * Uses the same behavior code as message creation. A reply that parseMessageResult cannot
         * read is reported as -1 with a bad-format message, and the method returns before building
         * any summary.
         */
        protected void onPostExecute(final CmdResult result) {
            super.onPostExecute(result);

            String paramString = "push message id: " + timerId + "\n";

            if (!result.errorOccur()) {
                DescribeMessageResult descriResult = parseMessageResult(result.getResponse());
                if (descriResult == null) {
                    StatUtils.insertBehavior(mContext, "010705", -1, paramString,
                            "server response bad format", startTime);
                    this.listener.onFailure(-1, "server response bad format");
                    return;
                }

                // The summary text only feeds the statistic. The sections for message text,
                // notification content, trigger and extras are appended only when their values are
                // present.
                StringBuilder resultString = new StringBuilder();
                resultString.append("message:\n");
                resultString.append("    id: ").append(descriResult.getId()).append("\n");
                resultString.append("    channel: (")
                            .append(" uid=")
                            .append(descriResult.getUserId())
                            .append(", channelId=")
                            .append(descriResult.getChannelId())
                            .append(" )\n");
                // parseMessageResult always builds a MessageContentImpl, so getMessage() is
                // non-null here and only its text and notification parts need checks.
                if (descriResult.getMessage().getMesssage() != null) {
                    resultString.append("message content:")
                            .append(descriResult.getMessage().getMesssage())
                            .append("\n");
                }
                
                if (descriResult.getMessage().getNotificationContent() != null) {
                    resultString.append("notification content: ")
                                .append(descriResult.getMessage().getNotificationContent())
                                .append("\n");
                }
                
                if (descriResult.getTrigger() != null) {
                    resultString.append("    trigger: (")
                                .append(" time=")
                                .append(descriResult.getTrigger().getTime())
                                .append(", crontab=")
                                .append(descriResult.getTrigger().getCrontab())
                                .append(" )\n");
                }
                if (descriResult.getExtras() != null) {
                    resultString.append("    extra: ")
                            .append(descriResult.getExtras().toString())
                            .append("\n");
                }
                
                StatUtils.insertBehavior(mContext, "010705", 200, paramString, 
                        resultString.toString(), startTime);

                this.listener.onSuccess(descriResult);
            } else {
                StatUtils.insertBehavior(mContext, "010705", result.getErrorCode(), paramString,
                        result.getErrorMessage(), startTime);
                this.listener.onFailure(result.getErrorCode(), result.getErrorMessage());
            }
        }

    }

    /**
     * Turns one timer object from a server reply into a DescribeMessageResult. timer_id, time,
     * crontab and an optional extras object come from the top level, and the target and content
     * come from the nested params object. A missing or mistyped required key raises JSONException,
     * which is printed and makes the method return null. Both callers treat null as a bad-format
     * reply.
     */
    private DescribeMessageResult parseMessageResult(JSONObject response) {
        DescribeMessageResult msgResult = null;
        JSONObject timer = null;

        try {
            String timerId = response.getString("timer_id");
            JSONObject extras = response.optJSONObject("extras");
            // The timer object holds the original push request fields: deploy_status, msg_keys,
            // message_type and messages, plus the optional user_id, channel_id and tag.
            timer = response.getJSONObject("params");
            
            TriggerImpl trigger = new TriggerImpl();
            trigger.setTime(response.getString("time"));
            trigger.setCrontab(response.getString("crontab"));

            MessageContentImpl msg = null;
            // deploy_status 1 passes 1 as the second constructor argument, and every other value
            // passes 2. For example, deploy_status 0 yields MessageContentImpl(msg_keys, 2).
            int deployStatus = timer.getInt("deploy_status");
            if (deployStatus == 1) {
                msg = new MessageContentImpl(timer.getString("msg_keys"), 1);
            } else {
                msg = new MessageContentImpl(timer.getString("msg_keys"), 2);
            }

            // optString returns an empty string, not null, for an absent key. A timer without
            // user_id therefore yields uid "", and the same holds for channelId and tag.
            String uid = timer.optString("user_id");
            String channelId = timer.optString("channel_id");
            String tag = timer.optString("tag");

            // messages is always read as a string. It is plain text for MESSAGE, or otherwise the
            // JSON text of a notification, which is parsed again below.
            String content = timer.getString("messages");
            if (timer.getInt("message_type") == MESSAGE) {
                msg.setMessage(content);
            } else {
                JSONObject json = new JSONObject(content);

                // Title and description default to empty strings when absent, so
                // NotificationContentImpl always receives non-null values.
                String title = "";
                if (json.has(TITLE)) {
                    title = json.getString(TITLE);
                }
                String desc = "";
                if (json.has(DESCRIPTION)) {
                    desc = json.getString(DESCRIPTION);
                }

                JSONObject customContent = json.optJSONObject("custom_content");
                JSONObject androidContent = json.optJSONObject("android");
                JSONObject iosContent = json.optJSONObject("aps");

                NotificationContentImpl msgContent = new NotificationContentImpl(title, desc);
                if (customContent != null) {
                    // Copies every custom_content entry, key and value, into the notification
                    // content.
                    Iterator<String> keys = customContent.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        msgContent.addCustomContent(key, customContent.getString(key));
                    }
                }
                if (androidContent != null) {
                    // optInt gives 0 when notification_basic_style is absent, which falls into the
                    // STYLE_QUIET case. The other missing Android fields become "" or 0 in the
                    // same way.
                    int basicStyle = androidContent.optInt("notification_basic_style");
                    String pkg = androidContent.optString("pkg_content");
                    int builderId = androidContent.optInt("notification_builder_id");
                    String url = androidContent.optString("url");

                    AndroidContentImpl androidMsgContent = new AndroidContentImpl();
                    androidMsgContent.setPKGContent(pkg);
                    androidMsgContent.setBuilderId(builderId);
                    androidMsgContent.setUrl(url);
                    DefaultNotificationStyleImpl style = new DefaultNotificationStyleImpl();
                    // Each case switches features off on a fresh default style. Traced by value: 0
                    // disables alert, dismissible and vibration; 1 disables alert and vibration; 2
                    // disables alert and dismissible; 3 disables only alert; 4 disables
                    // dismissible and vibration; 5 disables only vibration; 6 disables only
                    // dismissible. Any other value keeps the defaults.
                    switch (basicStyle) {
                        case STYLE_QUIET:
                            style.disableAlert();
                            style.disableDismissible();
                            style.disableVibration();
                            break;
                        case STYLE_NO_ALERT:
                            style.disableAlert();
                            style.disableVibration();
                            break;
                        case STYLE_NO_ALERT_NO_VIBRATION:
                            style.disableAlert();
                            break;
                        case STYLE_NO_DISMISS_NO_VIBRATION:
                            style.disableDismissible();
                            style.disableVibration();
                            break;
                        case STYLE_NO_VIBRATION:
                            style.disableVibration();
                            break;
                        case STYLE_NO_DISMISS_ONLY:
                            style.disableDismissible();
                            break;
                        case STYLE_NO_DISMISS:
                            style.disableAlert();
                            style.disableDismissible();
                            break;
                        default:
                            break;
                    }
                    androidMsgContent.setNotificationStyle(style);
                    msgContent.addAndroidContent(androidMsgContent);
                }

                if (iosContent != null) {
                    // The iOS fields are read from the aps object with the keys alert, Sound and
                    // Badge, case as written. Absent fields become "" or 0.
                    String alert = iosContent.optString("alert");
                    String soundFile = iosContent.optString("Sound");
                    int badge = iosContent.optInt("Badge");

                    IOSContentImpl iosMsgContent = new IOSContentImpl();
                    iosMsgContent.setAlertMsg(alert);
                    iosMsgContent.setSoundFile(soundFile);
                    iosMsgContent.setBadge(badge);
                    msgContent.addIOSContent(iosMsgContent);
                }

                // Depending on message_type, msg gets either its text or this notification, never
                // both.
                msg.setNotification(msgContent);
            }

            msgResult = new DescribeMessageResult(timerId, uid, channelId, tag, trigger, msg, extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgResult;
    }

    /**
     * Deletes the message with the given timer id. Success carries no data, and the statistic uses
     * its own behavior code with an empty result text.
     */
    private class RemoveMessageTask extends AsyncTask<Void, Void, CmdResult> {

        private long startTime;

        private String timerId;

        private CommonMessageListenerImpl listener;

        private IFrontiaAccountImpl account;

        RemoveMessageTask(IFrontiaAccountImpl account, String timerId, CommonMessageListenerImpl listener) {
            this.timerId = timerId;
            this.listener = listener;
            this.account = account;
        }

        @Override
        protected CmdResult doInBackground(Void... arg0) {
            this.startTime = System.currentTimeMillis();
            
            CmdResult ret = null;

            try {
                JSONObject json = new JSONObject();
                // The body has the same shape as describe: the method name plus the timer id.
                json.put("method", "remove");
                json.put("timer_id", timerId);

                ret = createCmd(account).exec(json);
            } catch (JSONException e) {}
            return ret;
        }

        @Override
        protected void onPostExecute(final CmdResult result) {
            super.onPostExecute(result);

            String paramString = "remove push message(id=" + this.timerId + ")\n";
            if (!result.errorOccur()) {
                StatUtils.insertBehavior(mContext, "010708", 200, paramString, "",
                        startTime);
                this.listener.onSuccess();
            } else {
                StatUtils.insertBehavior(mContext, "010708", result.getErrorCode(), paramString,
                        result.getErrorMessage(), startTime);

                this.listener.onFailure(result.getErrorCode(), result.getErrorMessage());
            }
        }

    }

    /**
     * Replaces the target and content of an existing message and its crontab. The request body
     * carries the new params and only the trigger's crontab, while the trigger's time is used in
     * the statistic text. Both doInBackground and onPostExecute call methods on trigger, so a
     * non-null trigger is required.
     */
    private class ModifyMessageTask extends AsyncTask<Void, Void, CmdResult> {

        private long startTime;

        private String timerId;

        private TriggerImpl trigger;

        private JSONObject params;

        private CommonMessageListenerImpl listener;

        private IFrontiaAccountImpl account;

        ModifyMessageTask(IFrontiaAccountImpl account, String timerId, TriggerImpl trigger, JSONObject params,
                CommonMessageListenerImpl listener) {
            this.timerId = timerId;
            this.trigger = trigger;
            this.params = params;
            this.listener = listener;
            this.account = account;
        }

        @Override
        protected CmdResult doInBackground(Void... arg0) {
            this.startTime = System.currentTimeMillis();
            
            CmdResult ret = null;

            try {
                JSONObject json = new JSONObject();
                json.put("method", "modify");
                json.put("timer_id", timerId);
                json.put("params", params);
                // Only crontab is taken from the trigger for the request.
                json.put("crontab", trigger.getCrontab());

                ret = createCmd(account).exec(json);
            } catch (JSONException e) {}
            return ret;
        }

        @Override
        protected void onPostExecute(final CmdResult result) {
            super.onPostExecute(result);

            // The statistic text shows the new params and both trigger fields, read from this
            // task's own references.
            String paramString = "update message(id=" + this.timerId + ")\n" + "with: \n" + "message content: "
                    + this.params.toString() + "\nin: \ntrigger: (" + " time=" + this.trigger.getTime()
                    + ", crontab=" + this.trigger.getCrontab() + " )\n";

            if (!result.errorOccur()) {
                StatUtils.insertBehavior(mContext, "010709", 200, paramString, "",
                        startTime);

                this.listener.onSuccess();
            } else {
                StatUtils.insertBehavior(mContext, "010709", result.getErrorCode(), paramString, 
                        result.getErrorMessage(), startTime);
                this.listener.onFailure(result.getErrorCode(), result.getErrorMessage());
            }
        }

    }

    /**
     * Queries the server for messages matching params and gives the listener a list of parsed
     * results.
     */
    private class ListMessageTask extends AsyncTask<Void, Void, CmdResult> {

        private JSONObject params;

        private long startTime;

        private ListMessageListenerImpl listener;

        private IFrontiaAccountImpl account;

        ListMessageTask(IFrontiaAccountImpl account, JSONObject params, ListMessageListenerImpl listener) {
            this.params = params;
            this.listener = listener;
            this.account = account;
        }

        @Override
        protected CmdResult doInBackground(final Void... voids) {
            this.startTime = System.currentTimeMillis();
            
            CmdResult ret = null;
            try {
                JSONObject json = new JSONObject();
                json.put("method", "list");
                json.put("type", "push");
                
                // A null params is allowed and is left out of the body. String.valueOf in
                // onPostExecute then logs it as "null".
                if (params != null) {
                    json.put("params", params);
                }

                ret = createCmd(account).exec(json);
            } catch (JSONException e) {}
            return ret;
        }

        protected void onPostExecute(final CmdResult result) {
            super.onPostExecute(result);

            String paramString = "find push messages\nwith query: " + String.valueOf(this.params) + "\n";

            if (!result.errorOccur()) {
                try {
                    JSONObject json = result.getResponse();
                    // A reply without a timers array counts as bad format, through the shared
                    // JSONException handler.
                    JSONArray timers = json.getJSONArray("timers");

                    // The array keeps the results in server order for the statistic text, and the
                    // list with the same entries goes to the listener.
                    DescribeMessageResult resultArray[] = new DescribeMessageResult[timers.length()];
                    List<DescribeMessageResult> resultList = new ArrayList<DescribeMessageResult>();
                    for (int i = 0; i < timers.length(); i++) {
                        JSONObject tmpWrapper = timers.getJSONObject(i);
                        DescribeMessageResult desc = parseMessageResult(tmpWrapper);
                        // One unreadable timer turns the whole call into a -1 bad-format failure,
                        // and no partial list is delivered. An empty timers array gives an empty
                        // list and an empty result text, reported as success.
                        if (desc == null) {
                            throw new JSONException("bad timer " + i);
                        }
                        resultArray[i] = desc;
                        resultList.add(desc);
                    }

                    StringBuilder resultString = new StringBuilder();
                    for (int i = 0; i < resultArray.length; i++) {
                        DescribeMessageResult descriResult = resultArray[i];

                        resultString.append("message:\n");
                        resultString.append("    id: ").append(descriResult.getId()).append("\n");
                        resultString.append("    channel: (").append(" uid=").append(descriResult.getUserId())
                                .append(", channelId=").append(descriResult.getChannelId()).append(" )").append("\n");

                        MessageContentImpl messageContent = descriResult.getMessage();
                        // Unlike the describe task, this summary writes every section line even
                        // when its value is absent, so each entry has the same shape. Notification
                        // content is logged as its toJSON text.
                        if (messageContent != null) {
                            resultString.append("    string content: ").append(messageContent.getMesssage()).append("\n");
                            NotificationContentImpl noti = messageContent.getNotificationContent();
                            if (noti != null) {
                                resultString.append("    notification content: ").append(noti.toJSON().toString())
                                        .append("\n");
                            }
                        } else {
                            resultString.append("    string content:\n");
                        }
                        TriggerImpl trigger = descriResult.getTrigger();
                        if (trigger != null) {
                            resultString.append("    trigger: (").append(" time=").append(trigger.getTime())
                                    .append(", crontab=").append(trigger.getCrontab()).append(" )\n");
                        } else {
                            resultString.append("    trigger:\n");
                        }
                        JSONObject extras = descriResult.getExtras();
                        if (extras != null) {
                            resultString.append("    extra: ").append(extras.toString()).append("\n");
                        } else {
                            resultString.append("    extra:\n");
                        }
                    }

                    // The statistic is written before the listener call, so it is recorded even if
                    // the listener throws.
                    StatUtils.insertBehavior(mContext, "010706", 200, paramString,
                            resultString.toString(), startTime);

                    this.listener.onSuccess(resultList);
                } catch (JSONException e) {
                    StatUtils.insertBehavior(mContext, "010706", -1, paramString, 
                            "server response bad format", startTime);

                    this.listener.onFailure(-1, "server response bad format");
                }
            } else {
                StatUtils.insertBehavior(mContext, "010706", result.getErrorCode(), paramString, 
                        result.getErrorMessage(), startTime);

                this.listener.onFailure(result.getErrorCode(), result.getErrorMessage());
            }

        }

    }

    /**
     * Builds a fresh command for each request, bound to the push endpoint from DomainManager and
     * to the key stored by init. Each task calls this on its worker thread. A null account means
     * setRequesOwner is not called.
     */
    private FrontiaCmd createCmd(IFrontiaAccountImpl account) {
        FrontiaCmd cmd = new FrontiaCmd(DomainManager.get().getPushUrl(), mApiKey);
        if (account != null) {
            cmd.setRequesOwner(account.getRequester());
        }
        return cmd;
    }

    /**
     * Stores the key for later server commands on every call. Only on the first call on this
     * instance does it also start the push service: sdkStartWork first, then startWork with mode 0
     * and the given key, after which mIsFirst is cleared.
     */
    public void init(String secretKey) {
        mApiKey = secretKey;
        if (mIsFirst) {
            PushManager.sdkStartWork(mContext, "YOUR_PUSH_API_KEY", 1);
            PushManager.startWork(mContext, 0, secretKey);
            mIsFirst = false;
        }
    }

    /**
     * The location switches run without a network check. Both directions log the same behavior
     * code, with empty parameter and result text.
     */
    public void disableLbs() {
        PushManager.disableLbs(mContext);

        StatUtils.insertBehavior(mContext, "010711", 0, "", "", 
                System.currentTimeMillis());
    }

    public void enableLbs() {
        PushManager.enableLbs(mContext);

        StatUtils.insertBehavior(mContext, "010711", 0, "", "", 
                System.currentTimeMillis());
    }

    /**
     * The tags go to PushManager only when the network is available; otherwise the call does
     * nothing, with no statistic and no callback. The method returns nothing, so the caller cannot
     * learn here whether the change took effect.
     */
    public void setTags(List<String> tags) {
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            PushManager.setTags(mContext, tags);

            StatUtils.insertBehavior(mContext, "010703", 0, "", "", 
                    System.currentTimeMillis());
        }
    }

    public void deleteTags(List<String> tags) {
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            PushManager.delTags(mContext, tags);

            StatUtils.insertBehavior(mContext, "010704", 0, "", "", 
                    System.currentTimeMillis());
        }
    }

    /**
     * Asks PushManager for the tag list, but only when the network is available; this method
     * returns no result.
     */
    public void listTags() {
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            PushManager.listTags(mContext);

            StatUtils.insertBehavior(mContext, "010710", 0, "", "", 
                    System.currentTimeMillis());
        }
    }

    /**
     * Starts work with mode 0 and the key stored by init, so init should run first for that key to
     * be set.
     */
    public void start() {
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            PushManager.startWork(mContext, 0, mApiKey);
            StatUtils.insertBehavior(mContext, "010701", 0, 
                    "", "", System.currentTimeMillis());
        }
    }

    /**
     * Starts work with mode 1 and the given key instead of the stored one, and records that key as
     * the statistic parameter. mApiKey is left unchanged.
     */
    public void start(String apiKey) {
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            PushManager.startWork(mContext, 1, apiKey);
            StatUtils.insertBehavior(mContext, "010701", 0, 
                    apiKey, "", System.currentTimeMillis());
        }
    }

    /**
     * Turns push service intents into Messages for the caller's handler; a null intent and other
     * actions are ignored. For the two handled actions the handler must be non-null, since
     * sendMessage is called on it.
     */
    public void dealPushReceiver(Intent intent, Handler handler) {
        if (intent != null) {
            String action = intent.getAction();

            // A text message broadcast carries its payload under message_string. The resulting
            // bundle holds resultType plus the text under CONTENT.
            if ("com.baidu.android.pushservice.action.MESSAGE".equals(action)) {
                Bundle bundle = intent.getExtras();
                String message = bundle.getString("message_string");
                // Special messages trigger a plugin update check instead of being delivered
                if (ACTION_UPGRADE_NOW.equalsIgnoreCase(message)) {
                    // startPluginUpdateCheck receives 1, 0 or 3 for the now, force and immediately
                    // strings respectively, and nothing is sent to the handler.
                    FrontiaImpl.get().startPluginUpdateCheck(1);
                } else if (ACTION_UPGRADE_FORCE.equalsIgnoreCase(message)) {
                    FrontiaImpl.get().startPluginUpdateCheck(0);
                } else if (ACTION_UPGRADE_IMMEDIATELY.equalsIgnoreCase(message)) {
                    FrontiaImpl.get().startPluginUpdateCheck(3);
                } else {
                    Bundle data = new Bundle();
                    data.putInt("resultType", MESSAGE);
                    data.putString(CONTENT, message);
                    // Only the data bundle is set on a new Message, so what, arg1 and arg2 stay 0
                    // and the receiver has to read the bundle.
                    Message msg = new Message();
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            } else if ("com.baidu.android.pushservice.action.notification.CLICK".equals(action)) {
                // A notification click passes title, description and the custom content string
                // under TITLE, DESCRIPTION and CUSTOM. resultType is set the same way as in the
                // message branch.
                String title = intent.getStringExtra("notification_title");
                String description = intent.getStringExtra("notification_content");

                String customContentString = intent.getStringExtra("extra_extra_custom_content");

                Bundle data = new Bundle();
                data.putInt("resultType", MESSAGE);
                data.putString(TITLE, title);
                data.putString(DESCRIPTION, description);
                data.putString(CUSTOM, customContentString);

                Message msg = new Message();
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Immediate push with no user or tag target: push_type 3, trigger time set to now in seconds,
     * and no crontab. A null listener makes the whole call a no-op. Otherwise a null body or an
     * unavailable network fails at once through the listener with code -1.
     */
    public void pushMessage(MessageContentImpl msg, PushMessageListenerImpl listener) {
        if (listener != null) {
            if (msg == null) {
                listener.onFailure(-1, "Message body is null.");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {
                try {
                    // toJSON builds the params object that PushMessageTask sends. A JSONException
                    // here is reported to the listener with its message, and no task is started.
                    JSONObject content = msg.toJSON();
                    content.put("push_type", 3);

                    PushMessageTask pm = new PushMessageTask(FrontiaImpl.get().getCurrentAccount(), content,
                            currentTimeSeconds(), null, listener);
                    pm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Works like the immediate form, but a non-null trigger supplies time and crontab as they are,
     * so a trigger with a null time sends no time field. A null trigger falls back to now.
     */
    public void pushMessage(TriggerImpl trigger, MessageContentImpl msg, PushMessageListenerImpl listener) {
        if (listener != null) {
            if (msg == null) {
                listener.onFailure(-1, "Message body is null");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {

                JSONObject content;
                try {
                    content = msg.toJSON();
                    content.put("push_type", 3);

                    PushMessageTask pm;
                    IFrontiaAccountImpl account = FrontiaImpl.get().getCurrentAccount();
                    if (trigger == null) {
                        pm = new PushMessageTask(account, content, currentTimeSeconds(), null, listener);
                    } else {
                        pm = new PushMessageTask(account, content, trigger.getTime(), trigger.getCrontab(),
                                listener);
                    }
                    pm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Pushes to one user and channel. Both ids must be non-blank, the uid at most 256 chars and
     * the channel id at most 128; otherwise the listener gets -1 and nothing is sent. push_type 1
     * goes with user_id, and the message is scheduled for now.
     */
    public void pushMessage(String uid, String channelId, MessageContentImpl msg, PushMessageListenerImpl listener) {
        if (listener != null) {
            if (uid == null || uid.trim().length() == 0) {
                listener.onFailure(-1, "uid is null or empty.");
                return;
            }
            if (uid.length() > 256) {
                listener.onFailure(-1, "uid is longer than 256 bytes.");
                return;
            }

            if (channelId == null || channelId.trim().length() == 0) {
                listener.onFailure(-1, "channelId is null or empty.");
                return;
            }
            if (channelId.length() > 128) {
                listener.onFailure(-1, "channelId is longer than 128 bytes.");
                return;
            }

            if (msg == null) {
                listener.onFailure(-1, "Message body is null.");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {

                try {
                    JSONObject content = msg.toJSON();
                    content.put("push_type", 1);
                    content.put("user_id", uid);
                    if (channelId != null) {
                        content.put("channel_id", channelId);
                    }

                    PushMessageTask pm = new PushMessageTask(FrontiaImpl.get().getCurrentAccount(), content,
                            currentTimeSeconds(), null, listener);
                    pm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Scheduled user push. Unlike the immediate form, the channel id is optional: null leaves it
     * out, a blank value passes validation and is still sent as channel_id, and only a non-blank
     * one is length-checked.
     */
    public void pushMessage(String uid, String channelId, TriggerImpl trigger, MessageContentImpl msg,
            PushMessageListenerImpl listener) {
        if (listener != null) {
            if (uid == null || uid.trim().length() == 0) {
                listener.onFailure(-1, "uid is null or empty.");
                return;
            }
            if (uid.length() > 256) {
                listener.onFailure(-1, "uid is longer than 256 bytes.");
                return;
            }

            if (channelId != null && channelId.trim().length() != 0) {

                if (channelId.length() > 128) {
                    listener.onFailure(-1, "channelId is longer than 128 bytes.");
                    return;
                }
            }
            if (msg == null) {
                listener.onFailure(-1, "Message body is null.");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {

                try {
                    JSONObject content = msg.toJSON();
                    content.put("push_type", 1);
                    content.put("user_id", uid);
                    if (channelId != null) {
                        content.put("channel_id", channelId);
                    }

                    PushMessageTask pm;
                    IFrontiaAccountImpl account = FrontiaImpl.get().getCurrentAccount();
                    if (trigger == null) {
                        pm = new PushMessageTask(account, content, currentTimeSeconds(), null, listener);
                    } else {
                        pm = new PushMessageTask(account, content, trigger.getTime(), trigger.getCrontab(),
                                listener);
                    }
                    pm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Immediate push to a tag: push_type 2 with the tag string. A blank tag fails with -1.
     */
    public void pushMessage(String tag, MessageContentImpl msg, PushMessageListenerImpl listener) {
        if (listener != null) {
            if (tag == null || tag.trim().length() == 0) {
                listener.onFailure(-1, "tag is null or empty.");
                return;
            }
            if (msg == null) {
                listener.onFailure(-1, "Message body is null.");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {
                try {
                    JSONObject content = msg.toJSON();
                    content.put("push_type", 2);
                    content.put("tag", tag);

                    PushMessageTask pm = new PushMessageTask(FrontiaImpl.get().getCurrentAccount(), content,
                            currentTimeSeconds(), null, listener);
                    pm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Tag push with an optional trigger. The tag and body checks, and the fallback to now when the
     * trigger is null, match the other forms.
     */
    public void pushMessage(String tag, TriggerImpl trigger, MessageContentImpl msg, PushMessageListenerImpl listener) {
        if (listener != null) {
            if (tag == null || tag.trim().length() == 0) {
                listener.onFailure(-1, "tag is null or empty.");
                return;
            }
            if (msg == null) {
                listener.onFailure(-1, "Message body is null.");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {
                try {
                    JSONObject content = msg.toJSON();
                    content.put("push_type", 2);
                    content.put("tag", tag);

                    PushMessageTask pm;
                    IFrontiaAccountImpl account = FrontiaImpl.get().getCurrentAccount();
                    if (trigger == null) {
                        pm = new PushMessageTask(account, content, currentTimeSeconds(), null, listener);
                    } else {
                        pm = new PushMessageTask(account, content, trigger.getTime(), trigger.getCrontab(),
                                listener);
                    }
                    pm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Only a null id is rejected; a blank id is sent to the server as it is.
     */
    public void describeMessage(String timerId, DescribeMessageListenerImpl listener) {
        if (listener != null) {
            if (timerId == null) {
                listener.onFailure(-1, "id is null");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {
                DescribeMessageTask dm = new DescribeMessageTask(FrontiaImpl.get().getCurrentAccount(),
                        timerId, listener);
                dm.execute();
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Uses the same checks as describeMessage. On success, the listener's onSuccess takes no
     * arguments.
     */
    public void removeMessage(String timerId, CommonMessageListenerImpl listener) {
        if (listener != null) {
            if (timerId == null) {
                listener.onFailure(-1, "id is null.");
                return;
            }
            if (NetworkCheck.isNetworkAvailable(mContext)) {
                RemoveMessageTask rm = new RemoveMessageTask(FrontiaImpl.get().getCurrentAccount(), timerId,
                        listener);
                rm.execute();
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Changes an existing message to target one user. The timer id and uid must be non-blank and
     * the uid at most 256 chars, and a non-blank channel id must be at most 128. The new params
     * use push_type 1 and go to ModifyMessageTask, which sends only the trigger's crontab.
     */
    public void replaceMessage(String timerId, String uid, String cid, TriggerImpl trigger, MessageContentImpl msg,
            CommonMessageListenerImpl listener) {
        if (listener != null) {
            if (timerId == null || timerId.trim().length() == 0) {
                listener.onFailure(-1, "id is null or empty");
                return;
            }
            if (uid == null || uid.trim().length() == 0) {
                listener.onFailure(-1, "uid is null or empty");
                return;
            }
            if (uid.length() > 256) {
                listener.onFailure(-1, "uid is longer than 256 bytes.");
                return;
            }

            if (cid != null && cid.trim().length() != 0) { // channel maybe is null
                if (cid.length() > 128) {
                    listener.onFailure(-1, "channelId is longer than 128 bytes.");
                    return;
                }
            }

            if (msg == null) {
                listener.onFailure(-1, "Message body is null");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {
                JSONObject content;
                try {
                    content = msg.toJSON();
                    content.put("push_type", 1);
                    content.put("user_id", uid);
                    // A non-null cid is sent even when blank, because the blank case only skips
                    // the length check.
                    if (cid != null) {
                        content.put("channel_id", cid);
                    }
                    ModifyMessageTask mm = new ModifyMessageTask(FrontiaImpl.get().getCurrentAccount(), timerId,
                            trigger, content, listener);
                    mm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Changes a message to target a tag: push_type 2 with the tag. Both the timer id and the tag
     * must be non-blank.
     */
    public void replaceMessage(String timerId, String tag, TriggerImpl trigger, MessageContentImpl msg,
            CommonMessageListenerImpl listener) {
        if (listener != null) {
            if (timerId == null || timerId.trim().length() == 0) {
                listener.onFailure(-1, "id is null or empty");
                return;
            }
            if (tag == null || tag.trim().length() == 0) {
                listener.onFailure(-1, "tag is null or empty");
                return;
            }
            if (msg == null) {
                listener.onFailure(-1, "Message body is null");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {
                JSONObject content;
                try {
                    content = msg.toJSON();
                    content.put("push_type", 2);
                    content.put("tag", tag);
                    ModifyMessageTask mm = new ModifyMessageTask(FrontiaImpl.get().getCurrentAccount(), timerId,
                            trigger, content, listener);
                    mm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Changes a message to have no user or tag target, with push_type 3 as in the untargeted
     * pushMessage forms.
     */
    public void replaceMessage(String timerId, TriggerImpl trigger, MessageContentImpl msg,
            CommonMessageListenerImpl listener) {
        if (listener != null) {
            if (timerId == null || timerId.trim().length() == 0) {
                listener.onFailure(-1, "id is null or empty.");
                return;
            }
            if (msg == null) {
                listener.onFailure(-1, "Message body is null.");
                return;
            }

            if (NetworkCheck.isNetworkAvailable(mContext)) {
                JSONObject content;
                try {
                    content = msg.toJSON();
                    content.put("push_type", 3);

                    ModifyMessageTask mm = new ModifyMessageTask(FrontiaImpl.get().getCurrentAccount(), timerId,
                            trigger, content, listener);
                    mm.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, e.getMessage());
                }
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

    /**
     * Lists the push messages matching the given query.
     */
    public void listMessage(JSONObject params, ListMessageListenerImpl listener) {
        // params may be null and is then left out of the request. Apart from the listener and
        // network checks, nothing is validated.
        if (listener != null) {
            if (NetworkCheck.isNetworkAvailable(mContext)) {
                ListMessageTask lm = new ListMessageTask(FrontiaImpl.get().getCurrentAccount(), params, listener);
                lm.execute();
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }

}
