/*
 * Tells whether this app's installer package name matches AMAZON_APP_STORE by asking the package
 * manager about the app's own package.
 */
package com.zenvevia.amp.pbn;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Where the app was installed from.
 */
public class PackageInfo
{
	private static final String AMAZON_APP_STORE = "com.amazon.venezia";

	public static boolean installedFromAmazonAppStore()
	{
		String installer = LibraryApplication.context.getPackageManager().getInstallerPackageName(LibraryApplication.context.getPackageName());
		// The constant comes first, so a null installer (such as a side-loaded install) gives
		// false instead of throwing.
		return AMAZON_APP_STORE.equals(installer);
	}
}
