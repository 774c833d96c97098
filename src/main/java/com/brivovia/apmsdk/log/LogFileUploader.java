package com.brivovia.apmsdk.log;

/**
 * 文件日志上传接口,上传日志
 */
public interface LogFileUploader {

	/**
	 * 上传日志
	 */
	public void upload(String filePath);

}
