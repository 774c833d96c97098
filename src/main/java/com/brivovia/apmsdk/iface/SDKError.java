/*
 * Checked exception that carries an integer error code alongside the usual message and cause; only
 * the (message, errorCode) constructor sets the code, so every other constructor leaves getCode()
 * returning -1.
 */
package com.brivovia.apmsdk.iface;

/**
 * 定义一个检查性异常
 */
public class SDKError extends Exception {

	private static final long serialVersionUID = 5356015896608173582L;
	
	/**
	 * 错误码
	 */
	private int code = -1;

	public SDKError() {
		super();
	}

	public SDKError(String message) {
		super(message);
	}

	/**
	 * 构造方法
	 * 
	 * @param message
	 *            错误信息
	 * @param errorCode
	 *            错误码
	 */
	public SDKError(String message, int errorCode) {
		super(message);
		// The code is stored here only; a cause cannot be combined with a code through any
		// constructor.
		code = errorCode;
	}

	public SDKError(String message, Throwable cause) {
		super(message, cause);
	}

	public SDKError(Throwable cause) {
		super(cause);
	}

	/**
	 * 获取错误码
	 * 
	 * @return 错误码
	 */
	public int getCode() {
		return code;
	}
}
