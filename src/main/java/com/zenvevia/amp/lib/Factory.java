/*
 * Gives code that is not injected access to bound objects through RoboGuice's injector for the
 * application.
 */
package com.zenvevia.amp.lib;

import android.app.Application;

import com.zenvevia.amp.lib.connect.ConnectionMode;

import roboguice.RoboGuice;

/**
 * The app's bound singletons, for code that isn't injected.
 */
public class Factory
{
	public static NavigationManager getNavigationManager()
	{
		// The cast assumes LibraryApplication.context holds the Application itself, which is what
		// onCreate stores there.
		return RoboGuice.getInjector((Application)LibraryApplication.context).getInstance(NavigationManager.class);
	}

	public static ConnectionMode getConnectionMode()
	{
		// Not taken from the injector: each call builds a fresh ConnectionMode.
		return new ConnectionMode();
	}
}
