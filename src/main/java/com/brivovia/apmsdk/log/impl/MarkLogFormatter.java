/*
 * Formats MARK-type events, each into a JSON object with the current time, its code, its status
 * under "rs", its message under "reason", and an optional duration and game id. Events enter
 * through formatEvents; messageKey and buildDataArray return null here.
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

public class MarkLogFormatter extends MessageDetailLogFormatter {

    public MarkLogFormatter()
    {
        super(LogType.MARK);
    }

    @Override
    protected String messageKey() {
        return null;
    }

    @Override
    protected JSONArray buildDataArray(List<JSONObject> logJsons) {
        return null;
    }

    @Override
    protected JSONArray formatEvents(List<LogEvent> logEvents) {
        JSONArray array = new JSONArray();
        JSONObject jo = null;
        for (LogEvent event : logEvents)
        {
            jo = new JSONObject();
            try
            {
                // "ct" is the time of formatting, not the event's own log time.
                jo.put("ct",LogUtil.formatDate(new Date()));
                jo.put("code", event.getCode());
                jo.put("rs",event.getStatus());
                jo.put("reason",event.getMsg());
                // Duration is sent only when positive, as text; 0 is left out and 150 becomes
                // "150".
                if(event.getDuration() > 0){
                    jo.put("duration", "" + event.getDuration());
                }
                // In multi-integration mode an event with no game id gets CommonVars.GAME_ID
                // written back onto the event object itself, so the caller's event changes.
                if (CommonVars.INTEGRATION_MODE == CommonVars.MODE_MULTI_INTEGRATION) {
                    if (TextUtils.isEmpty(event.getGameId())) {
                        event.setGameId(CommonVars.GAME_ID);
                    }
                    jo.put("gameid", event.getGameId());
                }
                array.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
