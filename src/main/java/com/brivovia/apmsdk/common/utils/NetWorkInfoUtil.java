/*
 * Reports signal strength, mobile subtype name and connectivity of the active network; each method
 * turns failure into a neutral value, 0, "" or false, instead of throwing.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态信息
 */
public class NetWorkInfoUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * WIFI信号强度(dBm)，取不到时为0
     */
    public static int getRssi(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getRssi();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 网络子类型名称(如"LTE"、"UMTS")，取不到时为空字符串，不会返回null
     */
    public static String getSubTypeName(Context context) {
        try {
            NetworkInfo info = activeNetwork(context);
            if (info != null && info.getSubtypeName() != null) {
                return info.getSubtypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNetworkAvailableAndConnected(Context context) {
        try {
            NetworkInfo info = activeNetwork(context);
            // Requires an active network that is both available and connected; a network still
            // connecting gives false.
            return info != null && info.isAvailable() && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
