/*
 * Implements BillingBase on top of an Inventory parsed from the JSON string returned by
 * InAppBilling.decodeString(12, 3). loadInventory must run first, and until it does every lookup
 * returns null, 0 or false. selectItem records an item id and copies that item's billing type, and
 * getSelectedMethod and getSelectedValue use that pair to find the matching BillingMethod.
 * getItemValue reads item-level details, while getItemDetail reads values of the item's selected
 * method.
 */
package com.solsatra.android.iab;

import com.solsatra.android.iab.common.BillingBase;

public class InAppBillingImpl extends BillingBase {

	private String billingType = null;
	private String itemId = null;
	private Inventory inventory = null;

	/**
	 * True only once selectItem has stored both an item id and a billing type.
	 */
	private boolean hasBillingType() {
		return (billingType != null && hasItemId());
	}

	private boolean hasItemId() {
		return itemId != null;
	}

	public String getInfo(String key) {
		return InAppBilling.sendIntRequest(11, null, -1, key);
	}

	@Override
	public String getSelectedValue() {
		if (hasBillingType()) {
			BillingMethod mtd = getSelectedMethod();
			if (mtd != null)
				return mtd.getValue(InAppBilling.decodeString(0, 57));
		}
		return null;
	}

	@Override
	public String getItemDetail(String itemId, String key) {
		if (inventory != null && itemId != null) {
			InventoryItem item = inventory.getItem(itemId);
			if (item == null)
				return null;
			BillingMethod mtd = item.getSelectedBillingMethod();
			if (mtd != null)
				return mtd.getValue(key);
		}
		return null;
	}

	@Override
	public String getItemValue(String itemId, String key) {
		if (inventory != null && itemId != null) {
			InventoryItem item = inventory.getItem(itemId);
			if (item != null)
				return item.getDetail(key);
		}
		return null;
	}

	public int getItemCount() {
		if (inventory == null)
			return 0;
		return inventory.getCount();
	}

	@Override
	public boolean selectItem(String id) {
		if (inventory != null && id != null) {
			// The id is stored even when no item matches, so a failed selection changes itemId
			// while billingType keeps the previous item's value.
			this.itemId = id;
			InventoryItem item = inventory.getItem(id);
			if (item != null) {
				billingType = item.getBillingType();
				// An item parsed without any typed billing method keeps its default empty type, so
				// selecting it returns false.
				if (billingType.length() > 0)
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean loadInventory() {
		// A bad or empty string never leaves this null, because the parser builds its Inventory
		// before parsing and swallows errors. The result is an empty or partial inventory, and the
		// method returns true regardless.
		inventory = null;
		String invRaw = InAppBilling.decodeString(12, 3);
		InventoryParser parser = new InventoryParser(invRaw);
		inventory = parser.getInventory();
		return true;
	}

	public BillingMethod getSelectedMethod() {
		return getBillingMethod(itemId, billingType);
	}

	public BillingMethod getBillingMethod(String itemId, String key) {
		if (inventory != null && itemId != null) {
			InventoryItem item = inventory.getItem(itemId);
			if (item != null)
				return item.getBillingMethod(key);
		}
		return null;
	}
}
