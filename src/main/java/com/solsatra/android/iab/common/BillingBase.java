/*
 * Declares the lookups a concrete store catalogue must provide. Every method is abstract, so each
 * subclass decides how items are loaded, selected and read.
 */
package com.solsatra.android.iab.common;

/**
 * The store's view of the game's items, which a billing provider reports to: the inventory, the
 * selected item and its billing method's values.
 */
public abstract class BillingBase {

	/** The selected billing method's store id, or null. */
	public abstract String getSelectedValue();

	/** A value of the item's selected billing method. */
	public abstract String getItemDetail(String itemId, String key);

	/** A detail of the item itself. */
	public abstract String getItemValue(String itemId, String key);

	public abstract boolean selectItem(String id);

	public abstract boolean loadInventory();
}
