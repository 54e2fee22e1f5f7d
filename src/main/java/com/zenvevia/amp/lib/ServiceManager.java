/*
 * Activity hooks for binding, unbinding and pausing services; each body is empty, so an app
 * overrides them to add behaviour.
 */
package com.zenvevia.amp.lib;

import android.app.Activity;

/**
 * The background services a screen keeps running while it is shown; the library has none.
 */
public class ServiceManager
{
	public void bindServices(Activity activity)
	{
	}

	public void unbindServices(Activity activity)
	{
	}

	public void pauseServices(Activity activity)
	{
	}
}
