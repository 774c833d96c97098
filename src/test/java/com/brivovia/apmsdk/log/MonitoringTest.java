package com.brivovia.apmsdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brivovia.apmsdk.common.dns.RequestUCDNSAsyncTask;
import com.brivovia.apmsdk.common.dns.UCDNSHelper;
import com.brivovia.apmsdk.log.blockcanary.LogPrinter;
import com.brivovia.apmsdk.log.crash.JNICrashCallback;
import com.brivovia.apmsdk.log.crash.JavaCrashHandler;
import com.brivovia.apmsdk.log.utils.LogUtil;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.permission.PermissionsManager;
import com.brivovia.payment.sdk.permission.PermissionsResultAction;
import com.sun.net.httpserver.HttpHandler;
import com.telvinia.tpwin.AppTestRunner;
import com.telvinia.tpwin.Host;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The monitoring library's jobs, with the SDK started as the game starts it. */
@RunWith(AppTestRunner.class)
public class MonitoringTest {

    /**
     * The log host the uploader resolves; tests either clear its cached address or preset it to
     * 127.0.0.1.
     */
    private static final String LOG_HOST = "logs.apm.test";

    private StandInServer server;
    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        server = Host.startStandIns();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives the data directory's file system 90000 free blocks out of 100000.
        ShadowStatFs.registerStats(activity.getDataDir(), 100000, 90000, 90000);
        Intent intent = new Intent().putExtra("app_id", "teen-patti").putExtra("user_id", "u-1").putExtra("game_id", "g-1").putExtra("debug_mode", true);
        // Init must end in a Response, not an error, before any test runs; debug_mode is passed as
        // a boolean extra.
        assertTrue(Host.initSdk(activity, intent) instanceof Response);
    }

    @Test
    public void uploadFindsTheLogServerThroughHttpDnsWhenItsNameFails() throws Exception {
        // With no cached address the upload has to go through HTTP DNS; the address cached
        // afterwards is checked below.
        ipCache().clear();
        Logger.logStat("room", "join", "dns-path", null, false, "g-1");
        JSONObject batch = awaitBatch("dns-path");
        // Batches from logStat carry type "2", while the error-code batch in another test carries
        // "1".
        assertEquals("2", batch.getString("type"));
        assertEquals("127.0.0.1", UCDNSHelper.getIPFromCacheByHostName(LOG_HOST));

        final List<String> calls = new CopyOnWriteArrayList<String>();
        // A lookup run directly and synchronously on the test thread, against the primary HTTP-DNS
        // address from a system property, must report completion once and never report an error.
        RequestUCDNSAsyncTask lookup = new RequestUCDNSAsyncTask(System.getProperty("apm.httpdns.primary"), LOG_HOST);
        lookup.setOnCompleteListener(new RequestUCDNSAsyncTask.OnCompleteListener() {
            @Override
            public void onComplete(RequestUCDNSAsyncTask task, String result) {
                calls.add("complete");
            }

            @Override
            public void onError(RequestUCDNSAsyncTask task) {
                calls.add("error");
            }
        });
        lookup.run();
        assertEquals(Collections.singletonList("complete"), calls);
    }

    @Test
    public void anUnreachableServerLeavesTheFileForLater() throws Exception {
        ipCache().clear();
        // The working handler is saved so that finally can restore it for the rest of the test.
        HttpHandler dns = server.handler("/httpdns/request");
        server.serve("/httpdns/request", exchange -> {
            StandInServer.readBody(exchange);
            // Every lookup now gets this canned answer, which the test expects to yield no usable
            // address.
            StandInServer.answer(exchange, 200, "404`" + LOG_HOST + "_empty");
        });
        File[] pending;
        try {
            Logger.logStat("room", "join", "later", null, false, "g-1");
            drainLogThreads();
            pending = logFiles();
            // The record stays on disk as a single stat_ file marked _upload instead of being
            // sent.
            assertEquals(1, pending.length);
            assertTrue(pending[0].getName(), pending[0].getName().startsWith("stat_") && pending[0].getName().contains("_upload"));
        } finally {
            server.serve("/httpdns/request", dns);
        }
        // Once the real handler is back, a direct upload of that file succeeds, delivers its
        // record and deletes the file.
        assertTrue(LogUtil.uploadLogFile(pending[0].getPath(), true));
        awaitBatch("later");
        assertFalse(pending[0].exists());
    }

    @Test
    public void eachCallGoesWhereItsLevelAndTheConfigSendIt() throws Exception {
        // Presets the log host's cached address to the local one, as the DNS test saw it cached
        // after a lookup.
        ipCache().put(LOG_HOST, "127.0.0.1");
        LogConfig config = Logger.getContext().getConfig();
        Logger.logInfo("Lobby", "onShow", "info-only");
        Logger.logError("Lobby", "parse", "error-only");
        Logger.logWarningMessage("Lobby", "tables", "warn-kept");
        drainLogThreads();
        // Info and error calls reach logcat under the tag class_method; only the warning is
        // expected to be written to a log file.
        assertTrue(ShadowLog.getLogsForTag("Lobby_onShow").get(0).msg.contains("info-only"));
        assertTrue(ShadowLog.getLogsForTag("Lobby_parse").get(0).msg.contains("error-only"));
        File[] files = logFiles();
        assertEquals(1, files.length);
        // The file holds one encoded record, and decoding it with the context's M9 encoder gives
        // back the original msg.
        JSONArray records = LogUtil.readLog(new FileInputStream(files[0]));
        assertEquals(1, records.length());
        assertEquals("warn-kept", new JSONObject(LogContext.M9_LOG_ENCODER.nativeDecodeLog(records.getString(0))).getString("msg"));

        try {
            // A 10-byte size cap is expected to make the next error-code log send a system batch
            // of type "1" that also carries the earlier warning.
            config.setMaxLogFileSize(10);
            Logger.logErrorCode("Pay", "order", 6032, "error-sent", "g-1");
            JSONObject system = awaitBatch("error-sent");
            assertEquals("1", system.getString("type"));
            assertTrue(system.getString("data").contains("warn-kept"));

            // With one action log per file, the first stat stays local and the second sends a
            // batch holding both.
            config.setMaxLogCountOfActionLogFile(1);
            Logger.logStatSimple("room", "join", "count-1", false, "g-1");
            drainLogThreads();
            assertFalse(Host.anyContains(server.logBatches(), "count-1"));
            Logger.logStatSimple("room", "leave", "count-2", false, "g-1");
            assertTrue(awaitBatch("count-2").getString("data").contains("count-1"));

            // At upload level NO, a stat call leaves no file behind at all.
            config.setUploadLevel(LogUploadLevel.NO);
            Logger.logStatSimple("room", "join", "not-uploaded", false, "g-1");
            drainLogThreads();
            assertEquals(0, logFiles().length);
        } finally {
            // LogConfig is shared by every test in the process, so each changed limit is reset
            // even on failure.
            config.setMaxLogFileSize(LogConfig.DEFAULT_MAX_LOG_FILE_SIZE);
            config.setMaxLogCountOfActionLogFile(LogConfig.DEFAULT_MAX_LOG_COUNT_OF_ACTION_LOG_FILE);
            config.setUploadLevel(LogConfig.DEFAULT_UPLOAD_LEVEL);
        }
    }

    @Test
    public void initMarksCollectFailedKeysUntilTheEnd() throws Exception {
        ipCache().put(LOG_HOST, "127.0.0.1");
        // pay.jar fails twice and res.zip once; the end record lists each key once, in
        // first-failure order, each followed by "|".
        Logger.mark(Logger.MARK_ERROR, "init", "pay.jar", 0, "g-1");
        Logger.mark(Logger.MARK_ERROR, "init", "res.zip", 0, "g-1");
        Logger.mark(Logger.MARK_ERROR, "init", "pay.jar", 0, "g-1");
        Logger.mark(Logger.MARK_END, "init", "", 300, "g-1");
        JSONObject end = firstRecord("res.zip");
        assertEquals("fail", end.getString("rs"));
        assertEquals("pay.jar|res.zip|", end.getString("reason"));
        assertEquals("300", end.getString("duration"));

        // A success after the end carries an empty reason, so the end cleared the collected keys.
        Logger.mark(Logger.MARK_SUCCESS, "init", "", 120, "g-1");
        // The search text is escaped because records sit as a JSON string inside the batch's data
        // field, so their quotes appear with backslashes in the raw batch.
        JSONObject success = firstRecord("\\\"duration\\\":\\\"120\\\"");
        assertEquals("success", success.getString("rs"));
        assertEquals("", success.getString("reason"));
    }

    @Test
    public void crashesAreLoggedAndHandedOn() throws Exception {
        ipCache().put(LOG_HOST, "127.0.0.1");
        final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        // Stands in for the previous default handler; the crash handler is expected to log the
        // crash first and then pass the throwable on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.set(error));
        JavaCrashHandler.getInstance().init(activity);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("pot went negative");
        });
        worker.start();
        worker.join();
        assertEquals("pot went negative", handedOn.get().getMessage());
        JSONObject java = firstRecord("pot went negative");
        assertEquals("fatal", java.getString("level"));
        // Stack lines are joined with <br> after the exception's first line.
        assertTrue(java.getString("stack").startsWith("java.lang.IllegalStateException: pot went negative<br>at "));

        File dump = new File(activity.getCacheDir(), "crash.dmp");
        Files.write(dump.toPath(), "signal 11 (SIGSEGV) in libgame.so".getBytes(StandardCharsets.UTF_8));
        // A native crash is read from the dump file at the given path; its whole content becomes
        // the record's stack under class _JNI.
        JNICrashCallback.handleJNICrashCallback(dump.getPath());
        JSONObject jni = firstRecord("SIGSEGV");
        assertEquals("_JNI", jni.getString("class"));
        assertEquals("signal 11 (SIGSEGV) in libgame.so", jni.getString("stack"));
    }

    @Test
    public void aStallInSdkCodeIsLoggedWithItsStack() throws Exception {
        ipCache().put(LOG_HOST, "127.0.0.1");
        // SDK init is expected to have installed a LogPrinter as the main looper's message logger.
        Object printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        assertTrue(printer instanceof LogPrinter);
        // Its onGranted sleeps 300 ms past the threshold on whichever thread runs it.
        PermissionsResultAction slowAction = new PermissionsResultAction() {
            @Override
            public void onGranted(String permission) {
                try {
                    Thread.sleep(LogPrinter.BLOCK_THRESHOLD_MILLIS + 300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onResults(Bundle result) {
            }

            @Override
            public void onDenied(String permission) {
            }

            @Override
            public void onForbidden(String permission) {
            }
        };
        // The dispatch lines are fed by hand around idle(), so the printer times exactly the
        // queued main-looper work, which is expected to include this onGranted.
        PermissionsManager.getInstance().requestPermissions(activity, new String[] {Manifest.permission.READ_PHONE_STATE}, slowAction);
        ((LogPrinter) printer).println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        shadowOf(Looper.getMainLooper()).idle();
        ((LogPrinter) printer).println("<<<<< Finished to Handler (android.os.Handler) {1} null");
        // The stall record is found by the action's class name in the sampled stack, with level
        // anr and a duration above the threshold.
        JSONObject stall = firstRecord("PermissionsResultAction");
        assertEquals("anr", stall.getString("level"));
        assertTrue(stall.getLong("duration") > LogPrinter.BLOCK_THRESHOLD_MILLIS);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> ipCache() {
        // UCDNSHelper's static host-to-address map, reached by reflection so that tests can clear
        // or seed it.
        return (Map<String, String>) ReflectionHelpers.getStaticField(UCDNSHelper.class, "ipCache");
    }

    private static File[] logFiles() {
        File[] files = new File(Logger.getContext().getInternalLogPath()).listFiles();
        // listFiles returns null when the directory is missing, which is read here as no files.
        return files == null ? new File[0] : files;
    }

    /** Waits until the work handed to the logger's threads so far is done. */
    private static void drainLogThreads() throws InterruptedException {
        Executor logExecutor = ReflectionHelpers.getStaticField(Logger.class, "logExecutor");
        // Waits on each executor in turn: logger first, then file, then network; each marker must
        // run within 10 seconds or the assertion fails.
        for (Executor executor : new Executor[] {logExecutor, LogContext.FILE_EXECUTOR, LogContext.NETWORK_EXECUTOR}) {
            CountDownLatch latch = new CountDownLatch(1);
            // The marker runs after earlier tasks only where the executor runs its queue in order,
            // one task at a time.
            executor.execute(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
    }

    /** The first record of the batch that carries the text. */
    private JSONObject firstRecord(String text) throws Exception {
        return new JSONArray(awaitBatch(text).getString("data")).getJSONObject(0);
    }

    private JSONObject awaitBatch(String text) throws Exception {
        // Polls the batches received so far until one contains the text, then parses the first
        // such batch; the final AssertionError is reached only if none matches on the second pass.
        assertTrue(text, Host.waitFor(() -> Host.anyContains(server.logBatches(), text)));
        for (String batch : server.logBatches()) {
            if (batch.contains(text)) {
                return new JSONObject(batch);
            }
        }
        throw new AssertionError(text);
    }
}
