/*
 * Compares dotted numeric version strings part by part and returns -1, 0 or 1.
 */
package com.brivovia.apmsdk.common.utils;

public class VersionUtil  { //版本工具类
    public static int versionCompare(String nowVersion, String serverVersion) { //版本号比较 返回 -1 or 0 or 1 分别代表 now < == > server
        try {
            String[] version1Array = nowVersion.split("\\.");
            String[] version2Array = serverVersion.split("\\.");
            int minLength = version1Array.length <= version2Array.length ? version1Array.length : version2Array.length;
            // Parts are compared as integers, so "1.10" is greater than "1.9". The first differing
            // part decides the result.
            for (int i = 0; i < minLength; i++) {
                int part1 = Integer.valueOf(version1Array[i].trim());
                int part2 = Integer.valueOf(version2Array[i].trim());
                if (part1 > part2) {
                    return 1;
                }
                if (part1 < part2) {
                    return -1;
                }
            }
            // When the shared parts are equal, the string with more parts is greater, so "1.2"
            // against "1.2.0" gives -1.
            if (version1Array.length <= version2Array.length) {
                if (version1Array.length < version2Array.length) {
                    return -1;
                }
            } else {
                return 1;
            }
            return 0;
        } catch (Throwable e) {
            // A null input or a non-numeric part, such as "1.2-beta", returns 0, the same as
            // equal.
            return 0;
        }
    }
}
