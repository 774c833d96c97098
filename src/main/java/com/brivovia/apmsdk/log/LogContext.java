/*
 * Process-wide singleton that holds what the logging code needs at run time: the system proxy, the
 * LogConfig and the log folder name, plus a shared encoder and executors. It resolves the internal
 * and external log directories by appending the folder name to the app's files directories.
 * setSystemProxy must be called before either path getter, and setLogConfig before getConfig is
 * used, since both start null.
 */
package com.brivovia.apmsdk.log;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.impl.M9LogEncoder;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 日志命令运行环境
 */
public class LogContext {

    public static final String CORE_LOGS_FOLDER_NAME = "logs";

    public static final String SHELL_LOGS_FOLDER_NAME = "shell_logs";

    /**
     * M9日志加密模型
     */
    public static final LogEncoder M9_LOG_ENCODER = new M9LogEncoder();

    /**
     * Each executor has one worker thread, so network tasks run one at a time in submission order,
     * and file tasks likewise, independently of each other.
     */
    public static final Executor NETWORK_EXECUTOR = Executors
            .newSingleThreadExecutor();

    public static final Executor FILE_EXECUTOR = Executors
            .newSingleThreadExecutor();

    public static boolean sIsUploadSuccess = false;

    /**
     * 系统代理
     */
    public static interface SystemProxy {
        Context getContext();

        String getOSName();

        String getOSVersion();

        String getNetworkType();

        String getIMEI();

        String getPhoneNumber();

        long getLeftExternalStorage();

        long getLeftInternalStorage();

        String getMac();

        String getIMSI();

        String getICCID();

        String getModel();

        String getUserId();

        String getGameSDKVersion();

        String getBizId();

        String getChannelId();

        String getGameId();

        String getSimOperator();

        public String getSDKVersion();

        public String getSDKCI();

    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call; class initialization makes this thread-safe
         * without locking.
         */
        private static final LogContext instance = new LogContext();
    }

    public static final LogContext getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 系统代理对象
     */
    private SystemProxy systemProxy;
    /**
     * 日志配置
     */
    private LogConfig config;
    /**
     * 目录名称
     */
    private String logFolderName = CORE_LOGS_FOLDER_NAME;

    /**
     * 取日志属性配置
     * 
     * @return
     */
    public LogConfig getConfig() {
        return config;
    }

    /**
     * 取外存目录
     * 
     * @return 外存日志目录路径 或 null
     */
    public String getExternalLogPath() {

        File extFile = this.systemProxy.getContext().getExternalFilesDir(null);

        // Returns null when there is no external files directory or the storage permission flag is
        // false; HistoryLogCtrl then skips the external folder.
        if (extFile == null || !CommonVars.HAS_STORAGE_PERMISSION) {
            return null;
        }

        // With the default folder name the result is the external files directory path followed by
        // File.separator and logs.
        return extFile.getAbsolutePath() + File.separator + logFolderName;
    }

    /**
     * 取内存目录
     * 
     * @return 内存日志目录路径 或 null
     */
    public String getInternalLogPath() {

        File internalFile = this.systemProxy.getContext().getFilesDir();

        if (internalFile == null)
            return null;

        return internalFile.getAbsolutePath() + File.separator + logFolderName;

    }

    public SystemProxy getSystemProxy() {
        return systemProxy;
    }

    public void setLogConfig(LogConfig config) {
        this.config = config;
    }

    public void setLogFolderName(String logFolderName) {

        // Null or empty names are ignored, keeping the previous name, which is initially logs.
        if (!TextUtils.isEmpty(logFolderName)) {

            this.logFolderName = logFolderName;
        }

    }

    public void setSystemProxy(SystemProxy systemProxy) {
        this.systemProxy = systemProxy;
    }

    private LogContext() {
    }
}
