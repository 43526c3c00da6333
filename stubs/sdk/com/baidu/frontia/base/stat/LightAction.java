/*
 * Replacement (stubs/sdk) for the SDK's light-app event records, written from their callers: one
 * class per event table. Each keeps its values, under the table's column names, in the JSON object
 * that StatisticsInfoManager uploads.
 */
package com.baidu.frontia.base.stat;

import org.json.JSONException;
import org.json.JSONObject;

public class LightAction {

    private final JSONObject json = new JSONObject();

    void put(String column, Object value) {
        try {
            json.put(column, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJSON() {
        return json;
    }

    public void setTimestamp(long timestamp) {
        put("timestamp", timestamp);
    }

    public static class BDAppAction extends LightAction {
        public void setActionType(int actionType) {
            put("actiontype", actionType);
        }
    }

    public static class CrashInfo extends LightAction {
        public void setErrorStack(String errorStack) {
            put("error_stack", errorStack);
        }

        public void setNetwork(String network) {
            put("network", network);
        }

        public void setMessage(String message) {
            put("message", message);
        }
    }

    public static class LightTime extends LightAction {
        public void setNetwork(String network) {
            put("network", network);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setFirstByteTime(int firstByteTime) {
            put("time_to_first_byte", firstByteTime);
        }

        public void setFirstScreenTime(int firstScreenTime) {
            put("time_to_first_screen", firstScreenTime);
        }

        public void setPageLoadedTime(int pageLoadedTime) {
            put("time_to_page_loaded", pageLoadedTime);
        }
    }

    public static class MessageAction extends LightAction {
        public void setActionType(int actionType) {
            put("actiontype", actionType);
        }

        public void setAppid(String appid) {
            put("appid", appid);
        }

        public void setMessageId(String messageId) {
            put("message_id", messageId);
        }
    }

    public static class PluginAction extends LightAction {
        public void setActionType(int actionType) {
            put("actiontype", actionType);
        }

        public void setPluginName(String pluginName) {
            put("plugin_name", pluginName);
        }

        public void setPluginVersion(String pluginVersion) {
            put("plugin_version", pluginVersion);
        }

        public void setPluginUserId(String pluginUserId) {
            put("plugin_userid", pluginUserId);
        }

        public void setNetwork(String network) {
            put("network", network);
        }

        public void setRequestParam(String requestParam) {
            put("request_param", requestParam);
        }

        public void setResponseParam(String responseParam) {
            put("response_param", responseParam);
        }

        public void setActionName(String actionName) {
            put("actionname", actionName);
        }

        public void setExtend1(String extend1) {
            put("extend1", extend1);
        }

        public void setExtend2(String extend2) {
            put("extend2", extend2);
        }

        public void setExtend3(String extend3) {
            put("extend3", extend3);
        }

        public void setAppAppid(String appAppid) {
            put("app_appid", appAppid);
        }
    }

    public static class RuntimeTime extends LightAction {
        public void setNetwork(String network) {
            put("network", network);
        }

        public void setTime(long time) {
            put("time", time);
        }

        public void setType(String type) {
            put("type", type);
        }

        public void setInterfaceName(String interfaceName) {
            put("interface", interfaceName);
        }
    }

    public static class SettingAction extends LightAction {
        public void setActionType(int actionType) {
            put("actiontype", actionType);
        }
    }

    public static class SlaveAppAction extends LightAction {
        public void setAppid(String appid) {
            put("appid", appid);
        }

        public void setAppName(String appName) {
            put("app_name", appName);
        }

        public void setAppDuration(long appDuration) {
            put("app_duration", appDuration);
        }

        public void setActionType(int actionType) {
            put("actiontype", actionType);
        }
    }

    public static class SubscribeAction extends LightAction {
        public void setAppName(String appName) {
            put("appname", appName);
        }

        public void setAppid(String appid) {
            put("appid", appid);
        }

        public void setActionType(int actionType) {
            put("actiontype", actionType);
        }
    }

    public static class ToolBarAction extends LightAction {
        public void setActionType(int actionType) {
            put("actiontype", actionType);
        }
    }
}
