/*
 * Generic callback that takes an int action code and a parameter, and returns a result.
 */
package com.brivovia.payment.face.listener;

/**
 * 通用回调接口：以动作码和参数回调，返回处理结果
 */
public interface CallbackListener<R, P> {

	R callback(int action, P param);
}
