/*
 * Resolves which app domain's content to load, with a domain saved by preview code entry taking
 * priority over the one built into the app, and looks up resources by name at run time.
 */
package com.zenvevia.amp.lib;

import android.content.Context;

/**
 * The app domain whose content the app shows: the one a preview code chose (PreviewPrefs
 * AppDomainId), else the app's own (app_domain_id).
 */
public class AppDomain
{
	public static String getAppDomainID()
	{
		Context context = LibraryApplication.context;
		String previewDomain = context.getSharedPreferences("PreviewPrefs", Context.MODE_PRIVATE).getString("AppDomainId", null);
		// A stored preview id wins even if the app's own id differs, so clearing the preference
		// returns to the built-in domain.
		return previewDomain != null ? previewDomain : context.getString(R.string.app_domain_id);
	}

	public static int getResID(Context context, String name)
	{
		return getResID(context, name, "string");
	}

	/**
	 * Returns 0 when the package has no resource of that name and type, as getIdentifier does.
	 */
	public static int getResID(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
