/*
 * Holds one billing method of an inventory item. It pairs a type string with a table of string
 * values keyed by name. The parser fills it through setType and putValue, and getValue reads
 * values back by key, giving an empty string for any key that is missing.
 */
package com.solsatra.android.iab;

import android.text.Html;

import java.util.Hashtable;

class BillingMethod {

	private String type = "";
	private Hashtable<String, String> values = new Hashtable<String, String>();

	public BillingMethod() {
	}

	public String getType() {
		return type;
	}

	public String getValue(String key) {
		if (!values.isEmpty() && values.containsKey(key))
			return values.get(key);
		return "";
	}

	public void putValue(String key, String value) {
		if (key != null && value != null) {
			String newValue = value;
			// Only these three specific values go through Html.fromHtml and are stored as its
			// plain-text result; every other value is stored unchanged.
			if (value.equals(InAppBilling.decodeString(0, 74)) || value.equals(InAppBilling.decodeString(0, 51)) || value.equals(InAppBilling.decodeString(0, 50)))
				newValue = Html.fromHtml(value).toString();
			values.put(key, newValue);
		}
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return null;
	}
}
