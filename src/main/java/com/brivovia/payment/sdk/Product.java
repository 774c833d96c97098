/*
 * Immutable product record, built only within the package from one JSON object of the payment
 * API's product list; the getters return the parsed fields unchanged.
 */
package com.brivovia.payment.sdk;

import org.json.JSONObject;

/**
 * 商品信息；价格、汇率和扩展信息可能为空
 */
public class Product {
	private final String id;
	private final String name;
	private final String currencyId;
	private final String price;
	private final String rate;
	private final String type;
	private final String extInfo;

	/**
	 * 从支付接口返回的商品JSON构造，键名与SDKUnityCore输出的一致
	 */
	Product(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		currencyId = json.optString("currencyId");
		// has() keeps absent keys apart from empty ones: with {"id":"p1"}, price, rate and extInfo
		// are null, while name, currencyId and type are empty strings, since optString falls back
		// to "".
		price = json.has("price") ? json.optString("price") : null;
		rate = json.has("rate") ? json.optString("rate") : null;
		type = json.optString("type");
		extInfo = json.has("extInfo") ? json.optString("extInfo") : null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public String getPrice() {
		return price;
	}

	public String getRate() {
		return rate;
	}

	public String getType() {
		return type;
	}

	public String getExtInfo() {
		return extInfo;
	}
}
