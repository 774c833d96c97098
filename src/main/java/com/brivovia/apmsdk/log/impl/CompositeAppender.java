/*
 * Fans each log event out to a list of child appenders, in list order, for both asynchronous and
 * synchronous appends.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.LogAppender;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogFormatter;

import java.util.List;

public class CompositeAppender extends FormatterAppender {

    private List<LogAppender> appenders;

    public CompositeAppender(List<LogAppender> appenders) {
        this.appenders = appenders;
    }

    @Override
    public void append(LogContext context, LogEvent event) {
        for (LogAppender appender : appenders) {
            appender.append(context, event);
        }
    }

    @Override
    public void appendSync(LogContext context, LogEvent event) {
        for (LogAppender appender : appenders) {
            appender.appendSync(context, event);
        }
    }

    /**
     * Returns the list passed to the constructor itself, not a copy, so changes made through it
     * affect later appends.
     */
    public List<LogAppender> children() {
        return appenders;
    }

    @Override
    public void setFormatter(LogFormatter formatter) {
        super.setFormatter(formatter);
        // Children receive the same formatter instance as this appender, so formatting stays
        // consistent across all of them.
        if (appenders != null) {
            for (LogAppender appender : appenders) {
                appender.setFormatter(formatter);
            }
        }
    }

}
