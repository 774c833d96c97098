/*
 * Contract for turning logs into strings: one method formats a single event for network sending,
 * the other formats a JSONArray of stored records and may throw JSONException. The constants are
 * interface fields, hence public static final key names.
 */
package com.brivovia.apmsdk.log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 日志格式器接口
 */
public interface LogFormatter {

	/**
	 * 格式字符串(网络传输)
	 * @param context
	 * @param event
	 * @return
	 */
	String format(LogContext context, LogEvent event);

	/**
	 * 格式JSON的字符串(日志存储使用)
	 * @param context
	 * @param jsons
	 * @return
	 */
    String format(LogContext context, JSONArray jsons) throws JSONException;

	String LEVEL_STRING = "level";
	String RUNTIME_STRING = "runtime";
	String GAMEID_STRING = "gameid";
	String CLASS_STRING = "class";
	String CODE_STRING = "code";
	String ERRTIME_STRING = "errtime";
	String NETWORK_STRING = "network";
	String DETAIL_STRING = "detail";
	String MSG_STRING = "msg";
	String DURATION_STRING = "duration";
}
