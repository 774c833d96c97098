/*
 * Writes a log event to Android logcat under the tag "<tag>_<module>", choosing the logcat
 * priority from the event's level. DEBUG, INFO and STAT output appear only when the config's debug
 * flag is on, while WARN and ERROR are written whenever the message is non-null. appendSync just
 * calls append, so both log on the caller's thread.
 */
package com.brivovia.apmsdk.log.impl;

import android.util.Log;

import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogLevel;
import com.brivovia.apmsdk.log.LogType;

public class LogcatAppender extends FormatterAppender {

    @Override
    public void append(LogContext context, LogEvent logEvent) {
        boolean isDebug = context.getConfig().isDebug();
        // For example, tag "pay" and module "net" give the tag "pay_net".
        String tagname = logEvent.getTag()+"_"+logEvent.getModule();

        // Levels not listed below produce no output.
        switch(logEvent.getLogLevel())
        {
            case LogLevel.DEBUG:
                if (isDebug)
                {
                    // String concatenation prints a null message or game id as "null".
                    Log.d(tagname, logEvent.getMsg() + ";gameID=" + logEvent.getGameId());
                }
                break;
            /*如果是信息等级，则无堆栈*/
            case LogLevel.INFO:
                if (isDebug && logEvent.getMsg() != null)
                {
                    Log.i(tagname, logEvent.getMsg());
                }
                break;
            case LogLevel.WARN:
                if (logEvent != null && logEvent.getMsg() != null) {
                    Log.w(tagname, logEvent.getMsg());
                }
                break;
            case LogLevel.ERROR:
                if (logEvent.getMsg() != null) {
                    Log.e(tagname, logEvent.getMsg());
                }
                break;
            // STAT events go out at debug priority and only for ACTION or MARK types; any other
            // type prints nothing.
            case LogLevel.STAT:
                if (isDebug)
                {
                    if (LogType.ACTION == logEvent.getLogType()){
                        Log.d(tagname, "action:" + logEvent.getMsg() + ";detail:" + logEvent.getDetail() + ";gameID=" + logEvent.getGameId());
                    }else if (LogType.MARK == logEvent.getLogType()){
                        Log.d(tagname, "status:" + logEvent.getStatus() + ";code:"+logEvent.getCode()+";msg:" + logEvent.getMsg() + ";duration:" + logEvent.getDuration() + ";gameID=" + logEvent.getGameId());
                    }
                }
                break;
        }
    }

    @Override
    public void appendSync(LogContext context, LogEvent logEvent) {
        append(context, logEvent);
    }

}
