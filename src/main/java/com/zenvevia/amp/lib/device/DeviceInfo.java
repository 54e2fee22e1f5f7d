package com.zenvevia.amp.lib.device;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.zenvevia.amp.lib.LibraryApplication;

public class DeviceInfo
{
	public static int getScreenWidth()
	{
		return LibraryApplication.context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
}
