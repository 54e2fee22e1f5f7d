/*
 * Carries only the session's icon URL, with no setter or constructor.
 */
package com.zenvevia.amp.lib.ff;

/**
 * A session's profile, as the friend finder service answers (JSON name IconUrl).
 */
public class FriendInfoTO
{
	private String iconUrl;

	public String getIconUrl()
	{
		return iconUrl;
	}
}
