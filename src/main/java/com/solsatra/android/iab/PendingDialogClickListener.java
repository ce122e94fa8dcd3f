/*
 * Handles the OK button of the pending-transaction dialog. It dismisses the dialog and sends a
 * report through the same reflective static method as the billing code. The report carries the SKU
 * text from its PendingDialogTask in both first fields and ends with -1.
 */
package com.solsatra.android.iab;

import android.os.Bundle;
import android.view.View;

class PendingDialogClickListener implements View.OnClickListener
{
	final IABDialog dialog;
	/**
	 * Only its message field is read.
	 */
	final PendingDialogTask owner;
	
	PendingDialogClickListener (PendingDialogTask parent, IABDialog dialog)
	{
		owner = parent;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putInt(InAppBilling.decodeString(0, 12), 2);
		
		byte[] bytes = new String().getBytes();
		bundle.putByteArray(InAppBilling.decodeString(0, 17), owner.message != null ? owner.message.getBytes() : bytes);
		bundle.putByteArray(InAppBilling.decodeString(0, 25), owner.message != null ? owner.message.getBytes() : bytes);
		bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);
		bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
		bundle.putInt(InAppBilling.decodeString(0, 14), 1);
		bundle.putInt(InAppBilling.decodeString(0, 13), -1);
		try
		{
			Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
		}
		catch(Exception e)
		{}
	}
}
