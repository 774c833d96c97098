/*
 * Plain holder for one lookup's outcome (host name, success flag and reason), filled in place by
 * UCDNSHelper.addStat.
 */
package com.brivovia.apmsdk.common.dns;

public class UCDNSLog
{
    private String hostName;
    private String reason;
    /**
     * Stays false until setResult is called.
     */
    private boolean result;

    public String getHostName()
    {
        return this.hostName;
    }

    public String getReason()
    {
        return this.reason;
    }

    public boolean isSuccess()
    {
        return this.result;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public void setResult(boolean isSuccess)
    {
        this.result = isSuccess;
    }
}
