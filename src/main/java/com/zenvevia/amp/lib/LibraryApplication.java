package com.zenvevia.amp.lib;

import android.app.Application;
import android.content.Context;

/**
 * Base application of every app on the library: keeps the application context for the static
 * helpers that have no other way to reach it.
 */
public class LibraryApplication extends Application
{
	public static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
	}
}
