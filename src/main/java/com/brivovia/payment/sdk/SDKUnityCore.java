/*
 * Bridges Unity and the payment core. Unity passes JSON strings, which are flattened into Intent
 * string extras and handed to SDKCore. Every result comes back through one shared listener, which
 * serializes the response or error to JSON and sends it to the "Main Camera" object. Product lists
 * are returned synchronously as a JSON array string.
 */
package com.brivovia.payment.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brivovia.apmsdk.iface.SDKError;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此处比较烦的东西是违背了fn的概念，就只留了4个方法去调用核心代码
 * SDKUnityCore
 *
 */
public class SDKUnityCore {
	private static final String logTag = "SDKUnityCore";
	/**
	 * Shared by initSDK and pay, so all their results reach Unity through the same two methods; a
	 * null response is dropped without any message.
	 */
	static SDKCallbackListener callbackListener = new SDKCallbackListener() {
	
		@Override
		public void onSuccessful(int code, Response response) {
			
				try {
						if (response != null) {
							
							JSONObject json = new JSONObject();
							json.put("code", code);
							// Pay responses always report message "00", overriding whatever
							// the core set.
							if(response.getType() == SDKCore.TYPE_PAY){
								response.setMessage("00");
							}
							json.put("status", response.getStatus());
							json.put("message",
									response.getMessage() == null ? "" : response
											.getMessage());
							json.put("type", response.getType());
							// 原始数据直接返回给前端,由前端自己处理
							json.put("data", response.getData() == null ? "" : response.getData());
							json.put("tradeId", response.getTradeId() == null ? "" : response.getTradeId());
							
							// The object name and method name must match a GameObject and script
							// method in the Unity scene.
							UnityPlayer.UnitySendMessage("Main Camera", "onSuccessful",
									json.toString());
						}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(logTag, "Call Unity onSuccessful CallBack Error:"
							+ e.getMessage());

				}

			
		}

		@Override
		/**
		 * 异常的返回
		 */
		public void onErrorResponse(SDKError sdkException) {
			
			try {
				JSONObject json = new JSONObject();
				json.put("code", sdkException.getCode());
				
					json.put("message", sdkException.getMessage());
					UnityPlayer.UnitySendMessage("Main Camera", "onErrorResponse",
					json.toString());
			
			} catch (Exception e2) {
				Log.e(logTag, "Call Unity ErrorResponse CallBack Error:"+e2.getMessage());
			}
		}
	};

	/**
	 * 将json格式的字符串转换为intent
	 */
	private static Intent jsonToIntent(String data) {
		// Every value becomes a string extra, so numbers and nested objects arrive as their JSON
		// text; for example, {"amount":5} yields the extra amount="5". Malformed JSON is only
		// logged, and an Intent with no extras is returned.
		Intent intent = new Intent();
		try {
			JSONObject json = new JSONObject(data);

			for (Iterator<String> itr = json.keys(); itr.hasNext();) {
				String key = itr.next();
				intent.putExtra(key, json.get(key).toString());

			}
		} catch (Exception e) {
			Log.d(logTag, "jsonDecodeError"+e.getMessage());
		}
		return intent;
	}

	private static String productsToJson(List<Product> products) {
		// A null or empty list, or any JSON failure inside the loop, yields "[]". Price, rate and
		// extInfo are omitted when null, while the other fields are string-concatenated, so a null
		// name becomes "null".
		if (products == null || products.size() == 0) {
			return "[]";
		}
		
		JSONArray jsonArray = new JSONArray();
		
		try {
			for (int i = 0; i < products.size(); i++) {
				JSONObject json = new JSONObject();
				Product product = products.get(i);
				json.put("id", "" + product.getId());
				json.put("name", "" + product.getName());
				json.put("currencyId", "" + product.getCurrencyId());
				if (product.getPrice() != null)
					json.put("price", "" + product.getPrice());

				if (product.getRate() != null)
					json.put("rate", "" + product.getRate());

				json.put("type", "" + product.getType());
				if (product.getExtInfo() != null)
					json.put("extInfo", "" + product.getExtInfo());

				jsonArray.put(json);
			}
		} catch (Exception e) {
			Log.e(logTag, "Unable to change data to json");
			return "[]";
		}

		return jsonArray.toString();
	}

	public static void initSDK(Activity activity, String params) {
		Intent intent = jsonToIntent(params);
		try {
			SDKCore.initSDK(activity, intent, callbackListener);
		} catch (SDKError sdkException) {
			// Init failures go to the same Unity error callback instead of being thrown to the
			// caller.
			callbackListener.onErrorResponse(sdkException);
		}
	}

	/**
	 * 退出SDK
	 */
	public static void exitSDK(Activity activity) {
		SDKCore.exitSDK(activity);
	}

	/**
	 * Unlike initSDK, errors from SDKCore.pay propagate to the caller.
	 */
	public static void pay(Activity activity, String params) throws Exception {
		Intent intent = jsonToIntent(params);
		SDKCore.pay(activity, intent, callbackListener);
	}

	public static String getProductList() {
		return productsToJson(SDKCore.getProductList());
	}
}
