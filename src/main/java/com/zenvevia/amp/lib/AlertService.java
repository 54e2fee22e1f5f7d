/*
 * Shows a titled message dialog whose OK button only closes it; the call returns at once without
 * waiting for the user.
 */
package com.zenvevia.amp.lib;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain message with an OK button.
 */
public class AlertService
{
	public static void presentAlert(Context context, String title, String message)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}
}
