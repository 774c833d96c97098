/*
 * Returns the SIM operator's numeric MCC+MNC code, turning a null result or any exception, such as
 * a missing telephony service, into an empty string; its first three digits are the code MCCCode
 * maps to a country.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtil {

    /**
     * SIM卡运营商的数字代码 MCC+MNC(如"46000")，取不到时为空字符串
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
