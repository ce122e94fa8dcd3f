/*
 * Indexes parsed inventory items in two ways: by entry id for lookup and counting, and in lists
 * grouped by product id. Items sharing an entry id replace each other in the id index but all stay
 * in the product lists. As a result, getCount returns the number of distinct entry ids.
 */
package com.solsatra.android.iab;

import java.util.ArrayList;
import java.util.Hashtable;

public class Inventory {

	private Hashtable<String, ArrayList<InventoryItem>> itemsByType = new Hashtable<String, ArrayList<InventoryItem>>();
	private Hashtable<String, InventoryItem> itemsById = new Hashtable<String, InventoryItem>();

	public int getCount() {
		if (itemsById != null)
			return itemsById.size();
		else
			return 0;
	}

	public InventoryItem getItem(String id) {
		if (itemsById.containsKey(id))
			return itemsById.get(id);
		else
			return null;
	}

	public void addItem(InventoryItem item) {
		if (item != null) {
			String type = item.getProductId();
			if (itemsByType.containsKey(type))
				itemsByType.get(type).add(item);
			else {
				ArrayList<InventoryItem> newList = new ArrayList<InventoryItem>();
				newList.add(item);
				itemsByType.put(type, newList);
			}
			itemsById.put(item.getEntryId(), item);
		}
	}

	@Override
	public String toString() {
		return null;
	}
}
