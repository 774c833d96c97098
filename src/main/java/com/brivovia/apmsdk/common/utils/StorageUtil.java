/*
 * Measures storage and memory sizes. StatFs gives the total and free bytes of the filesystem that
 * holds a path, and wrappers apply this to the app's internal files directory, the external
 * storage root and the app's external files directory. Total RAM is read from /proc/meminfo. Every
 * size query turns failure into 0, or an empty string for RAM, so callers cannot tell an error
 * from an empty partition. formatSize turns a byte count into a short label in whole KB or MB.
 */
package com.brivovia.apmsdk.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class StorageUtil {

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size) {
        String suffix = null;

        // The count is divided by 1024 at most twice, with truncation, so MB is the largest unit.
        // 1536 gives "1KB", 5,000,000 gives "4MB" and 3 GiB gives "3072MB". Values under 1024,
        // negatives included, come back bare with no suffix, such as "512".
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * 获取路径所在分区的总大小
     */
    @SuppressLint("NewApi")
    public static long getFileTotalSize(String absolutePath) {
        long total = 0;
        try {
            StatFs sf = new StatFs(absolutePath);
            // Below API 18 the total is block count times block size, using the older block
            // getters; from API 18 on, the byte getter is used. Any exception, such as a path that
            // does not exist, leaves 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = sf.getBlockSize();
                total = sf.getBlockCount() * blockSize;
            } else {
                total = sf.getTotalBytes();
            }
        } catch (Exception e) {
        }
        return total;
    }

    @SuppressLint("NewApi")
    public static long getFileAvailableSize(String absolutePath) {
        long availableSize = 0;
        try {
            StatFs sf = new StatFs(absolutePath);
            // Only blocks available to the app are counted, not the reserved free blocks. Any
            // exception leaves 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = sf.getBlockSize();
                @SuppressWarnings("deprecation")
                long availableBlocks = sf.getAvailableBlocks();
                availableSize = availableBlocks * blockSize;
            } else {
                availableSize = sf.getAvailableBytes();
            }
        } catch (Exception e) {
        }

        return availableSize;
    }

    public static boolean isSDCardAvaliable() {
        // Being mounted is not enough: the root must also be writable, so a read-only mount counts
        // as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * 应用程序在内部存储上的可用空间
     *
     * @return long
     */
    public static long getInternalStorageAvaliableSize(Context context) {
        long size = 0;
        // A null context gives 0 instead of an exception.
        if (context != null) {
            return getFileAvailableSize(context.getFilesDir()
                    .getAbsolutePath());
        }
        return size;
    }

    /**
     * SD卡的可用空间
     */
    public static long getAvailableSdCardSize() {
        if (isSDCardAvaliable()) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getPath();
            return getFileAvailableSize(path);
        }
        return 0;
    }

    /**
     * 获取应用程序在外存上的可用空间
     *
     * @param context the context
     * @return available size on external storage
     */
    public static long getExternalStorageAvaliableSize(Context context) {
        long size = 0;
        File externalCacheDir = context.getExternalFilesDir(null);
        // getExternalFilesDir(null) returns null when external storage is not usable, and that
        // case gives 0.
        if (externalCacheDir != null) {
            return getFileAvailableSize(externalCacheDir.getAbsolutePath());
        }
        return size;
    }

    public static String getRamSize() {
        String dir = "/proc/meminfo";
        String res = "";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            br.close();
            // The first line looks like "MemTotal: 3882056 kB". Field 1 is in kB, so it is
            // multiplied by 1024: 3,882,056 kB is 3,975,225,344 bytes, which formatSize turns into
            // "3791MB". An IOException leaves "".
            long totalMemorySize  = Long.valueOf(memoryLine.split("\\s+")[1]) * 1024L;
            res = formatSize(totalMemorySize);
        } catch (IOException e) {
        }
        return res;
    }
}
