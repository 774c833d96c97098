/*
 * Mutable data holder for one log record, read by the appender and formatter providers. The full
 * constructor stamps the current time as a formatted string and sets every field except className
 * and network, which stay null until their setters are called.
 */
package com.brivovia.apmsdk.log;

import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;

/**
 * 完成了数据的封装
 */
public class LogEvent {

    /**
     * 日志时间
     */
    private String logTime;
    /**
     * 日志级别
     */
    private int logLevel;
    /**
     * 日志类型
     */
    private int logType;
    /**
     * 日志TAG
     */
    private String tag;
    /**
     * 日志模块
     */
    private String module;
    /**
     * 日志CODE
     */
    private String code;
    /**
     * 日志错误消息
     */
    private String msg;
    /**
     * 日志明细
     */
    private String detail;
    /**
     * 日志是否立刻上传
     */
    private boolean sendNow;

    /**
     * 日志操作类名
     */
    private String className;

    /**
     * 日志操作状态
     */
    private String status;

    /**
     * 日志操作时长
     */
    private long duration;

    /**
     * 日志发生的游戏ID
     */
    private String gameId;

    /**
     * 网络类型
     */
    private String network;

    /**
     * Leaves every field at null, 0 or false, including logTime, which stays null unless
     * setLogTime is called.
     */
    public LogEvent() {
    }

    /**
     * 接受日志信息
     * @param logLevel
     * @param logType
     * @param tag
     * @param module
     * @param code
     * @param msg
     * @param detail
     * @param sendNow
     * @param status
     * @param duration
     * @param gameId
     */
    public LogEvent(int logLevel, int logType, String tag, String module,
            String code, String msg, String detail, boolean sendNow,
            String status, long duration, String gameId) {
        // The time is taken once at construction, not when the event is later written or uploaded.
        this.logTime = LogUtil.formatDate(new Date());
        this.logLevel = logLevel;
        this.logType = logType;
        this.tag = tag;
        this.module = module;
        this.code = code;
        this.msg = msg;
        this.detail = detail;
        // LogAppenderProvider combines this flag with the file size or item-count filter when
        // building the upload filter.
        this.sendNow = sendNow;
        this.status = status;
        this.duration = duration;
        this.gameId = gameId;
    }

    public String getClassName() {
        return className;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public long getDuration() {
        return duration;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * LogAppenderProvider uses this as the row of its upload matrix; only values 1 to 7 can pass.
     */
    public int getLogLevel() {
        return logLevel;
    }

    public String getLogTime() {
        return logTime;
    }

    /**
     * Selects the formatter in LogFormatterProvider and the output branch in LogAppenderProvider;
     * values outside the LogType constants get no formatter and only logcat output.
     */
    public int getLogType() {
        return logType;
    }

    public String getModule() {
        return module;
    }

    public String getMsg() {
        return msg;
    }

    public String getNetwork() {
        return network;
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSendNow() {
        return sendNow;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Overrides the timestamp set by the constructor.
     */
    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setSendNow(boolean sendNow) {
        this.sendNow = sendNow;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
