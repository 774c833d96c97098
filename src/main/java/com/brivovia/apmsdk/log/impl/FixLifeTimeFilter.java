/*
 * Accepts log files whose name-encoded date is more than lifeDays whole days before the reference
 * date; names without a parsable date are never accepted.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class FixLifeTimeFilter implements FileFilter {
    private Date date;

    private int lifeDays;

    public FixLifeTimeFilter(Date date, int lifeDays) {
        super();
        this.date = date;
        this.lifeDays = lifeDays;
    }

    static boolean isExpired(Date date, String fileName, int lifeDays) {
        Date fileDate = LogUtil.getDateFromFileName(fileName);
        if (fileDate == null) {
            return false;
        }
        long deltaMillis = date.getTime() - fileDate.getTime();
        // Integer division drops partial days: a file 2.9 days old gives 2, which does not exceed
        // a lifeDays of 2.
        long deltaDays = deltaMillis / (24 * 60 * 60 * 1000);
        return deltaDays > lifeDays;
    }

    @Override
    public boolean accept(File pathname) {
        return isExpired(date, pathname.getName(), lifeDays);
    }

}
