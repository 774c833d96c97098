/*
 * Joins a multi-line stack trace into one log line.
 */
package com.brivovia.apmsdk.common.utils;

public class StringUtils {

    /**
     * 把多行的堆栈信息合成一行日志，行间以"&lt;br&gt;"分隔，如"java.lang.X: m&lt;br&gt;at a.b(C.java:1)"
     */
    public static String formatStackInfo(String stack) {
        if (stack == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Lines split on \n or \r\n and are trimmed, dropping indentation before "at"; blank lines
        // are skipped, so "X: m\n\tat a.b(C.java:1)\n\n" gives "X: m<br>at a.b(C.java:1)", and
        // null gives an empty string.
        for (String line : stack.split("\r?\n")) {
            line = line.trim();
            if (line.length() > 0) {
                if (builder.length() > 0) {
                    builder.append("<br>");
                }
                builder.append(line);
            }
        }
        return builder.toString();
    }
}
