/*
 * Builds and shows the pending-transaction dialog when run on the UI thread. It keeps the SKU text
 * for its OK-button listener to report.
 */
package com.solsatra.android.iab;

import com.solsatra.android.ANMP.GloftD6HM.R;

class PendingDialogTask implements Runnable
{
	final String message;
	
	/**
	 * The parent helper is not stored.
	 */
	PendingDialogTask (GMPHelper parent, String message)
	{
		this.message = message;
	}
	
	@Override
	public void run()
	{
		final IABDialog dialog = IABDialog.createDialog(InAppBillingPlugin.getActivityContext(), IABDialog.TYPE_PENDING, R.string.waitting_confirm);
		dialog.setTitleRes(R.string.pending_transaction);
		dialog.setButton(1, R.string.iab_ok, new PendingDialogClickListener(this, dialog));
		dialog.show();
	}
}
