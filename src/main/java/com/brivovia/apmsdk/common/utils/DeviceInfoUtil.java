/*
 * Reads device identifiers, screen metrics and the OpenGL ES version for log records. Identifier
 * lookups catch every exception and turn it, like a null result, into an empty string; the screen
 * and GL methods catch nothing.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息；取不到的值返回空字符串
 */
public class DeviceInfoUtil {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Without READ_PHONE_STATE, getDeviceId throws SecurityException, which ends up here as an
     * empty string.
     */
    public static String getIMEICode(Context context) {
        try {
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSICode(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMACAddress(Context context) {
        try {
            // The Wi-Fi service is fetched from the application context, not the one passed in.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneStyle(Context context) {
        return Build.MODEL;
    }

    public static int getScreenDpi(Context context) {
        // densityDpi is the bucketed density, such as 480 on an xxhdpi screen.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 屏幕分辨率，如"1080*1920"
     */
    public static String getScreenPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 设备支持的OpenGL ES版本，如"3.2"；系统未声明时为空字符串
     */
    public static String getOpenGlEsVersion(Context context) {
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                // Android reports the supported GL ES version as the one feature entry with a null
                // name; getGlEsVersion turns its packed value into a string.
                if (feature.name == null) {
                    return feature.getGlEsVersion();
                }
            }
        }
        return "";
    }
}
