/*
 * Marks GMPHelper as processing, then picks one of two paths. If the GMPUtils service is still
 * connected, it re-queries purchases; otherwise it restarts setup. Either way it passes the
 * helper's matching callback.
 */
package com.solsatra.android.iab;

public class ReconnectCallback implements CallbackReceiver.Callback {

	@Override
	public void onComplete() {
		GMPUtils utils = GMPUtils.getInstance();
		GMPHelper instance = GMPHelper.getInstance();
		instance.setProcessing(true);
		if (utils.isServiceConnected()) {
			utils.queryPurchases(InAppBillingPlugin.getActivityContext(), instance.recentPurchaseCallback);
		} else {
			utils.startSetup(instance.setupCallback);
		}
	}
}
