/*
 * Turns live log events, or stored encoded log lines, into one JSON envelope string for upload.
 * Subclasses supply three hooks: formatBase builds the base block, formatEvents turns LogEvent
 * objects into a data array, and buildDataArray turns decoded JSON records into one. Both format
 * overloads read the shared static flag LogContext.sIsUploadSuccess and attach the base block only
 * while that flag is false. They then add type, userid, the data array serialized as a string, and
 * CommonVars.CTY.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonLogFormatter implements LogFormatter {

	/**
	 * Log type tag set by the subclass; every envelope carries it as a string under "type".
	 */
	private final int type;

	public JsonLogFormatter(int type)
	{
		this.type = type;
	}

	protected abstract JSONObject formatBase(LogContext.SystemProxy sp);

	protected abstract JSONArray formatEvents(List<LogEvent> logEvents);

	protected abstract JSONArray buildDataArray(List<JSONObject> logJsons);

	/**
	 * Maps each decoded record onto a LogEvent; "class" is read with getString and throws when
	 * absent, while the other fields fall back to empty or zero.
	 */
	@Deprecated
	private List<LogEvent> toLogEvents(JSONArray msgs) throws JSONException
	{
		List<LogEvent> logEvents = null;
		if (msgs != null)
		{
			logEvents = new ArrayList<LogEvent>();
			JSONObject json = new JSONObject();
			for(int i=0;i<msgs.length();i++)
			{
				String msg = msgs.getString(i);
				try {
					// The native decoder is tried first; if that call or the JSON parse throws
					// anything, the Java decode path is used instead.
					json = new JSONObject(LogContext.M9_LOG_ENCODER.nativeDecodeLog(msg));
				} catch (Throwable e) {
					// ignore error,will try another way...
					msg = LogContext.M9_LOG_ENCODER.decode(msg);
					// A parse failure on this fallback is not caught here, so a JSONException
					// leaves the method.
					json = new JSONObject(msg);
				}

				LogEvent event = new LogEvent();
				event.setClassName(json.getString("class"));
				event.setCode(json.optString("code"));
				event.setLogLevel(json.optInt("level"));
				event.setLogTime(json.optString("errtime"));
				event.setDetail(json.optString("detail"));
				event.setMsg(json.optString("msg"));
				event.setNetwork(json.optString("network"));
				event.setGameId(json.optString("gameid"));
				logEvents.add(event);
			}
		}
		return logEvents;
	}

	/**
	 * Keeps the input order; null input gives null and an empty array gives an empty list.
	 */
	private List<JSONObject> toJsonObjects(JSONArray msgs) throws JSONException
	{
		List<JSONObject> logJsons = null;
		if (msgs != null)
		{
			logJsons = new ArrayList<JSONObject>();
			JSONObject json = new JSONObject();
			for(int i=0;i<msgs.length();i++)
			{
				String msg = msgs.getString(i);
				try {
					json = new JSONObject(LogContext.M9_LOG_ENCODER.nativeDecodeLog(msg));
				} catch (Throwable e) {
					// ignore error,will try another way...
					msg = LogContext.M9_LOG_ENCODER.decode(msg);
					json = new JSONObject(msg);
				}

				logJsons.add(json);
			}
		}
		return logJsons;
	}

	/* (non-Javadoc)
	 * @see com.brivovia.apmsdk.log.LogFormatter#format(com.brivovia.apmsdk.log.LogContext, com.brivovia.apmsdk.log.LogEvent)
	 */
	@Override
	public String format(LogContext context, LogEvent logEvent) {
		JSONObject obj = new JSONObject();
		try
		{
			if (!LogContext.sIsUploadSuccess)
			{
				obj.put("base", formatBase(context.getSystemProxy()).toString());
			}
			List<LogEvent> events = new ArrayList<LogEvent>();
			events.add(logEvent);
			JSONArray data = formatEvents(events);
			// The type number is stored as text, e.g. type 3 becomes "3".
			obj.put("type", "" + this.type);
			obj.put("userid", context.getSystemProxy().getUserId());
			// The data array is nested as a string value, not as a JSON array.
			obj.put("data", data.toString());
			obj.put("cty", CommonVars.CTY);
		} catch (Throwable th) {th.printStackTrace();}
		return obj.toString();
	}

	/* (non-Javadoc)
	 * @see com.brivovia.apmsdk.log.LogFormatter#format(com.brivovia.apmsdk.log.LogContext, org.json.JSONArray)
	 */
	@Override
	public String format(LogContext context, JSONArray messages) throws JSONException
	{
		// Decoding runs outside the try below, so a JSONException from it reaches the caller.
		List<JSONObject> logJsons = toJsonObjects(messages);
		JSONObject obj = new JSONObject();
		// Null or empty input returns "{}".
		if ( logJsons != null && !logJsons.isEmpty())
		{
			try
			{
				if (!LogContext.sIsUploadSuccess)
				{
					obj.put("base", formatBase(context.getSystemProxy()).toString());
				}
				JSONArray data = buildDataArray(logJsons);
				obj.put("type", "" + this.type);
				obj.put("userid", context.getSystemProxy().getUserId());
				obj.put("data", data.toString());
				obj.put("cty", CommonVars.CTY);
			} catch (Throwable th) {th.printStackTrace();}
		}
		return obj.toString();
	}
}
