/*
 * Receives the dump file path reported for a native crash, logs it at error level, and records a
 * failure entry only when the path is non-empty.
 */
package com.brivovia.apmsdk.log.crash;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.Logger;

/**
 * 接收底层crash回调，进行处理并写日志
 */
public class JNICrashCallback {

    public static void handleJNICrashCallback(String dumpPath) {
        Logger.logError(Logger.JNI_TAG, "", "dumpPath =" + dumpPath);
        if (!TextUtils.isEmpty(dumpPath)) {
            Logger.logFailure(Logger.JNI_TAG, "", dumpPath, false, CommonVars.GAME_ID);
        }

    }
}
