/*
 * Reports three runtime figures as display strings: the system's available RAM from
 * ActivityManager in whole megabytes, the Java heap used by this process in kilobytes, and an
 * overall CPU usage percentage from two reads of /proc/stat. Every method is static and keeps no
 * state between calls. readCpuUsageRate blocks its calling thread for about 360 ms, so each call
 * costs at least that long.
 */
package com.brivovia.apmsdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class RuntimeSystemUtils {
    public static String getSysRamFreeMemSize(Context context) { //获取系统剩余内存

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Integer division truncates, so 1,610,612,736 bytes gives "1536MB" and anything under 1
        // MiB reads as "0MB".
        return mi.availMem / (1024 * 1024) + "MB";
    }

    public static String getUsedMemorySize() { //获取程序已用内存

        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = 0L;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            // Used memory is the heap claimed from the system minus its free part: a total of
            // 8,388,608 and free of 3,145,728 give 5,242,880 bytes, returned as "5120KB". If
            // anything throws, usedSize stays 0 and "0KB" is returned.
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize / 1024 + "KB";
    }

    public static String readCpuUsageRate() { //获取系统CPU使用率
        // This "0" is returned unchanged when the read throws an IOException; other exceptions,
        // such as a parse failure, are not caught here.
        String cpuStateString = "0";
        try {
            RandomAccessFile statFile = new RandomAccessFile("/proc/stat", "r");
            // 第一次采集CPU时间
            String str = statFile.readLine();
            // The first line is split on runs of spaces. Index 4 is taken as idle time, and
            // indexes 1 to 3 (user, nice, system) and 6 to 8 (irq, softirq, steal) are summed as
            // busy time; iowait at index 5 is left out.
            String[] cpuInfos = str.split(" +");
            long idleCpuTime1 = Long.parseLong(cpuInfos[4]);
            long totalCpuTime1 = Long.parseLong(cpuInfos[1]) + Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3])
                    + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[7])
                    + Long.parseLong(cpuInfos[8]);
            // 休眠360毫秒
            try {
                // The pause lets the kernel counters advance between the two samples. An interrupt
                // is swallowed, so the second sample may come sooner.
                Thread.sleep(360);
            } catch (Exception e) {
            }
            // 第二次采集CPU时间
            statFile.seek(0);
            // Rewinding with seek(0) makes the same open file yield a fresh first line for the
            // second sample.
            str = statFile.readLine();
            statFile.close();
            cpuInfos = str.split(" +");
            long idleCpuTime2 = Long.parseLong(cpuInfos[4]);
            long totalCpuTime2 = Long.parseLong(cpuInfos[1]) + Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3])
                    + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[7])
                    + Long.parseLong(cpuInfos[8]);
            // 算出CPU使用率
            float cpuUseRate = (totalCpuTime2 - totalCpuTime1) * 100F
                    / (totalCpuTime2 + idleCpuTime2 - (totalCpuTime1 + idleCpuTime1));
            // The rate is the busy delta times 100 over busy plus idle delta. Busy 1000→1090 with
            // idle 5000→5010 gives 90·100/100, formatted as "90.00". If neither counter moved, 0/0
            // in float gives NaN, which is formatted as "NaN".
            cpuStateString = String.format(Locale.CHINA, "%.2f", cpuUseRate);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuStateString;
    }
}
