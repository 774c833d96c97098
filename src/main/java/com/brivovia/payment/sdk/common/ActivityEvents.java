/*
 * Integer identifiers for Activity lifecycle and input events, numbered 0 through 15, plus 101 for
 * a file-chooser result code.
 */
package com.brivovia.payment.sdk.common;

/**
 * @description: Activity事件定义
 *
 */
public class ActivityEvents {
	public static final int ON_CREATE = 0;
	public static final int ON_START = 1;
	public static final int ON_DESTORY = 2;
	public static final int ON_NEW_INTENET = 3;
	public static final int ON_SAVE_INSTANCE_STATE = 4;
	public static final int ON_RESTORE_INSTANCE_STATE = 5;
	public static final int FINISH = 6;

	public static final int ON_LOW_MEMORY = 7;
	public static final int ON_STOP = 8;
	public static final int ON_RESUME = 9;
	public static final int ON_PAUSE = 10;

	public static final int ON_KEY_DOWN = 11;
	public static final int ON_CONFIGURATION_CHANGED = 12;
	public static final int ON_ACTIVITY_RESULT = 13;
	public static final int ON_BACK_PRESSED = 14;
	public static final int ON_REQUEST_PERMISSION_RESULT = 15;
	/**
	 * Lies outside the 0–15 event range, so it equals none of the event ids.
	 */
	public static final int FILECHOOSER_RESULTCODE = 101;
}
