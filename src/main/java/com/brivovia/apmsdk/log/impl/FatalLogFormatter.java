/*
 * Turns fatal-crash records into the JSON array for the fatal log type, marking each with level
 * fatal. For native-crash records it replaces the stored dump path with the dump file's contents,
 * so the stack field holds the dump text rather than a path. The deprecated formatEvents returns
 * null, leaving buildDataArray as the only producer.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.FileUtil;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogType;
import com.brivovia.apmsdk.log.Logger;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FatalLogFormatter extends MessageDetailLogFormatter {

    public FatalLogFormatter() {
        super(LogType.FATAL);
    }

    @Override
    protected String messageKey() {
        return "stack";
    }

    @Override
    protected JSONArray buildDataArray(List<JSONObject> jsonObjects) {
        JSONArray array = new JSONArray();
        for (JSONObject jsonObject : jsonObjects) {
            JSONObject logJsonObject = new JSONObject();
            try {
                // getString throws JSONException when class is absent, which skips this record
                // through the catch below rather than stopping the loop.
                String logClass = jsonObject.getString("class");
                logJsonObject.put("class", logClass);
                logJsonObject.put("level", "fatal");
                logJsonObject.put("ct", jsonObject.opt("errtime"));
                // JNI崩溃时msg为dump文件路径，读取文件内容作为堆栈
                if (logClass.contains(Logger.JNI_TAG)) {
                    String stack = FileUtil.readFileToString(jsonObject.getString("msg"));
                    logJsonObject.put(messageKey(), stack);
                } else {
                    logJsonObject.put(messageKey(), jsonObject.opt("msg"));
                }
                logJsonObject.put("network", jsonObject.opt("network"));
                logJsonObject.put("errtime", LogUtil.formatDate(new Date()));
                logJsonObject.put("runtime", jsonObject.opt("runtime"));
                // gameid is sent only in multi-integration mode, defaulting to CommonVars.GAME_ID
                // when the stored one is empty.
                if (CommonVars.INTEGRATION_MODE == CommonVars.MODE_MULTI_INTEGRATION) {
                    if (TextUtils.isEmpty(jsonObject.optString("gameid"))) {
                        logJsonObject.put("gameid", CommonVars.GAME_ID);
                    } else {
                        logJsonObject.put("gameid", jsonObject.optString("gameid"));
                    }
                }
                array.put(logJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    @Override
    @Deprecated
    protected JSONArray formatEvents(List<LogEvent> events) {
        return null;
    }
}
