/*
 * Base for appenders holding an optional formatter and encoder. formatEvent formats an event and
 * runs the result through the encoder; encryptString separately converts text via
 * NativeApi.m9encode for file output.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.log.LogAppender;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEncoder;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogFormatter;
import com.brivovia.payment.sdk.NativeApi;

import java.io.UnsupportedEncodingException;

public abstract class FormatterAppender implements LogAppender {
    protected LogEncoder encoder;

    protected LogFormatter formatter;

    protected String formatEvent(LogContext context, LogEvent event) {
        if (formatter == null) {
            // With no formatter the event formats to an empty string and the encoder is skipped.
            return "";
        } else {
            String s = formatter.format(context, event);
            return encodeString(s);
        }
    }

    String encodeString(String s) {
        // Empty text or a missing encoder returns the input unchanged.
        if (!TextUtils.isEmpty(s) && encoder != null) {
            return encoder.encode(s);
        }
        return s;
    }

    String encryptString(String s) {
        // Empty input, or an unsupported encoding, returns an empty string rather than null.
        String logContent = "";
        if (!TextUtils.isEmpty(s)) {
            try {
                byte[] bitContent = NativeApi.m9encode(s.getBytes("UTF-8"));
                logContent = new String(bitContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return logContent;
    }

    public void setEncoder(LogEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

}
