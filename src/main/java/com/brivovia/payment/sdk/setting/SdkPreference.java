/*
 * Stores MD5 strings for the heads and tails of files in one private preferences file, each under
 * its own prefix plus the caller's key, so head and tail entries for one key never collide.
 */
package com.brivovia.payment.sdk.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.apmsdk.common.CommonVars;

/**
 * 文件头尾MD5等SDK配置项，保存在SharedPreferences中
 */
public class SdkPreference {

    private static final String PREFS_NAME = "sdk_preference";
    private static final String HEAD_MD5_PREFIX = "file_head_md5_";
    private static final String TAIL_MD5_PREFIX = "file_tail_md5_";

    private static SharedPreferences prefs() {
        // Needs CommonVars.context to be set first; SDKCore assigns it before loading the native
        // library.
        return CommonVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveFileHeadMd5(String key, String md5) {
        // commit writes synchronously, so the value is on disk when the call returns.
        prefs().edit().putString(HEAD_MD5_PREFIX + key, md5).commit();
    }

    public static String getFileHeadMd5(String key) {
        // A key that was never saved reads back as an empty string.
        return prefs().getString(HEAD_MD5_PREFIX + key, "");
    }

    public static void saveFileTailMd5(String key, String md5) {
        prefs().edit().putString(TAIL_MD5_PREFIX + key, md5).commit();
    }

    public static String getFileTailMd5(String key) {
        return prefs().getString(TAIL_MD5_PREFIX + key, "");
    }
}
