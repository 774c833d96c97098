/*
 * Plain int codes for how much log output gets uploaded, from 0 for none up to 4 for errors, stats
 * and info together.
 */
package com.brivovia.apmsdk.log;

public class LogUploadLevel {

	/**
	 * 暂不上传
	 */
	public static final int NO = 0;
	/**
	 * 错误上传
	 */
	public static final int ERROR = 1;
	/**
	 * 统计上传
	 */
	public static final int STAT = 2;
	/**
	 * 错误和统计日志
	 */
	public static final int ERROR_STAT = 3;
	/**
	 * 错误和统计和信息日志
	 */
	public static final int ALL = 4;
}
