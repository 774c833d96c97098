package com.brivovia.apmsdk.log;

/**
 * 日志输出器
 */
public interface LogAppender {

    /**
     * 设置日志格式器
     * 
     * @param formatter
     *            日志格式器
     */
    public void setFormatter(LogFormatter formatter);

    /**
     * 追加日志到输出
     * 
     * @param context
     *            运行上下文
     * @param log
     *            需要输出的日志事件对象
     */
    public void appendSync(LogContext context, LogEvent log);

    /**
	 * 异步执行
     */
    public void append(LogContext context, LogEvent log);

}
