/*
 * Read-only carrier for one status answer. With no setters or constructor, its fields keep their
 * defaults (null, 0, false) unless filled from outside, and Friend's constructor copies them out.
 */
package com.zenvevia.amp.lib.ff;

/**
 * Where a followed session is, as the friend finder service answers (JSON names in upper camel
 * case: Name, Latitude, Longitude, SessionTimedOut, LogTime in epoch milliseconds).
 */
public class FriendStatusTo
{
	private String name;
	private double latitude;
	private double longitude;
	private boolean sessionTimedOut;
	private long logTime;

	public String getName()
	{
		return name;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public boolean isSessionTimedOut()
	{
		return sessionTimedOut;
	}

	public long getLogTime()
	{
		return logTime;
	}
}
