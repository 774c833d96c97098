/*
 * Defines a command dispatcher. A dispatcher is looked up for a Commands value, then registered
 * with a parent context, a command id, a Bundle callback and the shared command map. It is then
 * invoked with a command and Bundle parameters and returns a Bundle of results.
 */
package com.brivovia.payment.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.sdk.SDKCallbackListener;

import java.util.HashMap;

/**
 * 命令分发器
 * IDispatcher
 *
 */
public interface IDispatcher
{
	/**
	 * 根据command返回该命令相应的dispatcher
	 * @param command	指令
	 */
	IDispatcher getDispatcher(Commands command);
	
	/**
	 * 设置参数之后，进行注册
	 */
	void register(Context parentContext, String commandId, CallbackListener<Bundle, Bundle> callbackListener,
            HashMap<Commands, IDispatcher> commandMap);
	
	CallbackListener<Bundle, Bundle> getCallbackListener();
	
	/**
	 * 处理指定command，按照key-value的方式处理
	 * @param command commdn指令
	 * @param commandParams 传入的参数
	 * @param activity 上下文的activity
	 * @param callback 回调接口的实例
	 * @return key-value的参数集
	 */
	Bundle invoke(Commands command, Bundle commandParams, final Activity activity,final SDKCallbackListener callback);
	Context getContext();
}
