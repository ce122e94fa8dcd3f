/*
 * Carries one purchase record: the raw JSON and its signature, plus the order id, product id,
 * purchase time, developer payload and token read from that JSON. Missing fields become empty
 * strings or 0 through the opt getters. Malformed JSON makes the constructor throw JSONException.
 */
package com.solsatra.android.iab;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

	String orderId;
	String productId;
	long purchaseTime;
	String developerPayload;
	String signature;
	String json;
	String token;

	public PurchaseData() {
	}

	public PurchaseData(String jsonPurchaseInfo, String signature) throws JSONException {
		this.json = jsonPurchaseInfo;
		JSONObject o = new JSONObject(json);
		orderId = o.optString("orderId");
		o.optString("packageName");
		productId = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		// Prefers a "token" field and falls back to "purchaseToken", so either key yields the
		// token.
		token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getJson() {
		return json;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getSignature() {
		return signature;
	}

	public String getProductId() {
		return productId;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		// Returns the original JSON when there is one. An object made by the no-argument
		// constructor is instead serialised from its product id and token.
		if (!TextUtils.isEmpty(json)) {
			return json;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("productId", productId);
			jsonObject.put("token", token);
			return jsonObject.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
