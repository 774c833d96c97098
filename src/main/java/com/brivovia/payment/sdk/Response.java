/*
 * Holds one SDK result delivered to SDKCallbackListener.onSuccessful; every field is fixed at
 * construction except the message.
 */
package com.brivovia.payment.sdk;

/**
 * SDK应答：类型(100 初始化, 101 支付, 102 退出)、状态、消息、原始数据和订单号
 */
public class Response {
	private final int type;
	private final int status;
	private String message;
	private final String data;
	private final String tradeId;

	public Response(int type, int status, String message, String data, String tradeId) {
		this.type = type;
		this.status = status;
		this.message = message;
		this.data = data;
		this.tradeId = tradeId;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The only mutator; callers may reword the message after the response has been built.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public String getTradeId() {
		return tradeId;
	}
}
