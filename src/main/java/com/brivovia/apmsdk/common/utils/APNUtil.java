/*
 * Names the current network access point for logs by checking, in order, for no active network,
 * Wi-Fi, and then the mobile network's extra info, lower-cased.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 当前网络接入点名称：WIFI时为"wifi"，移动网络时为APN名称(小写)，无网络时为"none"
 */
public class APNUtil {

    public static final String APN_WIFI = "wifi";
    public static final String APN_NONE = "none";
    public static final String APN_UNKNOWN = "unknown";

    public static String getApnName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return APN_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return APN_WIFI;
            }
            String extra = info.getExtraInfo();
            return TextUtils.isEmpty(extra) ? APN_UNKNOWN : extra.toLowerCase();
        } catch (Exception e) {
            return APN_UNKNOWN;
        }
    }
}
