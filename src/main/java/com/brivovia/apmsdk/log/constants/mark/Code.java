/*
 * Constant string codes that tag action-log entries, grouped by module: initialization,
 * authentication, ordering and UI-thread blocking, with dotted names such as op.makeorder.
 */
package com.brivovia.apmsdk.log.constants.mark;

/**
 *
 * 错误收集点描述的标记为ActionLog的code
 *
 */
public interface Code {
	//****初始化模块****
	String INIT = "init";
	
	//****认证模块****
	String AUTH = "auth";
	String UCDNS = "ucdns";
	
	//****订单模块****
	String OP_MAKE_ORDER = "op.makeorder";
	String WAP_MAKE_ORDER = "wap.makeorder";
	String GW_MAKE_ORDER = "gw.makeorder";
	String SYNC_ORDER_GW = "sync.order.gw";
	String SYNC_ORDER_NORMAL = "sync.order.normal";
	String QUERY_ORDER = "query.order";

	//****UI线程阻塞****
	String UI_THREAD_BLOCK = "ui.thread.block";
	
}
