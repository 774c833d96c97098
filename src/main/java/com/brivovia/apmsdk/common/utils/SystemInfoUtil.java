/*
 * Reports the device's Android release name and API level as strings, both read straight from
 * Build.VERSION.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.os.Build;

public class SystemInfoUtil {

    /**
     * 系统版本，如"15"
     */
    public static String getSysVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统API等级，如"35"
     */
    public static String getSDKVersion(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
