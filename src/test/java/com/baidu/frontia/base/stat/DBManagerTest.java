/*
 * Tests how DBManager stores usage statistics in the app's own database and reads them back. Some
 * tests write rows directly through DBManager's insert methods. Others produce rows indirectly,
 * through FrontiaPushImpl.enableLbs, FrontiaImpl.start or the plugin update check. Tests that send
 * data first obtain the server from AppRun.server(), then poll its "stats" rows and the local row
 * count with AppRun.waitUntil until the upload has finished.
 */
package com.baidu.frontia.base.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.almeren.cartracing.AppRun;

import com.baidu.frontia.base.impl.FrontiaImpl;
import com.baidu.frontia.module.push.FrontiaPushImpl;

import cartracing.server.ReplacementServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the replacement server's TLS runs on the JDK's own providers
public class DBManagerTest {

    /**
     * The trailing 123 milliseconds would be lost if a value were cut to whole seconds, so the
     * equality checks below prove that milliseconds are kept.
     */
    private static final long TIMESTAMP = 1700000000123L;

    private Context context;

    @Before
    public void setUp() {
        // External storage must appear mounted, or the check that nothing is written there would
        // pass trivially.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void apiCallIsStoredAndReadBackUnderTheAppKey() {
        FrontiaImpl.get().setAppKey("host-ak");
        // The expected row is produced by enableLbs, not by a direct insert, which checks that the
        // push API records its own call under the app key set just before.
        new FrontiaPushImpl(context).enableLbs();

        List<ApiBehavior> rows = DBManager.getApiBehaviorInfoByAk(context, "host-ak");
        assertEquals(1, rows.size());
        assertEquals("010711", rows.get(0).actionName);
        assertEquals("host-ak", rows.get(0).ak);
        assertEquals(1, DBManager.getInfoCounts(context));
    }

    @Test
    public void statisticsAreKeptInTheAppsOwnStorage() {
        DBManager.insertCrashInfoActionSync(context, "host", TIMESTAMP, "wifi", "stack", "message");

        assertEquals(1, DBManager.getCrashInfo(context, "host").size());
        // Apart from the row being stored, no "baidu" directory may appear on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "baidu").exists());
    }

    @Test
    public void lightAppEventsKeepDurationAndMillisecondTimestamp() throws Exception {
        // The 5000 passed here is expected back unchanged as app_duration, and TIMESTAMP as
        // timestamp.
        DBManager.insertSlaveAction(context, "host", "app", "name", 5000L, TIMESTAMP, 1);
        DBManager.insertSubscribeAction(context, "host", "name", "app", TIMESTAMP, 1);

        JSONObject slave = DBManager.getSlaveAction(context, "host").get(0).toJSON();
        assertEquals(5000L, slave.getLong("app_duration"));
        assertEquals(TIMESTAMP, slave.getLong("timestamp"));
        assertEquals(TIMESTAMP, DBManager.getSubscribeAction(context, "host").get(0).toJSON().getLong("timestamp"));
    }

    @Test
    public void pluginSuccessIsStoredInItsColumnsByBothForms() throws Exception {
        // The two overloads take their strings in different orders: the second puts "pid" before
        // the action name and has an extra "extend" value. The assertions below check that each
        // string lands in the column its meaning calls for, with "extend" in extend1 and "pid" in
        // extend2.
        DBManager.insertPluginActionInSuccess(context, "host", "plugin", "1.0", "user", "open", "request", TIMESTAMP,
                "response");
        DBManager.insertPluginActionInSuccess(context, "host", "plugin", "1.0", "user", "pid", "open", "extend",
                TIMESTAMP, "request");

        List<LightAction.PluginAction> rows = DBManager.getPluginAction(context, "host");
        assertEquals(2, rows.size());
        JSONObject first = rows.get(0).toJSON();
        assertEquals("user", first.getString("plugin_userid"));
        assertEquals("open", first.getString("actionname"));
        assertEquals("request", first.getString("request_param"));
        assertEquals("response", first.getString("response_param"));
        assertEquals(TIMESTAMP, first.getLong("timestamp"));
        JSONObject second = rows.get(1).toJSON();
        assertEquals("user", second.getString("plugin_userid"));
        assertEquals("open", second.getString("actionname"));
        assertEquals("request", second.getString("request_param"));
        assertEquals("extend", second.getString("extend1"));
        assertEquals("pid", second.getString("extend2"));
    }

    @Test
    public void startedAgainTheAppKeepsItsLightappFlag() {
        FrontiaImpl frontia = FrontiaImpl.get();
        frontia.setAppContext(context);
        frontia.setAppKey("host-ak");
        // start runs twice, and the lightapp flag must still be 1 afterwards, so a second start
        // may not reset the stored app row.
        frontia.start();
        frontia.start();

        assertEquals(1, DBManager.getAppInfo(context).get(0).getLightapp());
    }

    @Test
    public void startSendsTheStoredStatisticsAndClearsThem() {
        ReplacementServer server = AppRun.server();
        FrontiaImpl frontia = FrontiaImpl.get();
        frontia.setAppContext(context);
        frontia.setAppKey("host-ak");
        frontia.setCheckForUpdatesEnabled(false);
        new FrontiaPushImpl(context).enableLbs();
        frontia.start();
        // Advancing the main looper's clock by ten seconds runs any work that start posted with a
        // delay, such as the first upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The wait needs both conditions: a report on the server, and the local rows deleted once
        // it was accepted.
        AppRun.waitUntil(() -> !server.rows("stats").isEmpty() && DBManager.getInfoCounts(context) == 0);
        assertEquals("host-ak", server.rows("stats").get(0).get("ak"));
        assertTrue(server.rows("stats").get(0).get("report").contains("010711"));
        assertEquals(0, DBManager.getInfoCounts(context));

        // Reports already received are skipped, so the count below covers only the burst.
        int sent = server.rows("stats").size();
        FrontiaPushImpl push = new FrontiaPushImpl(context);
        for (int i = 0; i < 30; i++) // a burst: most are recorded while an earlier one is sent
            push.enableLbs();
        AppRun.waitUntil(() -> DBManager.getInfoCounts(context) == 0);
        List<Map<String, String>> stats = server.rows("stats");
        int received = 0;
        for (Map<String, String> report : stats.subList(sent, stats.size()))
            received += report.get("report").split("010711", -1).length - 1;
        assertEquals(30, received); // each event once: none lost, none sent twice
    }

    @Test
    public void updateCheckFindsNoPluginAndRecordsIt() {
        AppRun.server();
        FrontiaImpl.get().setAppContext(context);
        FrontiaImpl.get().setAppKey("host-ak");
        // No plugin is offered for this app key, and the check is expected to record that outcome
        // as an API behaviour row with action 200000 and error code 1002.
        FrontiaImpl.get().startPluginUpdateCheck(0);

        AppRun.waitUntil(() -> !DBManager.getApiBehaviorInfoByAk(context, "host-ak").isEmpty());
        ApiBehavior update = DBManager.getApiBehaviorInfoByAk(context, "host-ak").get(0);
        assertEquals("200000", update.actionName);
        assertEquals(1002, update.errorCode);
    }
}
