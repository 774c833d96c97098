/*
 * Allows upload once the log file holds more items than the limit: with a limit of 50, a count of
 * 50 fails and 51 passes.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.utils.LogUtil;

public class ItemCountLimitFileUploadFilter implements UploadFilter {
    private final long limit;

    public ItemCountLimitFileUploadFilter(long limit) {
        this.limit = limit;
    }

    @Override
    public boolean filter(String filePath) {
        return LogUtil.getLogCount(filePath) > limit;
    }

}
