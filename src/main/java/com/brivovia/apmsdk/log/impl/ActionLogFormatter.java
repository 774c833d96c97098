/*
 * Turns action-log records into the JSON array for the action log type, copying code, message,
 * detail, class and network and adding an apn string and a fresh errtime. buildDataArray works on
 * stored JSON records; the deprecated formatEvents builds the same shape straight from LogEvent
 * objects but without apn or runtime.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogType;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLogFormatter extends MessageDetailLogFormatter {

    public ActionLogFormatter() {
        super(LogType.ACTION);
    }

    @Override
    protected String messageKey() {
        // The message text is written under this key, acts, by both formatting paths.
        return "acts";
    }

    @Override
    protected JSONArray buildDataArray(List<JSONObject> jsonObjects) {
        JSONArray array = new JSONArray();
        for (JSONObject jsonObject : jsonObjects) {
            JSONObject logJsonObject = new JSONObject();
            try {
                logJsonObject.put("code", jsonObject.opt("code"));
                // ct carries the record's original errtime; errtime itself is replaced by the
                // current time formatted by LogUtil.formatDate.
                logJsonObject.put("ct", jsonObject.opt("errtime"));
                logJsonObject.put(messageKey(), jsonObject.opt("msg"));
                logJsonObject.put("detail", jsonObject.opt("detail"));
                logJsonObject.put("class", jsonObject.opt("class"));
                logJsonObject.put("network", jsonObject.opt("network"));
                logJsonObject.put("errtime", LogUtil.formatDate(new Date()));
                // apn joins the global network type with the current subtype name in parentheses,
                // so a type T and subtype S give T(S).
                String apn = CommonVars.NETWORK_TYPE + "(" + NetWorkInfoUtil.getSubTypeName(CommonVars.context) + ")";
                logJsonObject.put("apn", apn);
                logJsonObject.put("runtime", jsonObject.opt("runtime"));
                // gameid is added only in multi-integration mode, falling back to
                // CommonVars.GAME_ID when the record has none or an empty one.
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
        JSONArray array = new JSONArray();
        for (LogEvent event : events) {
            JSONObject object = new JSONObject();
            try {
                object.put("code", event.getCode());
                object.put("ct", event.getLogTime());
                object.put(messageKey(), event.getMsg());
                object.put("detail", event.getDetail());
                object.put("class", event.getClassName());
                object.put("network", event.getNetwork());
                object.put("errtime", LogUtil.formatDate(new Date()));
                if (CommonVars.INTEGRATION_MODE == CommonVars.MODE_MULTI_INTEGRATION) {
                    // Unlike buildDataArray, this path writes the fallback game id back into the
                    // event itself before copying it.
                    if (TextUtils.isEmpty(event.getGameId())) {
                        event.setGameId(CommonVars.GAME_ID);
                    }
                    object.put("gameid", event.getGameId());
                }
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

}
