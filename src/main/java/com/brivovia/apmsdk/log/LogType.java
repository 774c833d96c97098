package com.brivovia.apmsdk.log;

/**
 * 日志类型常量
 */
public class LogType {

	/**
	 * Android的错误日志
	 */
	public final static int SYSTEM = 1;
	
	/**
	 * 用户动作轨迹
	 */
	public final static int ACTION = 2;
	
	/**
	 * 用于在线统计
	 */
	public final static int MARK = 3;
	
	/**
	 * 游戏内的程序内部错误
	 */
	public static final int FATAL = 4;

	/**
	 * 游戏的ANR错误
	 */
	public static final int ANR = 5;
}
