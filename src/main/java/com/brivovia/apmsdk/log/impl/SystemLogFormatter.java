/*
 * Rebuilds decoded SYSTEM log records into the upload data array. Fields are renamed and converted
 * on the way: the stored errtime moves to "ct", the level number becomes a name, and "errtime" is
 * refilled with the current time. Records enter through buildDataArray; formatEvents returns null
 * here.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogLevel;
import com.brivovia.apmsdk.log.LogType;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemLogFormatter extends MessageDetailLogFormatter {

    public SystemLogFormatter()
    {
        super(LogType.SYSTEM);
    }

    @Override
    @Deprecated
    protected JSONArray formatEvents(List<LogEvent> logEvents) {
        return null;
    }

    /**
     * Only WARN and ERROR have names; any other level becomes "unknown" plus its number, e.g. 7
     * gives "unknown7", and a missing level reads as 0, giving "unknown0".
     */
    static String levelName(int level)
    {
        if ( level == LogLevel.WARN )
        {
            return "warning";
        }
        else if ( level == LogLevel.ERROR )
        {
            return "error";
        }
        return "unknown"+level;
    }

    @Override
    protected String messageKey() {
        return "msg";
    }

    @Override
    protected JSONArray buildDataArray(List<JSONObject> logJsons) {
        JSONArray dataArray = new JSONArray();
        JSONObject json = null;
        for (JSONObject logJson : logJsons)
        {
            json = new JSONObject();
            try
            {
                // opt returns null for absent keys, and org.json's put with a null value removes
                // the key, so absent fields are simply left out.
                json.put("code", logJson.opt("code"));
                json.put("ct", logJson.opt("errtime"));
                json.put(messageKey(), logJson.opt("msg"));
                json.put("detail", logJson.opt("detail"));
                json.put("class", logJson.opt("class"));
                json.put("level", levelName(logJson.optInt("level")));
                json.put("network", logJson.opt("network"));
                json.put("errtime", LogUtil.formatDate(new Date()));
                json.put("runtime", logJson.opt("runtime"));
                // In multi-integration mode an empty or missing game id is replaced by
                // CommonVars.GAME_ID; otherwise the record keeps its own.
                if (CommonVars.INTEGRATION_MODE == CommonVars.MODE_MULTI_INTEGRATION) {
                    if (TextUtils.isEmpty(logJson.optString("gameid"))) {
                        json.put("gameid", CommonVars.GAME_ID);
                    }else{
                        json.put("gameid", logJson.optString("gameid"));
                    }
                }
                dataArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataArray;
    }
}
