/*
 * Filters a log file when its length is strictly greater than maxSize bytes; a missing file
 * reports length 0, so it passes unless maxSize is negative.
 */
package com.brivovia.apmsdk.log.impl;

import java.io.File;

public class SizeLimitFileUploadFilter implements UploadFilter
{
    private final long maxSize;

    public SizeLimitFileUploadFilter(long maxSize)
    {
        this.maxSize = maxSize;
    }

    @Override
    public boolean filter(String logFile) {
        File file = new File(logFile);
        long size = file.length();
        if ( size > maxSize )
        {
            return true;
        }
        return false;
    }
}
