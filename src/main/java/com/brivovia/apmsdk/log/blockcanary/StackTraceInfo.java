/*
 * Mutable holder pairing a sample time in milliseconds with formatted stack text.
 */
package com.brivovia.apmsdk.log.blockcanary;

public class StackTraceInfo {
	public long mTime;
	public String mLog;
}
