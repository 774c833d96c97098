/*
 * Uploads a log file on the shared network executor, optionally deleting it afterwards, so upload
 * returns at once.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogFileUploader;
import com.brivovia.apmsdk.log.utils.LogUtil;

public class SerialLogFileUploader implements LogFileUploader {
	private final boolean deleteAfterUpload;
	
	/**
	 * 
	 * @param deleteAfterUpload 上传后是否删除
	 */
	public SerialLogFileUploader(boolean deleteAfterUpload) {
		this.deleteAfterUpload = deleteAfterUpload;
	}
	
	/* (non-Javadoc)
	 * @see com.brivovia.apmsdk.log.LogFileUploader#upload(java.lang.String)
	 */
	@Override
	public void upload(final String path) {
		LogContext.NETWORK_EXECUTOR.execute(new Runnable() {
			
			@Override
			public void run() {
				// Every error, runtime ones included, is printed and dropped; the caller gets no
				// result.
				try {
					LogUtil.uploadLogFile(path, deleteAfterUpload);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
}
