/*
 * The monitoring library: the SDK is started as the game starts it (SDKCore.initSDK with user, game
 * and channel, which loads libipsdk and runs ApmSDKInit.init), then one Logger call of each kind,
 * a Java crash on a worker thread and a JNI crash dump. It prints the log files written (each
 * record decoded back) and the batches that reach the log server stand-in; the log server's name
 * does not resolve here, so uploads find it through the HTTP-DNS stand-in.
 * Run: see README.md.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.Logger;
import com.brivovia.apmsdk.log.crash.JNICrashCallback;
import com.brivovia.apmsdk.log.utils.LogUtil;
import com.brivovia.payment.sdk.Response;
import com.telvinia.tpwin.AppTestRunner;
import com.telvinia.tpwin.Host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class MonitoringExample {

    /**
     * One game id shared by the init intent and every Logger call that takes a game argument.
     */
    private static final String GAME = "g-100";

    @Test
    public void monitorTheSdk() throws Exception {
        StandInServer server = Host.startStandIns();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers StatFs figures for the data directory: 100000 blocks in total, 90000 free and
        // 90000 available.
        ShadowStatFs.registerStats(activity.getDataDir(), 100000, 90000, 90000);
        // The extras carry app, user, game and channel ids plus debug_mode, in the form initSDK
        // reads them from an intent.
        Intent intent = new Intent();
        intent.putExtra("app_id", "teen-patti");
        intent.putExtra("user_id", "u-7");
        intent.putExtra("game_id", GAME);
        intent.putExtra("channel_id", "play");
        intent.putExtra("debug_mode", true);
        say("SDKCore.initSDK (loads libipsdk, runs ApmSDKInit.init)");
        // Host.initSdk returns a plain Object; the cast expects it to be the payment SDK's
        // Response.
        Response init = (Response) Host.initSdk(activity, intent);
        say("init reported type " + init.getType());

        say("Logger.logStat (an action: uploaded at once; the log server's name does not resolve, HTTP-DNS gives its address)");
        Logger.logStat("room", "join", "table 12", "com.telvinia.tpwin", false, GAME);
        waitForBatches(server, 1);
        say("Logger.mark (straight to the log server, at the address HTTP-DNS gave)");
        Logger.mark("success", "init", "", 420, GAME);
        waitForBatches(server, 2);
        say("Logger.logStatSimple");
        Logger.logStatSimple("room", "leave", "table 12", false, GAME);
        waitForBatches(server, 3);

        say("Logger.logInfo and logError (logcat only), logWarningCode and logWarningMessage (kept in a file)");
        Logger.logInfo("Lobby", "onShow", "lobby shown");
        Logger.logError("Lobby", "parseTables", "bad table entry");
        Logger.logWarningCode("Lobby", "loadAvatar", 6054, "avatar download slow");
        Logger.logWarningMessage("Lobby", "loadTables", "table list is stale");
        // These four calls send no batch, so a fixed pause of 1.5 seconds stands in for
        // waitForBatches before logcat and the log files are read.
        Thread.sleep(1500);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only tags starting with "Lobby_" are printed; other logcat items, such as the SDK's
            // own tag, are skipped.
            if (item.tag.startsWith("Lobby_")) {
                say("logcat " + item.tag + ": " + item.msg);
            }
        }
        printLogFiles(activity);

        say("Logger.logErrorCode, logErrorDetail, logErrorMessage (the system log file passes 2 KB and is uploaded)");
        Logger.logErrorCode("Pay", "makeOrder", 6032, "gateway refused", GAME);
        Logger.logErrorDetail("Pay", "syncOrder", 6031, "order not found", false, GAME);
        Logger.logErrorMessage("Pay", "queryOrder", "query timed out", GAME);
        // The three error calls above are expected to add one batch together, taking the count
        // from 3 to 4.
        waitForBatches(server, 4);

        say("Logger.logDuration (a UI stall, sent now)");
        Logger.logDuration("LobbyActivity", 2600, "<br>at com.brivovia.payment.sdk.SDKCore.pay(SDKCore.java:1)", true, GAME);
        waitForBatches(server, 5);
        say("Logger.logFailure");
        Logger.logFailure("Table", "deal", "deck is empty", false, GAME);
        waitForBatches(server, 6);

        say("a Java crash on a worker thread");
        // The exception is thrown uncaught on a thread named dealer; join waits for that thread to
        // end before the crash batch is awaited.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("pot went negative");
        }, "dealer");
        worker.start();
        worker.join();
        waitForBatches(server, 7);

        say("a JNI crash dump");
        // A text file in the cache directory serves as the crash dump; its absolute path is what
        // the JNI crash callback receives.
        File dump = new File(activity.getCacheDir(), "crash.dmp");
        FileWriter writer = new FileWriter(dump);
        writer.write("signal 11 (SIGSEGV) at 0x0 in libgame.so");
        writer.close();
        JNICrashCallback.handleJNICrashCallback(dump.getAbsolutePath());
        waitForBatches(server, 8);
    }

    /**
     * Counts are cumulative over the whole run, so each call expects exactly one more batch than
     * the one before; on timeout the shortfall is printed and the run goes on instead of failing.
     */
    private static void waitForBatches(StandInServer server, int count) throws InterruptedException {
        if (!Host.waitFor(() -> server.logBatches().size() >= count)) {
            say("log server has " + server.logBatches().size() + " batches, expected " + count);
        }
    }

    private static void printLogFiles(Activity activity) throws Exception {
        // listFiles gives null when the log directory does not exist; that prints 0 files and
        // loops over an empty array.
        File[] files = new File(LogContext.getInstance().getInternalLogPath()).listFiles();
        say("log files: " + (files == null ? 0 : files.length));
        for (File file : files == null ? new File[0] : files) {
            // readLog yields one encoded string per record, each turned back into text by the
            // native decoder before printing.
            JSONArray records = LogUtil.readLog(new FileInputStream(file));
            say("  " + file.getName() + " (" + file.length() + " bytes, " + records.length() + " records)");
            for (int i = 0; i < records.length(); i++) {
                say("    " + LogContext.M9_LOG_ENCODER.nativeDecodeLog(records.getString(i)));
            }
        }
    }

    private static void say(String line) {
        System.out.println("example: " + line);
    }
}
