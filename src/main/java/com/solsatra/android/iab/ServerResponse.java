/*
 * Holds a response code, message and signature, either parsed from JSON under keys R, M and S or
 * passed in directly, with missing values turned into empty strings. toString returns the original
 * JSON text when it parsed, and otherwise rebuilds an object from the three fields. Three static
 * helpers read item values through the GMPHelper singleton's listener and return null when either
 * the singleton or its listener is missing.
 */
package com.solsatra.android.iab;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    private String responseCode;
    private String message;
    private String signature;
    private String rawJson;

    public ServerResponse(String message) {
        JSONObject json = null;
        try {
            json = new JSONObject(message);
            rawJson = message;
        } catch (JSONException e) {
            rawJson = null;
            json = new JSONObject();
            try {
                json.put("I", message);
            } catch (JSONException e2) {
            }
        }
        responseCode = emptyIfNull(json.optString("R"));
        this.message = emptyIfNull(json.optString("M"));
        signature = emptyIfNull(json.optString("S"));
    }

    public ServerResponse(String pResponsestatus, String pMessage, String pSignature){
        this.responseCode = emptyIfNull(pResponsestatus);
        this.message = emptyIfNull(pMessage);
        this.signature = emptyIfNull(pSignature);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give "".
     */
    private String emptyIfNull(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return "";
    }

    /** The store id of the selected item's billing method, as the billing listener knows it. */
    public static String getMessageKey() {
        GMPHelper helper = GMPHelper.getInstance();
        return helper != null && helper.listener != null ? helper.listener.getSelectedValue() : null;
    }

    /** A detail of the item. */
    public static String getValueKey(String itemId, String key) {
        GMPHelper helper = GMPHelper.getInstance();
        return helper != null && helper.listener != null ? helper.listener.getItemValue(itemId, key) : null;
    }

    /** A value of the item's selected billing method. */
    public static String getValueKey2(String itemId, String key) {
        GMPHelper helper = GMPHelper.getInstance();
        return helper != null && helper.listener != null ? helper.listener.getItemDetail(itemId, key) : null;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // After the three-argument constructor rawJson is null, so the fields are serialised; JSON
        // from the first constructor is returned exactly as it was received.
        if (!TextUtils.isEmpty(rawJson)) {
            return rawJson;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("R", responseCode);
            result.put("M", message);
            result.put("S", signature);
            return result.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
