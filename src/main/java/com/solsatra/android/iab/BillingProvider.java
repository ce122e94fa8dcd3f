/*
 * Abstract base for a billing backend that stores the BillingBase listener passed at construction.
 * Subclasses must implement purchase, consume, query, activity-result and connection handling. The
 * base supplies no-op lifecycle hooks, an empty name, and support reported as true.
 */
package com.solsatra.android.iab;

import android.content.Intent;

import com.solsatra.android.iab.common.BillingBase;

abstract class BillingProvider {

	public BillingBase listener = null;

	public BillingProvider(BillingBase listener) {
		this.listener = listener;
	}

	public String getName() {
		return "";
	}

	public abstract void reportError(int info, String result);

	public abstract void launchPurchase(String id);

	public abstract boolean handleActivityResult(int reqCode, int resCode, Intent data);

	public abstract void consumePurchase(String event);

	/**
	 * Subclasses override this when their backend can be unavailable; the base never reports a
	 * lack of support.
	 */
	public boolean isSupported() {
		return true;
	}

	public void onResume() {

	}

	public abstract boolean isPurchased(String productId);

	public abstract void dispose();

	public abstract void queryItem(String event);

	public void onPause() {

	}

	public void onDestroy() {

	}

	public abstract void queryInventory();

	public abstract boolean isConnected();
}
