/*
 * Supplies the geo-challenge app id from string resources through the library's static application
 * context, so callers need no Context of their own.
 */
package com.zenvevia.amp.pbn;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.pbn.lib.R;

/**
 * The parks app's settings that any build of it reads, whichever application class runs it.
 */
public class PBNApplication
{
	/** @return the app's id with the geo-challenge exchange (string setting prx_guid) */
	public static String getPrxGuid()
	{
		// Needs LibraryApplication.context to be set before the first call.
		return LibraryApplication.context.getString(R.string.prx_guid);
	}
}
