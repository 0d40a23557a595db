/*
 * Tests the usage and crash sync workers against the local platform server and, in one case, a
 * throwaway HTTP server. Setup seeds one usage_log row and one crash_log row in a fresh database.
 * One test releases a PlaybackManager session and checks that one request reached each endpoint
 * and both tables were emptied. Another points the server property at a refusing path and then at
 * a closed port, runs each worker directly, and expects success while both rows remain. A third
 * has the server add a row mid-request and checks that only that row survives. The tests share the
 * platform, db and the server system property, which the after-method resets.
 */
package com.ralronia.aegis.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;

import app.download.DownloadDatabase;
import platform.VideoPlatformServer;
import player.PlaybackManager;

/** The usage and crash sync workers: started when the shared player is released, they send the rows and clear them. */
@RunWith(RobolectricTestRunner.class)
public class TelemetrySyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private VideoPlatformServer platform;
    private DownloadDatabase db;

    @Before
    public void start() throws Exception {
        platform = VideoPlatformServer.start();
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        DownloadDatabase.instance = null;
        // Clearing this makes the session the test adds the only one registered.
        PlaybackManager.sessionIds.clear();
        db = DownloadDatabase.getInstance(context);
        ContentValues usage = new ContentValues();
        usage.put("class_name", "VdoPlayer");
        usage.put("method_name", "play");
        // With class_name VdoPlayer and method_name play, this count of 3 is expected back under
        // fns as "VdoPlayer.play": 3.
        usage.put("count", 3);
        db.insertRow("usage_log", usage);
        ContentValues crash = new ContentValues();
        crash.put("stacktrace", "java.lang.IllegalStateException: boom");
        crash.put("timestamp", "1700000000000");
        crash.put("crash_data", "{}");
        crash.put("is_handled", 1);
        // is_handled 1 is expected to arrive as the JSON boolean true.
        crash.put("sdk_version", "1.28.10");
        db.insertRow("crash_log", crash);
    }

    @After
    public void restore() {
        // Tests change this property to redirect the workers, so it is set back to the platform
        // server's origin after each test.
        System.setProperty(VideoPlatformServer.PROPERTY, platform.origin());
    }

    @Test
    public void releasingThePlayerSendsTheRowsAndClearsThem() throws Exception {
        // The server's received lists can already hold requests from other tests, so the
        // assertions compare against these counts instead of absolute sizes.
        int usageBefore = platform.received("/api/usage/log/").size();
        int crashBefore = platform.received("/api/crash/log").size();
        PlaybackManager manager = new PlaybackManager(context);
        PlaybackManager.sessionIds.add("view");
        // The assertions follow with no polling, so both sends have completed by the time release
        // returns.
        manager.release(context, "view");

        List<VideoPlatformServer.Received> usage = platform.received("/api/usage/log/");
        assertEquals(usageBefore + 1, usage.size());
        JSONObject body = new JSONObject(usage.get(usage.size() - 1).body);
        assertEquals(3, body.getJSONObject("fns").getInt("VdoPlayer.play"));
        assertEquals(context.getPackageName(), body.getString("package_name"));
        List<VideoPlatformServer.Received> crashes = platform.received("/api/crash/log");
        assertEquals(crashBefore + 1, crashes.size());
        // The crash body is a JSON array of rows, and the stacktrace column is sent under the key
        // stack_trace.
        JSONObject crash = new JSONArray(crashes.get(crashes.size() - 1).body).getJSONObject(0);
        assertEquals("java.lang.IllegalStateException: boom", crash.getString("stack_trace"));
        assertTrue(crash.getBoolean("is_handled"));
        assertEquals(0, rows("usage_log"));
        assertEquals(0, rows("crash_log"));
    }

    @Test
    public void aRefusedOrFailedSendKeepsTheRows() throws Exception {
        // the stand-in refuses posts under /api/license (403); nothing listens on port 1
        for (String server : new String[]{platform.origin() + "/api/license", "http://127.0.0.1:1"}) {
            System.setProperty(VideoPlatformServer.PROPERTY, server);
            // Both failures still report success, so only the unchanged row counts show the send
            // did not go through; the counts stay at 1 across both servers.
            assertEquals(ListenableWorker.Result.success(), run(ApiUsageDataSyncer.class));
            assertEquals(ListenableWorker.Result.success(), run(CrashLogSyncer.class));
            assertEquals(1, rows("usage_log"));
            assertEquals(1, rows("crash_log"));
        }
    }

    @Test
    public void aRowLoggedWhileTheSendIsInFlightIsKept() throws Exception {
        // a server that logs one more row of the table being sent before it answers 200
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            boolean crash = exchange.getRequestURI().getPath().startsWith("/api/crash");
            ContentValues row = new ContentValues();
            row.put(crash ? "stacktrace" : "method_name", "later");
            // The insert runs while the worker is still waiting for the response, so the new row
            // lands after the rows it read and sent.
            db.insertRow(crash ? "crash_log" : "usage_log", row);
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty(VideoPlatformServer.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
            run(ApiUsageDataSyncer.class);
            run(CrashLogSyncer.class);
            assertEquals("later", column("method_name", "usage_log"));
            assertEquals("later", column("stacktrace", "crash_log"));
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    private String column(String column, String table) {
        // group_concat joins the column's values with commas: the original usage row plus the new
        // one would read "play,later", so a plain "later" means only the sent row was deleted.
        return DatabaseUtils.stringForQuery(db.helper.getReadableDatabase(), "select group_concat(" + column + ") from " + table, null);
    }

    private ListenableWorker.Result run(Class<? extends androidx.work.Worker> worker) {
        // doWork runs the worker on the calling thread and returns its result directly; the
        // executor is only what the builder is given.
        return TestWorkerBuilder.from(context, worker, Executors.newSingleThreadExecutor()).build().doWork();
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(db.helper.getReadableDatabase(), table);
    }
}
