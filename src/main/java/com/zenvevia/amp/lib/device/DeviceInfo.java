/*
 * Screen size in pixels and whether the Google maps library is on the device.
 */
package com.zenvevia.amp.lib.device;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.zenvevia.amp.lib.LibraryApplication;

public class DeviceInfo
{
	public static int getScreenWidth()
	{
		// Read from the application context, so it works without an activity.
		return LibraryApplication.context.getResources().getDisplayMetrics().widthPixels;
	}

	/** @return whether the Google maps library is on the device */
	public static boolean hasGoogleLibraries()
	{
		try
		{
			// Probing for the class by name means a device without the library gives false instead
			// of a crash.
			Class.forName("com.google.android.maps.MapActivity");
			return true;
		}
		catch(ClassNotFoundException e)
		{
			return false;
		}
	}

	public static int getScreenHeight(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// Height comes from the activity's default display rather than the application resources.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
}
