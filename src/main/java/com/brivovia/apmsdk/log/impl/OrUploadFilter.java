/*
 * Checks child filters in order and returns true as soon as one returns true; an empty filter list
 * returns false.
 */
package com.brivovia.apmsdk.log.impl;

public class OrUploadFilter extends CompositeUploadFilter
{
    @Override
    public boolean filter(String logFile)
    {
        boolean ret = false;
        for(UploadFilter filter : filters)
        {
            ret = filter.filter(logFile);
            if(ret){
                break;
            }
        }
        return ret;
    }
}
