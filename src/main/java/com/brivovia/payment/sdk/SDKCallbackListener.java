/*
 * Two-way result callback: a code with a Response on success, or an SDKError on failure.
 */
package com.brivovia.payment.sdk;

import com.brivovia.apmsdk.iface.SDKError;

/**
 * SDK结果回调：成功时带返回码和应答，失败时带错误
 */
public interface SDKCallbackListener {

	void onSuccessful(int code, Response response);

	void onErrorResponse(SDKError error);
}
