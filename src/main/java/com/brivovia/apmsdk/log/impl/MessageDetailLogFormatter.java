/*
 * Gives every subclass the same base block, a fresh BaseInfo formatting of the system proxy on
 * each call, and declares a messageKey hook for naming the message field.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.info.BaseInfo;

import org.json.JSONObject;

public abstract class MessageDetailLogFormatter extends JsonLogFormatter {

    public MessageDetailLogFormatter(int type) {
        super(type);
    }

    protected abstract String messageKey();

    /* (non-Javadoc)
	 * @see com.brivovia.apmsdk.log.impl.JsonLogFormatter#formatBase(com.brivovia.apmsdk.log.LogContext.SystemProxy)
	 */
    @Override
    protected JSONObject formatBase(LogContext.SystemProxy sp) {
        return new BaseInfo().formatBaseInfo(sp);
    }
}
