/*
 * Reads and writes the log settings kept in the app's private SharedPreferences file logconfig.
 * Each getter reopens the preferences and returns the stored value or its default, so a setter's
 * committed value is seen by the next read; nothing is cached in the object. Debug mode is the one
 * setting with extra sources: a process-wide flag in CommonVars, the stored preference, and a flag
 * file in the app's external files directory. The Context given to the constructor is used for
 * every read and write.
 */
package com.brivovia.apmsdk.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.security.StreamUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * 日志过程中使用到的属性参数
 */
public class LogConfig {
    /**
     * 默认外存空间上限为1M.
     */
    public static final int DEFAULT_EXTERNAL_STORAGE_LIMIT = 1 * 1024 * 1024;
    /**
     * 默认内存空间上限为1M.
     */
    public static final int DEFAULT_INTERNAL_STORAGE_LIMIT = 1 * 1024 * 1024;
    /**
     * 文件最大存储数目
     */
    public static final int DEFAULT_MAX_LOG_FILE_NUMBER = 500;
    /**
     * 文件最大存储天数
     */
    public static final int DEFAULT_MAX_STORAGE_DAYS = 90;
    /**
     * ACTION类型日志文件的最大条数
     */
    public static final int DEFAULT_MAX_LOG_COUNT_OF_ACTION_LOG_FILE = 0;
    /**
     * SYSTEM类型日志文件的最大字节数为2KB
     */
    public static final int DEFAULT_MAX_LOG_FILE_SIZE = 2 * 1024;
    
    /**
     * 默认上传日志级别：错误和统计日志
     */
    public static final int DEFAULT_UPLOAD_LEVEL = LogUploadLevel.ERROR_STAT;
    
    /**
     * 默认调试模式
     */
    public static final boolean DEFAULT_DEBUG_MODE = false;

    /**
     * 日志存储主键
     */
    private static final String PREFS_NAME = "logconfig";
    /**
     * 外部空间限制
     */
    private static final String KEY_EXTERNAL_STORAGE_LIMIT = "externalStorageLimit";
    /**
     * 内部空间限制
     */
    private static final String KEY_INTERNAL_STORAGE_LIMIT = "internalStorageLimit";
    /**
     * 是否为调试模式
     */
    private static final String KEY_IS_DEBUG = "isDebug";
    /**
     * 日志上传级别
     */
    private static final String KEY_UPLOAD_LEVEL = "uploadLevel";
    /**
     * 日志文件上传的尺寸
     */
    private static final String KEY_MAX_LOG_FILE_SIZE = "maxLogFileSize";
    /**
     * 文件存储时间
     */
    private static final String KEY_MAX_STORAGE_DAYS = "maxStorageDays";
    /**
     * 日志行数上传的阈值
     */
    private static final String KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE = "maxLogCountOfActionLogFile";
    /**
     * 本地文件的数量上限
     */
    private static final String KEY_MAX_LOG_FILE_NUMBER = "maxLogFileNumber";

    /**
     * Used for every preference lookup and for locating the debug flag file.
     */
    private final Context appContext;

    public LogConfig(Context appContext) {
        this.appContext = appContext;
    }
    
    /**
     * 判断调试模式<br/>
     * 
     * @return
     */
    private boolean checkDebugFlagFile(Context context, String fName) {

        // Returns true only when the first bytes of the file contain debug=true; any failure, such
        // as a missing file or no external files directory, leaves false.
        boolean isDebug = false;
        FileInputStream fis = null;

        try {
            // getExternalFilesDir(null) can return null when shared storage is unavailable, which
            // the next check covers.
            File sdcard = context.getExternalFilesDir(null);

            if (sdcard != null && sdcard.exists()) {

                // isDebug passes PREFS_NAME as fName, so the file read is named logconfig inside
                // the external files directory.
                String fullName = sdcard.getPath() + File.separator + fName;
                fis = new FileInputStream(fullName);

                // available() gives the bytes readable without blocking. Reading is capped at 100
                // bytes, so debug=true must appear near the start of the file, and an empty file
                // skips the check.
                int len = fis.available();
                if (len > 0) {

                    if (len > 100) {
                        len = 100;
                    }

                    byte[] b = new byte[len];
                    fis.read(b);

                    // Decoded as UTF-8; the marker may appear anywhere within the bytes read.
                    String s = new String(b, "UTF-8");

                    // 判断是否是调试模式
                    if (s.contains("debug=true")) {
                        isDebug = true;
                        // Also sets the process-wide flag, so later isDebug calls return true at
                        // the first check without reading preferences or the file again.
                        CommonVars.debugMode = true;
                    }
                }
            }

        } catch (Exception e) {
            // do nothing

        } finally {
            // Runs on success and failure; fis is still null when the directory check fails or
            // opening throws.
            StreamUtil.close(fis);
        }

        return isDebug;
    }

    /**
     * 获取外存空间大小限制
     * 
     * @return 外存空间大小上限，单位字节
     */
    public int getExternalStorageLimit() {
        // Missing keys fall back to the DEFAULT_ constants, here 1 * 1024 * 1024 = 1048576 bytes.
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        return prefer.getInt(KEY_EXTERNAL_STORAGE_LIMIT,
                DEFAULT_EXTERNAL_STORAGE_LIMIT);
    }

    /**
     * 获取内存空间大小限制
     * 
     * @return 内存空间大小上限，单位字节
     */
    public int getInternalStorageLimit() {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // The internal limit has the same 1048576-byte default as the external one.
        return prefer.getInt(KEY_INTERNAL_STORAGE_LIMIT,
                DEFAULT_INTERNAL_STORAGE_LIMIT);
    }

    /**
     * 获取本地文件的数量上限
     * 
     * @return 本地文件的数量
     */
    public int getMaxFileNumber() {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Defaults to 500; HistoryLogCtrl.checkLogCount deletes the earliest-sorting files beyond
        // this count.
        return prefer.getInt(KEY_MAX_LOG_FILE_NUMBER,
                DEFAULT_MAX_LOG_FILE_NUMBER);
    }

    /**
     * 获取用户轨迹日志文件的条数上限
     * 
     * @return 用户轨迹日志文件的条数上限
     */
    public int getMaxLogCountOfActionLogFile() {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Defaults to 0 when never set; LogAppenderProvider passes this value to the item-count
        // upload filter for ACTION and FATAL files.
        return prefer.getInt(KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE,
                DEFAULT_MAX_LOG_COUNT_OF_ACTION_LOG_FILE);
    }

    /**
     * 获取SYSTEM类型日志文件的最大字节数
     * 
     * @return 文件的最大字节数
     */
    public int getMaxLogFileSize() {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Defaults to 2 * 1024 = 2048 bytes; LogAppenderProvider passes it to the size upload
        // filter for SYSTEM and ANR files.
        return prefer
                .getInt(KEY_MAX_LOG_FILE_SIZE, DEFAULT_MAX_LOG_FILE_SIZE);
    }

    /**
     * 获取文件的最大存活天数<br/>
     * 
     * @return
     */
    public int getMaxStorageDays() {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Defaults to 90 when no value has been stored.
        return prefer.getInt(KEY_MAX_STORAGE_DAYS, DEFAULT_MAX_STORAGE_DAYS);
    }

    /**
     * 获取日志上传级别<br/>
     * 
     * @return
     */
    public int getUploadLevel() {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Defaults to LogUploadLevel.ERROR_STAT; LogAppenderProvider uses this value as the column
        // of its upload matrix.
        return prefer.getInt(KEY_UPLOAD_LEVEL, DEFAULT_UPLOAD_LEVEL);
    }

    /**
     * 是否调试模式
     * 
     * @return
     */
    public boolean isDebug() {
    	
    	 // Checked in order and short-circuited: the static flag, then the stored preference, then
    	 // the flag file, so the file is read only when both others are false. setDebug(false)
    	 // clears neither the static flag nor the file, so either can keep debug mode on.
    	 return CommonVars.debugMode 
    		||  appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_DEBUG, DEFAULT_DEBUG_MODE) 
    		|| checkDebugFlagFile(appContext, PREFS_NAME);
    }

    /**
     * 设置调试模式
     * 
     * @param isDebug
     */
    public void setDebug(boolean isDebug) {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_DEBUG, isDebug);
        // commit writes synchronously and its boolean result is ignored; every setter below
        // follows this pattern with its own key.
        editor.commit();
    }

    /**
     * 设置外存空间大小限制
     * 
     * @param bytesLimit
     *            外存空间大小上限，单位字节
     */
    public void setExternalStorageLimit(int bytesLimit) {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();
        // No range check is made; any int is stored, including zero or negative limits.
        editor.putInt(KEY_EXTERNAL_STORAGE_LIMIT, bytesLimit);
        editor.commit();
    }

    /**
     * 设置内存空间大小限制
     * 
     * @param bytesLimit
     *            内存空间大小上限，单位字节
     */
    public void setInternalStorageLimit(int bytesLimit) {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_INTERNAL_STORAGE_LIMIT, bytesLimit);
        editor.commit();
    }

    /**
     * 设置本地日志文件的存储的数量
     * 
     * @param maxFileNumber
     *            本地存储的日志数目
     */
    public void setMaxFileNumber(int maxFileNumber) {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();
        // checkLogCount deletes files once the count exceeds this value, so lowering it trims
        // files at the next check.
        editor.putInt(KEY_MAX_LOG_FILE_NUMBER, maxFileNumber);
        editor.commit();
    }

    /**
     * 设置每个日志文件中最大的条目数
     * 
     * @param maxCountOfActionLogFile
     *            最大的条目数
     */
    public void setMaxLogCountOfActionLogFile(int maxCountOfActionLogFile) {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();
        // LogAppenderProvider reads this count for ACTION and FATAL file filters on each new
        // event.
        editor.putInt(KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE,
                maxCountOfActionLogFile);
        editor.commit();
    }

    /**
     * 设置日志文件中最大的字节数
     * 
     * @param maxLogFileSize
     *            最大的字节数
     */
    public void setMaxLogFileSize(int maxLogFileSize) {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_MAX_LOG_FILE_SIZE, maxLogFileSize);
        editor.commit();
    }

    /**
     * 设置最大存活天数<br/>
     * 
     * @param maxStorageDays
     */
    public void setMaxStorageDays(int maxStorageDays) {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_MAX_STORAGE_DAYS, maxStorageDays);
        editor.commit();
    }

    /**
     * 设置日志上传级别<br/>
     * 
     * @param uploadLevel
     *            日志上传级别
     */
    public void setUploadLevel(int uploadLevel) {
        SharedPreferences prefer = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();
        // Values outside the range LogAppenderProvider.isUploadAllowed accepts make every upload
        // check fail, leaving only logcat output.
        editor.putInt(KEY_UPLOAD_LEVEL, uploadLevel);
        editor.commit();
    }

}
