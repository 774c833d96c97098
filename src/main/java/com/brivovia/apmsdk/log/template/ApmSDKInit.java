/*
 * Starts the monitoring components and configures logging from a launch Intent. init hooks a
 * LogPrinter into the main looper, initializes the Java crash handler and starts signal-strength
 * listening. It then copies the user, game, channel, debug and permission extras into CommonVars,
 * and only then calls Logger.init with the "logs" directory name. Every component receives the
 * application context of the Context passed in, not the Context itself.
 */
package com.brivovia.apmsdk.log.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.TeleSignalStrengthUtils;
import com.brivovia.apmsdk.log.Logger;
import com.brivovia.apmsdk.log.blockcanary.LogPrinter;
import com.brivovia.apmsdk.log.crash.JavaCrashHandler;

/**
 * 采集单元初始化类，在这里添加采集组件需要的参数
 */
public class ApmSDKInit {

    /* 保存日志到本地的文件目录名称 */
    private final static String LOG_DIR_NAME = "logs";

    /* 用户授权要采集的组件添加信息 */
    public static void init(Context context, Intent intent) {
        initBlockCanary(context); // 初始化异常监控功能
        initCrashHandler(context); // 初始化Crash处理功能
        initSignalStrengthUtils(context); // 初始化网络信号收集功能

        initLogVars(context, intent); // 日志采集需要的参数
    }


    /* 异常监控 */
    private static LogPrinter logPrinter;

    /**
     * Each call creates a new LogPrinter and overwrites the static field, so a second init
     * replaces the earlier instance.
     */
    private static void initBlockCanary(Context ctx) {
        logPrinter = new LogPrinter(ctx.getApplicationContext());
        // A Looper holds a single message Printer, so this replaces any printer set before on the
        // main looper. From then on, the LogPrinter gets a text line before and after each message
        // the main thread dispatches.
        Looper.getMainLooper().setMessageLogging(logPrinter);
    }

    /* Crash处理 */
    private static void initCrashHandler(Context ctx) {
        JavaCrashHandler.getInstance().init(ctx.getApplicationContext());
    }

    /* 网络信号收集初始化 */
    private static void initSignalStrengthUtils(Context context) {
        TeleSignalStrengthUtils.startListen(context
                .getApplicationContext());
    }

    /* 日志采集需要的参数初始化 */
    private static void initLogVars(Context context, Intent intent) {
        // CommonVars is filled before Logger.init runs.
        applyIntentConfig(context.getApplicationContext(), intent); // 初始化公共变量
        Logger.init(LOG_DIR_NAME); // Logger组件初始化
    }


    /**
     * 应用外部的初始化配置
     *
     */
    private static void applyIntentConfig(Context context, Intent intent) {
        Bundle bundle = new Bundle();

        // 用户信息
        bundle.putString("user_id", intent.getStringExtra("user_id"));

        // 游戏信息
        bundle.putString("game_id", intent.getStringExtra("game_id"));
        // A missing channel_id is stored as "", while missing user_id and game_id go in as null.
        // debug_mode and both permission flags default to false when absent.
        String channelId = intent.getStringExtra("channel_id");
        bundle.putString("channel_id", channelId == null ? "" : channelId);

        // 选项
        bundle.putBoolean("debug_mode", intent.getBooleanExtra("debug_mode", false));

        // 权限
        CommonVars.HAS_PHONE_PERMISSION = intent.getBooleanExtra("phonePermission", false);
        // The permission flags are written straight into CommonVars, not into the bundle, and are
        // set before CommonVars.initVars is called.
        CommonVars.HAS_STORAGE_PERMISSION = intent.getBooleanExtra("storagePermission", false);

        // 其它信息
        CommonVars.initVars(context, bundle); // 初始化公共信息
    }


}
