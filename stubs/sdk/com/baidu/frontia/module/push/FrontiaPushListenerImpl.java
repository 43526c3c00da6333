/*
 * Replacement (stubs/sdk) for the SDK's push listener types, written from their callers: the
 * callbacks of the push requests and the timer they describe.
 */
package com.baidu.frontia.module.push;

import com.baidu.frontia.module.push.FrontiaPushUtilImpl.MessageContentImpl;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl.TriggerImpl;

import java.util.List;

import org.json.JSONObject;

public class FrontiaPushListenerImpl {

    public interface PushMessageListenerImpl {
        void onSuccess(String timerId);

        void onFailure(int errorCode, String errorMessage);
    }

    public interface DescribeMessageListenerImpl {
        void onSuccess(DescribeMessageResult result);

        void onFailure(int errorCode, String errorMessage);
    }

    public interface CommonMessageListenerImpl {
        void onSuccess();

        void onFailure(int errorCode, String errorMessage);
    }

    public interface ListMessageListenerImpl {
        void onSuccess(List<DescribeMessageResult> results);

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * One timer as the push service describes it. The tag is taken but not kept: nothing reads it.
     */
    public static class DescribeMessageResult {

        private String id;

        private String userId;

        private String channelId;

        private TriggerImpl trigger;

        private MessageContentImpl message;

        private JSONObject extras;

        public DescribeMessageResult(String id, String userId, String channelId, String tag, TriggerImpl trigger,
                MessageContentImpl message, JSONObject extras) {
            this.id = id;
            this.userId = userId;
            this.channelId = channelId;
            this.trigger = trigger;
            this.message = message;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getChannelId() {
            return channelId;
        }

        public TriggerImpl getTrigger() {
            return trigger;
        }

        public MessageContentImpl getMessage() {
            return message;
        }

        public JSONObject getExtras() {
            return extras;
        }
    }
}
