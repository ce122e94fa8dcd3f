/*
 * Turns a JSON string into an Inventory, with each element of the top-level "items" array becoming
 * one InventoryItem. The keys "entry_id" and "item" set the item's ids, "billing_methods" becomes
 * BillingMethod objects, and every other key becomes a string detail. The string constructor
 * parses immediately, and getInventory returns the result. Any exception stops parsing silently,
 * keeping only the items already added.
 */
package com.solsatra.android.iab;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryParser {

	public InventoryItem currentItem = null;
	public BillingMethod currentMethod = null;
	private Inventory inventory = null;

	public InventoryParser() {
		inventory = new Inventory();
	}

	public InventoryParser(String inv) {
		this();
		parse(inv);
	}

	public Inventory getInventory(){
		return inventory;
	}

	public void parse(String inv) {
		try {
			if (!TextUtils.isEmpty(inv)) {
				JSONObject json = new JSONObject(inv);
				// A missing or null "items" value leaves the inventory empty.
				if (json.isNull("items"))
					return;
				JSONArray items = json.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					Iterator<?> keys = item.keys();
					currentItem = new InventoryItem();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						if (key.equals("billing_methods")) {
							JSONArray billingMethods = item.getJSONArray("billing_methods");
							for (int j = 0; j < billingMethods.length(); j++) {
								JSONObject method = billingMethods.getJSONObject(j);
								Iterator<?> methodKeys = method.keys();
								currentMethod = new BillingMethod();
								while (methodKeys.hasNext()) {
									key = methodKeys.next().toString();
									String value = method.getString(key);
									if (key.equals("type")) {
										currentMethod.setType(value);
										// Each method's type also overwrites the item's billing
										// type. With several methods, the last one in JSONObject's
										// key iteration becomes the selected type.
										currentItem.setBillingType(value);
									} else
										currentMethod.putValue(key, value);
								}
								currentItem.addBillingMethod(currentMethod);
							}
						} else {
							String value = item.getString(key);
							if (key.equals("entry_id"))
								currentItem.setEntryId(value);
							else if (key.equals("item"))
								currentItem.setProductId(value);
							else
								currentItem.putDetail(key, value);
						}
					}
					// An item is added only after all of its keys are read, so an exception
					// partway through an item drops it.
					inventory.addItem(currentItem);
				}
			}
		} catch (Exception ex) {
			return;
		}
	}
}
