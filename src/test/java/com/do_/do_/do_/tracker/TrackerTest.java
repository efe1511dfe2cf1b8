/*
 * Sends report rows through Tracker, set up as SdkInitializer sets it up, to a StandInServer
 * started once for the class, and checks the rows the server decodes. Urgent rows are posted to
 * /c/v2/ at once, while batched or cached rows go to /bulk/v2/. Tracker and ReportManager keep
 * process-wide state, so before each test initLikeSdkInitializer clears the manager's handler and
 * sets the upload switches again, and each test looks only for a value it alone sends. find
 * matches the path, the table and one column, and returns null until a match arrives so it can be
 * polled with await.
 */
package com.do_.do_.do_.tracker;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.report.GameExitReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.report.TokenErrorReport;
import com.do_.do_.do_.do_.device.DeviceInfo;
import com.do_.do_.do_.do_.report.ReportManager;
import com.do_.do_.do_.do_.upload.ReportUploader;
import com.do_.do_.do_.do_.utils.InfocLog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import server.StandInServer;
import server.StandInServer.Row;

import static com.cmcm.cmgame.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reports go through Tracker, started as SdkInitializer starts it, to the stand-in receiver.
 * Tracker's state is process-wide, so each test looks only for its own rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private static final String ERROR_TABLE = "gamemoneysdk_business_h5game_errmsg";
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which server.port() then hands to Tracker.
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initLikeSdkInitializer() {
        app = RuntimeEnvironment.getApplication();
        // Every test has a new Application: let init register the receivers on this one.
        ReportManager.getInstance().handler = null;
        Tracker.setDebugMode(false);
        Tracker.setServerUrl("http://127.0.0.1:" + server.port());
        // A fresh stream of the kfmt raw resource for each test, since each test has its own
        // Application.
        Tracker.setDatFileInputStream(app.getResources().openRawResource(R.raw.kfmt));
        Tracker.setLogEnabled(false);
        // The columns SdkInitializer.buildDeviceValues puts.
        ContentValues device = new ContentValues();
        // String columns get empty values and number columns 0; only uptime has a set value.
        for (String key : new String[] {"xaid", "cn", "brand", "model", "rom", "rom_ver", "iid", "cube_ver", "imei", "mac"}) {
            device.put(key, "");
        }
        for (String key : new String[] {"ver", "mcc", "mnc", "api_level", "accountid"}) {
            device.put(key, 0);
        }
        device.put("uptime", 1000);
        Tracker.init(app, "gamemoneysdk_public", device, 394, new DeviceInfo(app));
    }

    @Test
    public void urgentRowIsPostedAtOnce() throws Exception {
        ContentValues row = new ContentValues();
        row.put("step", 4);
        row.put("errtype", 1);
        row.put("msg", "urgent");
        Tracker.report("gamemoneysdk_token_error", row, true);
        Row got = await(() -> find("/c/v2/", "gamemoneysdk_token_error", "msg", "urgent"));
        // Numbers come back as Long, whatever width the table gives the column.
        assertEquals(4L, got.values.get("step"));
    }

    @Test
    public void missingNumberColumnsKeepTheirWidthSoLaterColumnsReadRight() throws Exception {
        ContentValues noStep = new ContentValues(); // step is a byte column
        noStep.put("errtype", 1);
        noStep.put("msg", "no step");
        Tracker.report("gamemoneysdk_token_error", noStep, true);
        ContentValues noCode = new ContentValues(); // err_code is an int column
        noCode.put("url", "no code");
        noCode.put("err_msg", "after it");
        noCode.put("network", "wifi");
        noCode.put("uptime2", 5);
        Tracker.report(ERROR_TABLE, noCode, true);
        Row step = await(() -> find("/c/v2/", "gamemoneysdk_token_error", "msg", "no step"));
        // step reads as 0 and errtype still as 1: had the missing byte column been skipped,
        // errtype would be read from the wrong offset.
        assertEquals(0L, step.values.get("step"));
        assertEquals(1L, step.values.get("errtype"));
        Row code = await(() -> find("/c/v2/", ERROR_TABLE, "url", "no code"));
        // Likewise the missing int err_code still takes its width, so the columns after it decode
        // to the values sent.
        assertEquals("after it", code.values.get("err_msg"));
        assertEquals(5L, code.values.get("uptime2"));
    }

    @Test
    public void rowThatThrowsInDebugModeLeavesLaterRowsFlowing() throws Exception {
        Tracker.setLogEnabled(true);
        Tracker.setDebugMode(true);
        try {
            ContentValues bad = new ContentValues(); // no step: with both switches on this throws
            bad.put("errtype", 1);
            bad.put("msg", "bad");
            // The bad row's exception must not stop the report path, which the good row sent right
            // after it shows.
            Tracker.report("gamemoneysdk_token_error", bad, true);
            ContentValues good = new ContentValues();
            good.put("step", 5);
            good.put("errtype", 1);
            good.put("msg", "after bad");
            Tracker.report("gamemoneysdk_token_error", good, true);
            assertEquals(5L, await(() -> find("/c/v2/", "gamemoneysdk_token_error", "msg", "after bad")).values.get("step"));
        } finally {
            // Reset in finally so that later tests always run with both switches off.
            Tracker.setDebugMode(false);
            Tracker.setLogEnabled(false);
        }
    }

    @Test
    public void urgentRowWithNoServerAddressIsCached() throws Exception {
        // The uploader reads the address once, when it is made: drop it so it is made without one.
        Field uploader = ReportUploader.class.getDeclaredField("instance");
        uploader.setAccessible(true);
        // Clears the static instance, so the next report makes a new uploader that reads the
        // now-null address.
        uploader.set(null, null);
        Tracker.setServerUrl(null);
        final File urgent = new File(app.getFilesDir(), "infoc_sdk_s/urgent");
        try {
            ContentValues row = new ContentValues();
            row.put("step", 6);
            row.put("errtype", 1);
            row.put("msg", "no server");
            Tracker.report("gamemoneysdk_token_error", row, true);
            // A file appearing under infoc_sdk_s/urgent shows the row was cached instead of
            // posted.
            await(() -> urgent.list().length > 0 ? true : null);
        } finally {
            uploader.set(null, null); // the next test's uploader takes the stand-in's address
        }
    }

    @Test
    public void loggedExceptionKeepsWhereItWasThrown() {
        Tracker.setLogEnabled(true);
        try {
            Integer.parseInt("x");
        } catch (NumberFormatException e) {
            InfocLog.logException(e);
        } finally {
            Tracker.setLogEnabled(false);
        }
        // The logged trace must name Integer.parseInt, the frame that threw, and not only
        // logException's own frame.
        assertTrue(ShadowLog.getLogsForTag("infoc_log").stream().anyMatch(log -> log.msg.contains("Integer.parseInt(")));
    }

    @Test
    public void reportClassRowCarriesItsTableColumns() throws Exception {
        new H5ErrorReport().markImmediate().setNetwork().setUrl("游戏激励视频")
                .setErrorCode(40029).setErrorMessage("no ad").report();
        Row got = await(() -> find("/c/v2/", ERROR_TABLE, "err_code", 40029L));
        assertEquals("游戏激励视频", got.values.get("url"));
        assertEquals("no ad", got.values.get("err_msg"));
        assertEquals("mobile", got.values.get("network")); // Robolectric's network is a mobile one
        // uptime2 is filled in by the report itself and is always positive.
        assertTrue((Long) got.values.get("uptime2") > 0);
    }

    @Test
    public void batchedRowsOfTwoReportClassesGoOutInOneGzipPost() throws Exception {
        // A batch upload starts once 50 batched rows have gathered, so 51 rows include one.
        for (int i = 0; i < 51; i++) {
            // Even indexes give 26 exit rows and odd ones 25 token-error rows, so both tables are
            // in the batch.
            if (i % 2 == 0) {
                new GameExitReport().reportExit((byte) 3, (byte) 1, "game" + i);
            } else {
                new TokenErrorReport().reportTokenError(2, 1, "batched");
            }
        }
        Row exit = await(() -> {
            for (Row a : server.rows) {
                for (Row b : server.rows) {
                    // The same request object means both rows were decoded from one POST, so the
                    // two report classes shared one bulk upload.
                    if (a.request == b.request && a.path.equals("/bulk/v2/") && "gamemoneysdk_game_exit".equals(a.table)
                            && "batched".equals(b.values.get("msg"))) {
                        return a;
                    }
                }
            }
            return null;
        });
        assertEquals(3L, exit.values.get("action"));
        assertTrue(((String) exit.values.get("gamename")).startsWith("game"));
    }

    @Test
    public void failedUploadStaysCachedAndGoesOutAfterConnectivityBroadcast() throws Exception {
        final File urgent = new File(app.getFilesDir(), "infoc_sdk_s/urgent");
        // Posts fail while this is set, so the urgent row stays in the cache.
        server.failing = true;
        try {
            new H5ErrorReport().markImmediate().setNetwork().setUrl("cached").report();
            // A cache file is created empty, then written: the upload below must find its bytes.
            await(() -> {
                File[] cached = urgent.listFiles();
                return cached != null && cached.length > 0 && Arrays.stream(cached).allMatch(f -> f.length() > 0) ? true : null;
            });
        } finally {
            server.failing = false;
        }
        // The connectivity broadcast is what starts the auto poster.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The auto poster checks the cache 20 s after the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNotNull(await(() -> find("/bulk/v2/", ERROR_TABLE, "url", "cached")));
        // Once the bulk upload succeeds, the cache file is removed.
        await(() -> urgent.list().length == 0 ? true : null);
    }

    private static Row find(String path, String table, String column, Object value) {
        for (Row row : server.rows) {
            if (row.path.equals(path) && table.equals(row.table) && value.equals(row.values.get(column))) {
                return row;
            }
        }
        return null;
    }

}
