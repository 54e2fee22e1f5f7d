package com.zenvevia.amp.lib.sponsor;

import com.google.inject.Singleton;

/**
 * The sponsors shown in the sponsor bar, read from the sponsor tables.
 */
@Singleton
public class SponsorService
{
	private boolean reinitialize = true;

	/** The sponsor tables were synced again: the next showing reads them anew. */
	public void setReinitialize()
	{
		reinitialize = true;
	}
}
