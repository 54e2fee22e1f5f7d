/*
 * Formats each URL resource with the current environment text as its argument, so the resource
 * decides where the prefix lands; both getters read the field at call time.
 */
package com.zenvevia.amp.lib.host;

import com.google.inject.Singleton;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;

/**
 * Base URLs of the services, the string settings data_service_url and ff_service_url; an environment
 * prefix (e.g. "dev") selects that environment's path on it. One instance serves every screen, so
 * the environment chosen at code entry holds until it is changed.
 */
@Singleton
public class HostProvider
{
	private String environment = "";

	public String getDataServiceUrl()
	{
		return LibraryApplication.context.getString(R.string.data_service_url, environment);
	}

	public String getFFServiceUrl()
	{
		return LibraryApplication.context.getString(R.string.ff_service_url, environment);
	}

	public void setEnvironment(String prefix)
	{
		// The slash is added here, so "dev" is formatted in as "dev/", while the default formats
		// in nothing.
		environment = prefix + "/";
	}

	public void setupDefaultEnvironment()
	{
		environment = "";
	}
}
