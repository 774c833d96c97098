/*
 * Reads the app's version code, another package's version name, the package name and the top
 * activity of the front task; lookups that fail give 0 or an empty string.
 */
package com.brivovia.apmsdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用包信息
 */
public class PackageUtil {

    public static int getPackageVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPackageVersionName(Context context, String pkgName) {
        try {
            // versionName is null when the manifest declares none; that becomes an empty string,
            // as does a package that is not installed.
            String name = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPkgName(Context context) {
        return context.getPackageName();
    }

    /**
     * 前台任务顶部Activity的类名，取不到时为空字符串
     */
    public static String getTopActivity(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asking for one task returns at most the most recent one, whose topActivity is the
            // activity on screen; on newer Android releases the list is limited to the caller's
            // own tasks.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
