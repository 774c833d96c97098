package com.brivovia.apmsdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.brivovia.apmsdk.common.security.SecurityUtil;
import com.brivovia.apmsdk.log.utils.LogUtil;
import com.telvinia.tpwin.AppTestRunner;
import com.telvinia.tpwin.Host;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** Log history at Logger.init (once a process) and the file count limit. */
@RunWith(AppTestRunner.class)
public class HistoryLogTest {

    @Test
    public void initDeletesExpiredLogsUploadsPendingOnesAndTheCountIsKept() throws Exception {
        StandInServer server = Host.startStandIns();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives the data directory's file system 90000 free and available blocks out of 100000.
        ShadowStatFs.registerStats(activity.getDataDir(), 100000, 90000, 90000);
        File logs = new File(activity.getFilesDir(), "logs");
        // Named for a day long past; the test expects init to delete it.
        File expired = new File(logs, "sys_20200101_log");
        // Dated yesterday, so unlike the expired file it is expected to be uploaded rather than
        // dropped.
        String yesterday = LogUtil.formatDate(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L), "yyyyMMdd");
        File pending = new File(logs, "stat_" + yesterday + "120000_log_upload3");
        // Both files hold one record encoded with the old M9 key, which the upload path must still
        // be able to read.
        LogUtil.writeLog(expired.getPath(), SecurityUtil.encodeM9("{\"class\":\"a_b\",\"msg\":\"too old\"}", SecurityUtil.M9_SECRET_KEY_OLD));
        LogUtil.writeLog(pending.getPath(), SecurityUtil.encodeM9("{\"class\":\"join_room\",\"msg\":\"left over\"}", SecurityUtil.M9_SECRET_KEY_OLD));

        Host.initSdk(activity, new Intent().putExtra("app_id", "teen-patti"));
        assertFalse(expired.exists());
        // The deletion is checked at once, but the upload and the file's removal are polled with
        // waitFor.
        assertTrue(Host.waitFor(() -> Host.anyContains(server.logBatches(), "left over")));
        assertTrue(Host.waitFor(() -> !pending.exists()));

        File oldest = new File(logs, "anr_20261101_log");
        File older = new File(logs, "anr_20261102_log");
        LogUtil.writeLog(oldest.getPath(), "x");
        LogUtil.writeLog(older.getPath(), "x");
        LogConfig config = Logger.getContext().getConfig();
        // With two files present and the cap at two, logging one more is expected to delete the
        // oldest and keep the other.
        config.setMaxFileNumber(2);
        try {
            Logger.logStatSimple("room", "join", "count kept", false, "g-1");
            assertTrue(Host.waitFor(() -> Host.anyContains(server.logBatches(), "count kept")));
            assertFalse(oldest.exists());
            assertTrue(older.exists());
        } finally {
            // The config is shared by later tests in the same process, so the default cap is
            // restored even if an assertion fails.
            config.setMaxFileNumber(LogConfig.DEFAULT_MAX_LOG_FILE_NUMBER);
        }
    }
}
