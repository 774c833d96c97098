/*
 * Queries TelephonyManager for SIM presence and readiness, the SIM serial number, a carrier label
 * chosen from the subscriber ID, and the line-1 phone number. The carrier label and the phone
 * number are kept in static fields after the first non-null result, so later calls skip the system
 * service. The other methods ask the service afresh on every call.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfoUtil {
    /**
     * 手机卡是否存在
     */
    public static boolean isSimExist(Context context){
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//取得相关系统服务
         int state = telManager.getSimState();
         // Only SIM_STATE_ABSENT counts as missing, so unknown, locked or not-ready states all
         // report true.
         switch(state){
            case TelephonyManager.SIM_STATE_ABSENT:
                return false;
        }
        return true;
    }

    /**
     * This field is set only when the subscriber ID matches one of the prefixes below. Otherwise
     * it stays null, and the ID is looked up again on every call.
     */
    private static String cachedProvidersName;
    /**
     * 手机卡是否存在并且可用
     */
    public static boolean isSimWorking(Context context){
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//取得相关系统服务
        int state = telManager.getSimState();
        // This check is stricter than isSimExist: only SIM_STATE_READY counts, so a locked or
        // still-loading card gives false.
        switch(state){
            case TelephonyManager.SIM_STATE_READY:
                return true;
        }
        return false;
    }

    /**
     * 获取手机卡SN号
     */
    public static String getSN(Context context){
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//取得相关系统服务
        return telManager.getSimSerialNumber();
    }


    /**
     * 获取手机卡运营商
     */
    public static String getProvidersName(Context context) {
        if (cachedProvidersName == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephonyManager.getSubscriberId();
            if (imsi == null) {
                return null;
            }
            // The first matching prefix picks the label. With no match the method returns null and
            // nothing is cached.
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                cachedProvidersName = "China Mobile";// 中国移动
            } else if (imsi.startsWith("46001")) {
                cachedProvidersName = "China Union";// 中国联通
            } else if (imsi.startsWith("46003")) {
                cachedProvidersName = "China Telecom";// 中国电信
            }
        }
        return cachedProvidersName;
    }

    private static String cachedPhoneNumber;

    /**
     * 取得手机卡号码
     */
    public static String getNativePhoneNumber(Context context) {
        // A null context returns whatever is cached, possibly null. A null number from the service
        // leaves the cache empty, so the next call queries the service again.
        if (context != null && cachedPhoneNumber == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            cachedPhoneNumber = tm.getLine1Number();
        }
        return cachedPhoneNumber;
    }
}
