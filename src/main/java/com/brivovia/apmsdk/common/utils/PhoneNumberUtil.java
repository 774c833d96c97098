/*
 * A number starting with "+86" loses those three characters; other numbers and null come back
 * unchanged, and "86" without the plus is kept.
 */
package com.brivovia.apmsdk.common.utils;

public class PhoneNumberUtil {

    private static final String COUNTRY_PREFIX = "+86";

    /**
     * 去掉手机号码前的国家代码"+86"
     */
    public static String removePhoneCountryPrefix(String number) {
        if (number != null && number.startsWith(COUNTRY_PREFIX)) {
            return number.substring(COUNTRY_PREFIX.length());
        }
        return number;
    }
}
