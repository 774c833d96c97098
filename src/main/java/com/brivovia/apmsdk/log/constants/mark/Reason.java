/*
 * String reasons attached to error points, grouped into IO, business and network failures, all in
 * lowercase snake_case.
 */
package com.brivovia.apmsdk.log.constants.mark;

/**
 *
 * 错误点描述的原因
 *
 */
public interface Reason {
	//IO异常
	String DB_INSERT_ERROR = "db_insert_error";
	String DB_DELETE_ERROR = "db_delete_error";
	String PARSE_ERROR = "parse_error";
	
	//业务异常
	String VERIFY_SIGN_ERROR = "verify_sign_error";
	String CANCELLED = "cancelled";

	//网络异常
	String NO_NETWORK = "no_network";
	

}
