/*
 * Reads an item's settings as strings, booleans or ints, either from a screen's argument bundle or
 * from the database by item id, falling back to a default when the value is missing or not a
 * number.
 */
package com.zenvevia.amp.lib;

import android.os.Bundle;

import com.zenvevia.amp.lib.persistance.DatabaseManager;

/**
 * An item's settings: its screen's arguments (the item's extra properties), or its extra
 * properties in the database by item id.
 */
public class SettingsManager
{
	public static String getStringSetting(Bundle arguments, String key)
	{
		// A null bundle counts as having no settings, so every overload then returns its default.
		return arguments == null ? null : arguments.getString(key);
	}

	public static String getStringSetting(Bundle arguments, String key, String defaultValue)
	{
		String value = getStringSetting(arguments, key);
		return value != null ? value : defaultValue;
	}

	public static boolean getBooleanSetting(Bundle arguments, String key, boolean defaultValue)
	{
		String value = getStringSetting(arguments, key);
		// Only "true" in any case, after trimming, is true; any other present value is false
		// rather than the default.
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	public static int getIntegerSetting(Bundle arguments, String key, int defaultValue)
	{
		return toInt(getStringSetting(arguments, key), defaultValue);
	}

	public static String getStringSetting(int itemId, String key, String defaultValue)
	{
		return DatabaseManager.getMainDatabase().getItemExtraProperty(itemId, key, defaultValue);
	}

	public static int getIntegerSetting(int itemId, String key, int defaultValue)
	{
		// A null default is passed through, so a missing property reaches toInt as null and gives
		// defaultValue.
		return toInt(getStringSetting(itemId, key, null), defaultValue);
	}

	private static int toInt(String value, int defaultValue)
	{
		try
		{
			// Trims first, e.g. " 7 " gives 7; "7.5" or "" gives the default.
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
