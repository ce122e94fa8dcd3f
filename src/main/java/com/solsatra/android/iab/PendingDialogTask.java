package com.solsatra.android.iab;

import com.solsatra.android.ANMP.GloftD6HM.R;

/**
 * Posted to the UI thread by showPendingDialog; message is the SKU given to reportError with type
 * 3.
 */
class PendingDialogTask implements Runnable
{
	final String message;
	
	PendingDialogTask (GMPHelper parent, String messageParam)
	{
		message = messageParam;
	}
	
	@Override
	public void run()
	{
		final int messageRes = R.string.waitting_confirm;
		final int titleRes = R.string.pending_transaction;
		final IABDialog dialog = IABDialog.createDialog(InAppBillingPlugin.getActivityContext(), IABDialog.TYPE_PENDING, messageRes);
		dialog.setTitleRes(titleRes);
		dialog.setButton(1, R.string.iab_ok, new PendingDialogClickListener(this, dialog));
		dialog.show();
	}
}
