/*
 * Application subclass that records the application context for static helpers, registers the
 * message receiver at start-up, and reads the app domain's settings from the main database as
 * strings, booleans or ints with defaults.
 */
package com.zenvevia.amp.lib;

import android.app.Application;
import android.content.Context;

import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.messaging.BaseReceiver;
import com.zenvevia.amp.lib.messaging.MessageReceiver;
import com.zenvevia.amp.lib.persistance.DatabaseManager;

/**
 * Base application of every app on the library: keeps the application context for the static
 * helpers that have no other way to reach it, and reads the app domain's settings.
 */
public class LibraryApplication extends Application
{
	/**
	 * Null until onCreate runs; every static helper that reads it depends on the application
	 * having started.
	 */
	public static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
		// Registration runs on every app start, after context is set so anything it uses can reach
		// it.
		BaseReceiver.register(this, MessageReceiver.SENDER_ID);
	}

	/** @return the app domain's setting, or null when it has none */
	public static String getAppDomainSetting(String name)
	{
		return DatabaseManager.getMainDatabase().getAppDomainSetting(name);
	}

	public static String getAppDomainSetting(String name, String defaultValue)
	{
		String value = getAppDomainSetting(name);
		return value != null ? value : defaultValue;
	}

	public static boolean getAppDomainSettingBoolean(String name, boolean defaultValue)
	{
		String value = getAppDomainSetting(name);
		// Only "true" in any case gives true after trimming, e.g. " TRUE " is true; any other
		// present value gives false, not the default.
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	public static int getAppDomainSettingInt(String name, int defaultValue)
	{
		String value = getAppDomainSetting(name);
		try
		{
			// Surrounding spaces are trimmed, e.g. " 12 " gives 12; text that is not a whole
			// number such as "12px" gives the default.
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static int getScreenWidth()
	{
		return DeviceInfo.getScreenWidth();
	}

	public static int getScreenHeight()
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
