/*
 * Gives the device's ANDROID_ID, the per-device id kept in the platform's secure settings.
 */
package com.zenvevia.amp.lib.messaging;

import android.provider.Settings;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * The device as the push service knows it.
 */
public class Messaging
{
	/** @return the device's id, sent with its push registration */
	public static String getGcmDeviceId()
	{
		return Settings.Secure.getString(LibraryApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
