/*
 * Holds the fixed endpoint constants for the API server and the log server.
 */
package com.brivovia.payment.face;

public class Prefs
{
	/**
	 * 接口服务器地址
	 */
	public static final String API_SERVER = "https://pay.example/sdk/api.htm";
	/**
	 * 日志服务器地址
	 */
	public static final String LOG_SERVER = "http://sdk.pay.example/sdk/logv3.htm";
	
}
