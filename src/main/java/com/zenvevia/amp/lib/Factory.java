package com.zenvevia.amp.lib;

import android.app.Application;

import roboguice.RoboGuice;

/**
 * The app's bound singletons, for code that isn't injected.
 */
public class Factory
{
	public static NavigationManager getNavigationManager()
	{
		return RoboGuice.getInjector((Application)LibraryApplication.context).getInstance(NavigationManager.class);
	}
}
