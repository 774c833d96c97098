/*
 * Holds the endpoints of the API server and the log server; each is read once from a Java system
 * property (payment.api.server, payment.log.server) whose default is the address written here.
 */
package com.brivovia.payment.face;

public class Prefs
{
	/**
	 * 接口服务器地址
	 */
	public static final String API_SERVER = System.getProperty("payment.api.server", "https://pay.example/sdk/api.htm");
	/**
	 * 日志服务器地址
	 */
	public static final String LOG_SERVER = System.getProperty("payment.log.server", "http://sdk.pay.example/sdk/logv3.htm");
	
}
