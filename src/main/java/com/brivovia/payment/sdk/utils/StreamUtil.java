/*
 * Thin wrapper that hands the stream to the APM library's StreamUtil.close.
 */
package com.brivovia.payment.sdk.utils;

import java.io.Closeable;

public class StreamUtil {

    /**
     * 关闭流，忽略空对象和关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        com.brivovia.apmsdk.common.security.StreamUtil.close(closeable);
    }
}
