/*
 * Gates a network operation on connectivity and shows a no-connection alert naming the operation
 * when it can't run.
 */
package com.zenvevia.amp.lib.connect;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenvevia.amp.lib.R;

/**
 * Whether an operation that needs the network may run now; when it may not, the user is told.
 */
public class ConnectionMode
{
	public boolean isOperationAllowedAndShowAlert(Activity activity, String operationName)
	{
		if(ConnectivityService.networkAvailable())
		{
			return true;
		}
		// The alert doesn't block; false is returned at once while it shows.
		new AlertDialog.Builder(activity)
			.setTitle(R.string.no_connection_title)
			.setMessage(activity.getString(R.string.no_connection_message, operationName))
			.setPositiveButton(R.string.ok, null)
			.show();
		return false;
	}
}
