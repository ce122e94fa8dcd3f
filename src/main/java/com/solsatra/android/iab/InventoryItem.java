/*
 * Holds one parsed inventory entry: its entry id, product id, billing type, a table of string
 * details, and its billing methods keyed by method type. The selected billing method is the one
 * whose type equals billingType. The parser sets billingType to the type of the last method it
 * read.
 */
package com.solsatra.android.iab;

import android.text.Html;

import java.util.Hashtable;

class InventoryItem {

	private String billingType = "";
	private String productId = "";
	private String entryId = "";
	private Hashtable<String, String> details = new Hashtable<String, String>();
	private Hashtable<String, BillingMethod> billingMethods = new Hashtable<String, BillingMethod>();

	public InventoryItem() {
	}

	public BillingMethod getSelectedBillingMethod() {
		// With the default empty billingType this finds nothing unless a method with an empty type
		// was added.
		return getBillingMethod(billingType);
	}

	public String getDetail(String key) {
		if (!details.isEmpty() && details.containsKey(key))
			return details.get(key);
		return "";
	}

	/**
	 * Methods of the same type replace one another, so at most one method is kept per type.
	 */
	public void addBillingMethod(BillingMethod billingMethod) {
		if (billingMethod != null)
			billingMethods.put(billingMethod.getType(), billingMethod);
	}

	public void putDetail(String key, String value) {
		if (key != null && value != null) {
			String newValue = value;
			// These three specific values are converted from HTML to plain text before storing,
			// matching BillingMethod.putValue.
			if (value.equals(InAppBilling.decodeString(0, 74)) || value.equals(InAppBilling.decodeString(0, 51))
					|| value.equals(InAppBilling.decodeString(0, 50)))
				newValue = Html.fromHtml(value).toString();
			details.put(key, newValue);
		}
	}

	public BillingMethod getBillingMethod(String key) {
		if (!billingMethods.isEmpty())
			return billingMethods.get(key);
		return null;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getBillingType() {
		return billingType;
	}

	public void setBillingType(String billingType) {
		this.billingType = billingType;
	}

	@Override
	public String toString() {
		return null;
	}
}
