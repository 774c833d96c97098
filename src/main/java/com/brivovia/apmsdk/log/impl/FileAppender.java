/*
 * Writes each log event as a JSON record into a log file on external or internal storage, and
 * hands the file to an uploader once the upload filter allows it. append queues the work on a
 * shared executor and appendSync does it on the calling thread; both go through appendToStorage,
 * which picks storage, builds the JSON via buildLogJson, passes it through encryptString and
 * writes it. When no storage has room it deletes old logs and retries once, then falls back to the
 * network appender.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.common.utils.TraceRecord;
import com.brivovia.apmsdk.log.HistoryLogCtrl;
import com.brivovia.apmsdk.log.LogAppender;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogFileUploader;
import com.brivovia.apmsdk.log.LogLevel;
import com.brivovia.apmsdk.log.info.RuntimeInfo;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAppender extends FormatterAppender {
    private static final String TAG = "FileAppender";
    /**
     * Static, so every FileAppender shares one executor; setExecutor replaces it for all
     * instances.
     */
    private static Executor executor = LogContext.FILE_EXECUTOR;

    static void setExecutor(Executor executor) {
        FileAppender.executor = executor;
    }

    /**
     * Joined to the chosen storage directory to form the target file path.
     */
    String fileName;

    private String buildLogJson(LogEvent event) {
        String logJsonString = null;
        JSONObject logJsonObject = new JSONObject();
        // A null event or an empty message yields null, and appendToStorage then writes nothing.
        if (event != null && !TextUtils.isEmpty(event.getMsg())) {
            String className = event.getModule() + "_" + event.getTag();


            try {
                logJsonObject.put("class", className);
                logJsonObject.put("msg", event.getMsg());
                logJsonObject.put("detail", event.getDetail());
                logJsonObject.put("code", event.getCode());
                logJsonObject.put("level", event.getLogLevel());
                logJsonObject.put("errtime", event.getLogTime());
                logJsonObject.put("network", NetWorkInfoUtil.getSubTypeName(CommonVars.context));
                logJsonObject.put("duration", event.getDuration());

                // In multi-integration mode a missing game id is filled from CommonVars.GAME_ID
                // and written back into the event.
                if (CommonVars.INTEGRATION_MODE == CommonVars.MODE_MULTI_INTEGRATION) { // 非独立运行时需要加入gameid
                    if (TextUtils.isEmpty(event.getGameId())) {
                        event.setGameId(CommonVars.GAME_ID);
                    }
                    logJsonObject.put("gameid", event.getGameId());
                }
                // Runtime info is collected only for ERROR, FATAL and ANR events; FATAL and ANR
                // also set TraceRecord.SEND.
                if (LogLevel.ERROR == event.getLogLevel() || LogLevel.FATAL == event.getLogLevel() || LogLevel.ANR == event.getLogLevel()) {
                    if (LogLevel.FATAL == event.getLogLevel()
                            || LogLevel.ANR == event.getLogLevel()) {
                        TraceRecord.SEND = true;
                    }
                    RuntimeInfo runtimeInfo = new RuntimeInfo();
                    logJsonObject.put("runtime", runtimeInfo.formatRuntimeInfo(CommonVars.context));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On a JSONException the partly filled object is still serialized and written.
            logJsonString = encryptString(logJsonObject.toString());
        }
        return logJsonString;
    }

    private void appendToStorage(final LogContext context, boolean retry, LogEvent event) {
        // 优先使用外部存储，外部存储不可用时使用内部存储
        String logPath = context.getExternalLogPath();
        // External storage counts as usable only when its path is known and the remaining space is
        // strictly above the configured limit; space equal to the limit counts as full.
        if (logPath == null
                || context.getSystemProxy().getLeftExternalStorage() <= context.getConfig().getExternalStorageLimit()) {
            logPath = null;
        }
        if (logPath == null) {
            logPath = context.getInternalLogPath();
            if (logPath == null
                    || context.getSystemProxy().getLeftInternalStorage() <= context.getConfig().getInternalStorageLimit()) {
                logPath = null;
            }
        }
        if (logPath == null) {
            Log.w(TAG, "没有可用存储空间");
            if (retry) {
                Log.d(TAG, "开始旧日志检查删除");
                // Deletes logs older than one day, measured from now, before the single retry with
                // retry set to false, which keeps the recursion to one level.
                HistoryLogCtrl.deleteLogs(context, new HistoryLogFileFilter(new Date(), 1));// 默认保留一天的日志
                appendToStorage(context, false, event);// 重试一次
            } else {
                // With no storage after the retry, the event goes to the network appender if one
                // is set and is otherwise dropped.
                if (networkAppender != null) {
                    networkAppender.append(context, event);
                }
            }
            return;
        }
        logPath = logPath + File.separator + fileName;
        String logJsonString = buildLogJson(event);
        if (!TextUtils.isEmpty(logJsonString)) {

            LogUtil.writeLog(logPath, logJsonString);
            // The filter sees the path after this write, so a count-based filter includes the new
            // record.
            if (uploadFilter != null && uploadFilter.filter(logPath)){
                if(fileUploader!=null){
                    HistoryLogCtrl.checkLogCount(context);
                    String newName = LogUtil.generateUploadingLogFileName(logPath);
                    // The file is renamed first, so the uploader gets a file that later writes to
                    // fileName no longer touch; if renaming fails the file stays in place and no
                    // upload starts.
                    if (new File(logPath).renameTo(new File(newName))) { // 重命名文件
                        fileUploader.upload(newName);
                    } else {
                        Log.e(TAG, "重命名文件失败 from:" + logPath + " to:" + newName);
                    }
                }
            }
        }
    }

    // 添加日志到文件
    @Override
    public void append(final LogContext context, final LogEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    appendToStorage(context, true, event);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void appendSync(final LogContext context, final LogEvent event) {

        try {
            appendToStorage(context, true, event);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    public String getFileName() {
        return fileName;
    }

    private UploadFilter uploadFilter;
    private LogFileUploader fileUploader;
    private LogAppender networkAppender;

    public LogFileUploader getFileUploader() {
        return fileUploader;
    }

    public UploadFilter getUploadFilter() {
        return uploadFilter;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUploader(LogFileUploader fileUploader) {
        this.fileUploader = fileUploader;

    }

    public void setNetworkAppender(LogAppender appender) {
        this.networkAppender = appender;
    }

    public void setUploadFilter(UploadFilter uploadFilter) {
        this.uploadFilter = uploadFilter;
    }

}
