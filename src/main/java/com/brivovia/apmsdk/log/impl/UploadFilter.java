package com.brivovia.apmsdk.log.impl;

public interface UploadFilter
{
    /**
     * 将在日志上传之前调用
     *
     * @param logFile 文件路径
     * @return true 过滤, false 不过滤
     */
    boolean filter(String logFile);
}
