package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemLogFormatter extends MessageDetailLogFormatter {

    public SystemLogFormatter()
    {
        super(1);
    }

    @Override
    @Deprecated
    protected JSONArray formatEvents(List<LogEvent> logEvents) {
        return null;
    }

    static String levelName(int level)
    {
        if ( level == 3 )
        {
            return "warning";
        }
        else if ( level == 4 )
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
        for (JSONObject json2 : logJsons)
        {
            json = new JSONObject();
            try
            {
                json.put("code", json2.opt("code"));
                json.put("ct", json2.opt("errtime"));
                json.put(messageKey(), json2.opt("msg"));
                json.put("detail", json2.opt("detail"));
                json.put("class", json2.opt("class"));
                json.put("level", levelName(json2.optInt("level")));
                json.put("network", json2.opt("network"));
                json.put("errtime", LogUtil.formatDate(new Date()));
                json.put("runtime", json2.opt("runtime"));
                if (CommonVars.INTEGRATION_MODE == 1) {
                    if (TextUtils.isEmpty(json2.optString("gameid"))) {
                        json.put("gameid", CommonVars.GAME_ID);
                    }else{
                        json.put("gameid", json2.optString("gameid"));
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
