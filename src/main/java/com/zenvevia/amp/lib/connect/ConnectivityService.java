/*
 * Reads the active network from the system connectivity service through LibraryApplication.context
 * and reports whether it is connected and whether it is Wi-Fi.
 */
package com.zenvevia.amp.lib.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvevia.amp.lib.LibraryApplication;

public class ConnectivityService
{
	public static boolean networkAvailable()
	{
		NetworkInfo info = getActiveNetwork();
		// No active network counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean wifiActive()
	{
		NetworkInfo info = getActiveNetwork();
		// True only for a connected Wi-Fi network.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork()
	{
		ConnectivityManager manager = (ConnectivityManager)LibraryApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
