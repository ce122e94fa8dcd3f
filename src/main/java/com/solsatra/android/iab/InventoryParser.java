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
		inventory = null;
		inventory = new Inventory();
	}

	public InventoryParser(String inv) {
		this();
		parse(inv);
	}

	public Inventory getInventory(){
		return inventory;
	}

	/**
	 * Fills the inventory from a JSON object holding an "items" array. Empty input or a null
	 * "items" leaves the inventory empty.
	 */
	public void parse(String inv) {
		try {
			if (!TextUtils.isEmpty(inv)) {
				JSONObject json = new JSONObject(inv);
				if (json.isNull("items"))
					return;
				JSONArray items = json.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					Iterator<?> res = item.keys();
					currentItem = new InventoryItem();
					while (res.hasNext()) {
						String k = res.next().toString();
						// Each billing method is stored under its "type". The item's billing type
						// is overwritten each time, so it ends up as the last type listed.
						if (k.equals("billing_methods")) {
							JSONArray billingMethods = item.getJSONArray("billing_methods");
							for (int j = 0; j < billingMethods.length(); j++) {
								JSONObject method = billingMethods.getJSONObject(j);
								Iterator<?> res2 = method.keys();
								currentMethod = new BillingMethod();
								while (res2.hasNext()) {
									k = res2.next().toString();
									String v = method.getString(k);
									if (k.equals("type")) {
										currentMethod.setType(v);
										currentItem.setBillingType(v);
									} else
										currentMethod.putValue(k, v);
								}
								currentItem.addBillingMethod(currentMethod);
							}
						} else {
							// "entry_id" and "item" set the ids; every other key becomes a detail.
							String v = item.getString(k);
							if (k.equals("entry_id"))
								currentItem.setEntryId(v);
							else if (k.equals("item"))
								currentItem.setProductId(v);
							else
								currentItem.putDetail(k, v);
						}
					}
					inventory.addItem(currentItem);
				}
			}
		} catch (Exception ex) {
			// Any parse error stops parsing quietly. Items added before the error stay in the
			// inventory, and later ones are dropped.
			return;
		}
	}
}
