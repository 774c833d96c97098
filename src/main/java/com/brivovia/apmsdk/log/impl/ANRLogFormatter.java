/*
 * Turns stored ANR records into the JSON array for the ANR log type, reading the keys
 * FileAppender.buildLogJson writes and fixing level to anr. The deprecated LogEvent path returns
 * null, so only buildDataArray produces output.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogType;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRLogFormatter extends MessageDetailLogFormatter {

    public ANRLogFormatter() {
        super(LogType.ANR);
    }

    @Override
    protected String messageKey() {
        // buildDataArray here writes the stack under a fixed key and never calls this.
        return "";
    }

    @Override
    protected JSONArray buildDataArray(List<JSONObject> jsonObjects) {
        JSONArray array = new JSONArray();
        for (JSONObject jsonObject : jsonObjects) {
            JSONObject logJsonObject = new JSONObject();
            try {
                logJsonObject.put("class", jsonObject.opt("class"));
                logJsonObject.put("level", "anr");
                // ct keeps the time stored with the record, while errtime below is replaced with
                // the time of formatting.
                logJsonObject.put("ct", jsonObject.opt("errtime"));
                logJsonObject.put("stack", jsonObject.opt("msg"));
                logJsonObject.put("duration", jsonObject.opt("duration"));
                logJsonObject.put("network", jsonObject.opt("network"));
                logJsonObject.put("errtime", LogUtil.formatDate(new Date()));
                logJsonObject.put("runtime", jsonObject.opt("runtime"));
                // gameid is sent only in multi-integration mode; an empty or missing stored gameid
                // falls back to CommonVars.GAME_ID, since optString yields an empty string for a
                // missing key.
                if (CommonVars.INTEGRATION_MODE == CommonVars.MODE_MULTI_INTEGRATION) { // 非独立运行时需要加入gameid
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
