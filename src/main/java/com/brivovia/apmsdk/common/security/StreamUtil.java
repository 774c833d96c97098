/*
 * Closes any Closeable while absorbing failure: null is ignored and an exception from close is
 * printed instead of thrown.
 */
package com.brivovia.apmsdk.common.security;

import java.io.Closeable;

public class StreamUtil {

    /**
     * 关闭流，忽略空对象和关闭时的异常
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
