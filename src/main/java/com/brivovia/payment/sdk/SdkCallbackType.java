/*
 * Integer action codes for SDK listener callbacks; SdkInitListener acts only on
 * LISTENER_CHECK_PERMISSION_OVER (3).
 */
package com.brivovia.payment.sdk;

public class SdkCallbackType {
	public static final int RESULT_FORCE_UPGRADE=1;	// 强制更新
	public  static final int LISTENER_CALLSDKACTIVITY=0;
	public  static final int LISTENER_SUPPORT_API_23=1;//M权限
	public  static final int LISTENER_UNSUPPORT_API_23=2;//M权限
	public  static final int LISTENER_CHECK_PERMISSION_OVER=3;//权限检查完成回调标记
}
