/*
 * Builds the billing dialogs in code, with no layout resource: a vertical stack of title, message
 * and a row of three buttons that start hidden. A caller gets a dialog from createDialog, then
 * sets the title and whichever buttons it needs before showing it. A button appears only once
 * setButton gives it text and a listener.
 */
package com.solsatra.android.iab;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The billing dialogs: a title, a message and up to three buttons (0 left, 1 middle, 2 right).
 * TYPE_ERROR dialogs can't be cancelled with Back; TYPE_PENDING ones can.
 */
public class IABDialog extends Dialog {

	public static final int TYPE_ERROR = 0;
	public static final int TYPE_PENDING = 1;

	private final TextView title;
	private final Button[] buttons = new Button[3];

	private IABDialog(Context context, int type, int messageRes) {
		super(context);
		// Only TYPE_PENDING is cancelable; any other type value, not just TYPE_ERROR, gives a
		// dialog that Back can't close.
		setCancelable(type == TYPE_PENDING);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// The padding is in raw pixels, not density-independent units.
		content.setPadding(32, 32, 32, 32);
		title = new TextView(context);
		content.addView(title);
		TextView message = new TextView(context);
		message.setText(messageRes);
		content.addView(message);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new Button(context);
			// GONE rather than INVISIBLE, so unused buttons take no room in the row.
			buttons[i].setVisibility(View.GONE);
			row.addView(buttons[i]);
		}
		content.addView(row);
		setContentView(content);
	}

	public static IABDialog createDialog(Context context, int type, int messageRes) {
		return new IABDialog(context, type, messageRes);
	}

	public void setTitleRes(int titleRes) {
		title.setText(titleRes);
	}

	/**
	 * index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException. Calling
	 * again with the same index replaces the text and listener.
	 */
	public void setButton(int index, int textRes, View.OnClickListener listener) {
		buttons[index].setText(textRes);
		buttons[index].setOnClickListener(listener);
		buttons[index].setVisibility(View.VISIBLE);
	}
}
