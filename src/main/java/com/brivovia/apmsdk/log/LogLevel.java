package com.brivovia.apmsdk.log;

/**
 * 日志等级常量
 */
public class LogLevel {

	/**
	 * 不输出日志
	 */
	public final static int NO = 0;
	
	/**
	 * 调试模式
	 */
	public final static int DEBUG = 1;
	
	/**
	 * 普通信息
	 */
	public final static int INFO = 2;
	
	/**
	 * 警告信息
	 */
	public final static int WARN = 3;
	
	/**
	 * 错误信息
	 */
	public final static int ERROR = 4;
	
	/**
	 * 统计信息
	 */
	public final static int STAT = 5;
	
	/**
	 * 致命错误
	 */
	public final static int FATAL = 6;

    /**
     * ANR错误
     */
    public final static int ANR = 7;

	/**
	 * 全日志
	 */
	public final static int ALL = 8;

}
