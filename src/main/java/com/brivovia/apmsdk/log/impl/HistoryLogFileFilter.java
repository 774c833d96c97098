/*
 * Accepts log files whose name-encoded date lies more than the given number of days before the
 * reference date, comparing exact milliseconds.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class HistoryLogFileFilter implements FileFilter {
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private final Date date;
    private final int days;

    public HistoryLogFileFilter(Date date, int days) {
        this.date = date;
        this.days = days;
    }

    static boolean isOlderThan(String fileName, Date date, long days) {
        Date fileDate = LogUtil.getDateFromFileName(fileName);
        if (fileDate == null) {
            return false;
        }
        long deltaMillis = date.getTime() - fileDate.getTime();
        // Unlike whole-day counting, one day plus one millisecond already exceeds a limit of one
        // day; names without a parsable date return false.
        return deltaMillis > days * ONE_DAY_MILLIS;
    }

    @Override
    public boolean accept(File pathname) {
        return isOlderThan(pathname.getName(), date, days);
    }

}
