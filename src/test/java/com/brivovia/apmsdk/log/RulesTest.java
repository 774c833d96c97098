/*
 * Pins the helper rules that logging and payment code rely on. These cover version ordering, which
 * log levels may be uploaded, log file naming and expiry, and M9 text encoding in both Java and
 * the native library. They also cover mobile country codes, defaults left by an init bundle and
 * stack-trace flattening. The tests share no fields; the M9 test loads the native library into the
 * process before calling into it.
 */
package com.brivovia.apmsdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.security.SecurityUtil;
import com.brivovia.apmsdk.common.utils.MCCCode;
import com.brivovia.apmsdk.common.utils.SIMCardInfoUtil;
import com.brivovia.apmsdk.common.utils.StringUtils;
import com.brivovia.apmsdk.common.utils.VersionUtil;
import com.brivovia.apmsdk.log.impl.FixLifeTimeFilter;
import com.brivovia.apmsdk.log.impl.M9LogEncoder;
import com.brivovia.apmsdk.log.utils.LogUtil;
import com.brivovia.payment.sdk.NativeApi;
import com.telvinia.tpwin.AppTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the monitoring and payment jobs rest on. */
@RunWith(AppTestRunner.class)
public class RulesTest {

    @Test
    public void versionsCompareByNumericParts() {
        // Parts compare as numbers, so 10 beats 9 and "1.10" is the greater version, the reverse
        // of plain string order.
        assertEquals(1, VersionUtil.versionCompare("1.10", "1.9"));
        // A longer version ranks higher even when its extra part is 0: "1.2" is less than "1.2.0".
        assertEquals(-1, VersionUtil.versionCompare("1.2", "1.2.0"));
        assertEquals(0, VersionUtil.versionCompare("3.1.0", "3.1.0"));
        // With a non-numeric part on one side, the result is pinned at 0.
        assertEquals(0, VersionUtil.versionCompare("1.2-beta", "1.3"));
    }

    @Test
    public void uploadMatrixDecidesByLogAndUploadLevel() {
        assertTrue(LogAppenderProvider.isUploadAllowed(LogLevel.STAT, LogUploadLevel.STAT));
        assertTrue(LogAppenderProvider.isUploadAllowed(LogLevel.ERROR, LogUploadLevel.ERROR));
        // An ERROR line passes under the ERROR upload level but not under STAT.
        assertFalse(LogAppenderProvider.isUploadAllowed(LogLevel.ERROR, LogUploadLevel.STAT));
        // INFO and ALL lines are refused even at the ALL upload level, and WARN is refused at a
        // level one past ALL.
        assertFalse(LogAppenderProvider.isUploadAllowed(LogLevel.INFO, LogUploadLevel.ALL));
        assertFalse(LogAppenderProvider.isUploadAllowed(LogLevel.ALL, LogUploadLevel.ALL));
        assertFalse(LogAppenderProvider.isUploadAllowed(LogLevel.WARN, LogUploadLevel.ALL + 1));
    }

    @Test
    public void logFilesAreNamedAndDatedByType() throws Exception {
        // Names carry the current day as yyyyMMdd in US digits, so the expected value is built the
        // same way at run time.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // ACTION logs get the stat_ prefix, not one spelled like the type name.
        assertEquals("stat_" + today + "_log", LogUtil.generateLogFileName(LogType.ACTION));
        assertEquals("fatal_" + today + "_log", LogUtil.generateLogFileName(LogType.FATAL));

        // The 8-digit day becomes a 14-digit timestamp and _upload plus a number is appended,
        // while the directory is kept.
        String uploading = LogUtil.generateUploadingLogFileName("/data/12345678/logs/sys_20120930_log");
        assertTrue(uploading, uploading.matches("/data/12345678/logs/sys_\\d{14}_log_upload\\d+"));

        Date day = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse("20120930120000");
        // The date is read from the 14-digit part even with the upload suffix present; a 4-digit
        // part gives null rather than an exception.
        assertEquals(day, LogUtil.getDateFromFileName("sys_20120930120000_log_upload1"));
        assertNull(LogUtil.getDateFromFileName("sys_2012_log"));

        Date now = new SimpleDateFormat("yyyyMMdd", Locale.US).parse("20121231");
        // From 20120930 to 20121231 is 92 days, so the file is accepted with a 90-day lifetime and
        // refused with 92: it must be strictly older than the lifetime.
        assertTrue(new FixLifeTimeFilter(now, 90).accept(new File("sys_20120930_log")));
        assertFalse(new FixLifeTimeFilter(now, 92).accept(new File("sys_20120930_log")));
    }

    @Test
    public void m9EncodingRoundTripsInJavaAndNative() throws Exception {
        String text = "{\"msg\":\"牌局 table 12\"}";
        // The encoded form must not show plain words of the input, and decoding with the same key
        // gives the text back, non-ASCII characters included.
        String encoded = SecurityUtil.encodeM9(text, SecurityUtil.M9_SECRET_KEY_V_1_0_1);
        assertFalse(encoded.contains("table"));
        assertEquals(text, SecurityUtil.decodeM9(encoded, SecurityUtil.M9_SECRET_KEY_V_1_0_1));
        // Input that cannot be decoded yields null instead of throwing.
        assertNull(SecurityUtil.decodeM9("zz", SecurityUtil.M9_SECRET_KEY_OLD));

        // The native library has to be loaded from the built assets before any NativeApi call.
        System.load(new File("target/assets/" + NativeApi.getLoadSDKPath()).getAbsolutePath());
        // Natively encoded text decodes through both M9LogEncoder and the Java decoder with
        // M9_SECRET_KEY_OLD, so the native and Java sides must keep one format.
        String written = new String(NativeApi.m9encode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        assertEquals(text, new M9LogEncoder().nativeDecodeLog(written));
        assertEquals(text, SecurityUtil.decodeM9(written, SecurityUtil.M9_SECRET_KEY_OLD));
        // The native decoder also returns null for bad input.
        assertNull(NativeApi.m9decode("xyz".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void mobileCountryCodesGiveIsoCountries() {
        // Keys are mobile country codes; 999 has no entry and gives null.
        assertEquals("IN", MCCCode.array.get(404));
        assertEquals("CN", MCCCode.array.get(460));
        assertEquals("US", MCCCode.array.get(310));
        assertEquals("GB", MCCCode.array.get(234));
        assertNull(MCCCode.array.get(999));
    }

    @Test
    public void missingSimAndBusinessIdLeaveDefaults() {
        Bundle bundle = new Bundle();
        bundle.putString("gui_style", "1");
        // The bundle holds only gui_style "1", and GUI_STYLE is pinned to stay GUI_STYLE_0 in that
        // case.
        CommonVars.initVars(RuntimeEnvironment.getApplication(), bundle);
        assertEquals(CommonVars.GUI_STYLE_0, CommonVars.GUI_STYLE);
        // With no SIM present, the provider name comes back null.
        assertNull(SIMCardInfoUtil.getProvidersName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void stackTracesBecomeOneLogLine() {
        // Both \n and \r\n become <br>, the leading tab of each frame is dropped, and the final
        // newline adds no trailing <br>.
        assertEquals("java.lang.X: m<br>at a.B.c(B.java:1)<br>at d.E.f(E.java:2)",
                StringUtils.formatStackInfo("java.lang.X: m\n\tat a.B.c(B.java:1)\r\n\tat d.E.f(E.java:2)\n"));
    }
}
