/*
 * Maps a LogType value to a formatter. Each provider builds one instance of each of the five
 * formatters up front and returns the same instance on every call, so all events handled through
 * one provider share them.
 */
package com.brivovia.apmsdk.log;

import com.brivovia.apmsdk.log.impl.ANRLogFormatter;
import com.brivovia.apmsdk.log.impl.ActionLogFormatter;
import com.brivovia.apmsdk.log.impl.FatalLogFormatter;
import com.brivovia.apmsdk.log.impl.MarkLogFormatter;
import com.brivovia.apmsdk.log.impl.SystemLogFormatter;

/**
 * 日志格式器配置
 */
public class LogFormatterProvider {

	LogFormatter systemFormatter = new SystemLogFormatter();
	LogFormatter actionFormatter = new ActionLogFormatter();
	LogFormatter markFormatter = new MarkLogFormatter();
	LogFormatter fatalFormatter = new FatalLogFormatter();
	LogFormatter anrFormatter = new ANRLogFormatter();

	
    public LogFormatter get(int logType) {

        LogFormatter result = null;

        switch (logType) {

	        case LogType.SYSTEM:
	            result = systemFormatter;
	            break;
	            
            case LogType.ACTION:
                result =  actionFormatter;
                break;
                
            case LogType.ANR:
                result =  anrFormatter;
                break;
                
            case LogType.MARK:
                result =  markFormatter;
                break;
                
            case LogType.FATAL:
                result =  fatalFormatter;
                break;
                
	        // Any other type, for example 0 or a value above 5, returns null, so callers check the
	        // result before formatting.
	        default:
	        	// 不需要记录的日志
	        }
        return result;
    }
}
