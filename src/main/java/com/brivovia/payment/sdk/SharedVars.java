/*
 * Two mutable static strings shared across the SDK; both start as null until assigned.
 */
package com.brivovia.payment.sdk;

/**
 * SDK共享变量：SecurityUtil.decrypt 使用的向量种子和密钥（由宿主提供，未提供时为空）
 */
public class SharedVars {
	public static String vipapaSeed;
	public static String keyStore;
}
