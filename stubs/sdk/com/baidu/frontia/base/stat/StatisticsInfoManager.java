/*
 * Replacement (stubs/sdk) for the SDK's statistics uploader, written from its callers: each trigger
 * sends what the statistics store holds to the statistics service in the background, as one JSON
 * report (below), and deletes the rows that report held once the service has answered 200, so each
 * event is sent once. A trigger while one send runs sends again after it; nothing is sent while
 * the store holds no host app or no event.
 *
 * POST STAT_URL, Content-Type application/json:
 * {"apps":[{"app":{app table columns}, "behavior":[{behavior table columns}, ...],
 *           "<event table name>":[{that table's columns}, ...], ...}, ...]}
 * Every list holds the rows of that host app (app_key, or hostappid in the event tables).
 */
package com.baidu.frontia.base.stat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.frontia.base.httpclient.HttpRequest;

import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsInfoManager {

    private static final String STAT_URL = "https://openapi.baidu.com/frontia/stat";

    private static StatisticsInfoManager instance;

    private final Context context;

    private boolean sending = false;

    private boolean triggered = false;

    private StatisticsInfoManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized StatisticsInfoManager instance(Context context) {
        // one per application: the store is in that application's own files
        if (instance == null || context != null && instance.context != context.getApplicationContext()) {
            instance = new StatisticsInfoManager(context);
        }
        return instance;
    }

    public synchronized void sendStatisticData() {
        triggered = true;
        if (sending) {
            return;
        }
        sending = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Only takeTrigger ends the sending, so a trigger is never left without a sender.
                while (takeTrigger()) {
                    try {
                        send();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "StatisticsInfoManager").start();
    }

    /** Takes the trigger that came since the last send; with none, the sending ends. */
    private synchronized boolean takeTrigger() {
        sending = triggered;
        triggered = false;
        return sending;
    }

    private void send() {
        JSONArray apps = new JSONArray();
        try {
            if (DBManager.getInfoCounts(context) == 0) {
                return;
            }
            for (AppInfo app : DBManager.getAppInfo(context)) {
                apps.put(report(app));
            }
            if (apps.length() == 0) {
                return;
            }
            HttpPost post = new HttpPost(STAT_URL);
            post.setEntity(new StringEntity(new JSONObject().put("apps", apps).toString(),
                    ContentType.APPLICATION_JSON));
            HttpResponse response = HttpRequest.executeHttpRequest(post);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                deleteSent(apps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes, per host app and table, as many rows as the report listed: the first ones, in the
     * order DBManager reads them. Events recorded during the send come after them, so they stay, and
     * their trigger sends them.
     */
    private void deleteSent(JSONArray apps) throws JSONException {
        SQLiteDatabase db = new DBManager.LightAppDbHelper(context).getWritableDatabase();
        try {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                for (Iterator<String> tables = app.keys(); tables.hasNext();) {
                    String table = tables.next();
                    if (!table.equals("app")) {
                        String column = table.equals(DBManager.BEHAVIOR_TABLE_NAME) ? "app_key" : "hostappid";
                        db.delete(table, "rowid in (select rowid from " + table + " where " + column + " = ? limit ?)",
                                new String[] {app.getJSONObject("app").optString("app_key"),
                                        "" + app.getJSONArray(table).length()});
                    }
                }
            }
        } finally {
            db.close();
        }
    }

    private JSONObject report(AppInfo app) throws JSONException {
        String ak = app.getAk();
        JSONObject info = new JSONObject().put("app_package_name", app.getPackageName())
                .put("app_name", app.getAppName()).put("app_cfrom", app.getcFrom())
                .put("app_version", app.getVersionName()).put("app_frontia_varsion", app.getFrontiaVersion())
                .put("app_android_plugin_md5", app.getApp_android_plugin_md5()).put("app_key", ak)
                .put("user_id_rsa", app.getRsaUserId()).put("user_id", app.getUserId())
                .put("lightapp", app.getLightapp()).put("app_runtime_version", app.getRuntimeVersion());
        JSONArray behaviors = new JSONArray();
        for (ApiBehavior b : DBManager.getApiBehaviorInfoByAk(context, ak)) {
            behaviors.put(new JSONObject().put("app_key", b.ak).put("action_name", b.actionName)
                    .put("timestamp", b.timeStamp).put("network_status", b.networkStatus)
                    .put("request_param", b.requestParam).put("response_param", b.responseParam)
                    .put("restimestamp", b.resTimestamp).put("err_code", b.errorCode));
        }
        return new JSONObject().put("app", info).put(DBManager.BEHAVIOR_TABLE_NAME, behaviors)
                .put(DBManager.SLAVE_APP_ACTION, rows(DBManager.getSlaveAction(context, ak)))
                .put(DBManager.SUBSCRIBE_ACTION, rows(DBManager.getSubscribeAction(context, ak)))
                .put(DBManager.PLUGIN_ACTION, rows(DBManager.getPluginAction(context, ak)))
                .put(DBManager.TOOLBAR_ACTION, rows(DBManager.getToolbarAction(context, ak)))
                .put(DBManager.SETTING_ACTION, rows(DBManager.getSettingAction(context, ak)))
                .put(DBManager.BDAPP_ACTION, rows(DBManager.getBDAppAction(context, ak)))
                .put(DBManager.CRASHINFO, rows(DBManager.getCrashInfo(context, ak)))
                .put(DBManager.MESSAGE_ACTION, rows(DBManager.getMessageAction(context, ak)))
                .put(DBManager.RUNTIME_TIME, rows(DBManager.getRuntimeTime(context, ak)))
                .put(DBManager.LIGHT_TIME, rows(DBManager.getLightTime(context, ak)));
    }

    private static JSONArray rows(List<? extends LightAction> actions) {
        JSONArray rows = new JSONArray();
        for (LightAction action : actions) {
            rows.put(action.toJSON());
        }
        return rows;
    }
}
