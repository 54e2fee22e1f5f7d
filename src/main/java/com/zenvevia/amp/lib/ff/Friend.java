/*
 * Holds one followed friend's name, session PIN, coordinates, timeout flag, log time and image
 * URL. It is built either from a name alone or from a status answer plus the PIN that was asked
 * for. The setters let later answers or stored rows refresh it.
 */
package com.zenvevia.amp.lib.ff;

import java.util.Date;

/**
 * A friend whose position the user follows, by the PIN of the friend's session.
 */
public class Friend
{
	private String name;
	private int pin;
	private double latitude;
	private double longitude;
	private boolean sessionTimedOut;
	/**
	 * Defaults to the moment of creation, so a friend built from a name alone reports that time
	 * until setLogTime replaces it.
	 */
	private Date logDate = new Date();
	private String imageUrl;

	public Friend(String name)
	{
		this.name = name;
	}

	public Friend(FriendStatusTo status, int pin)
	{
		this(status.getName());
		// The PIN comes in separately because the status answer has no field for it.
		this.pin = pin;
		latitude = status.getLatitude();
		longitude = status.getLongitude();
		sessionTimedOut = status.isSessionTimedOut();
		logDate = new Date(status.getLogTime());
	}

	public String getName()
	{
		return name;
	}

	public int getPin()
	{
		return pin;
	}

	public void setPin(int pin)
	{
		this.pin = pin;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	/** "true" or "false", as the Friends table keeps it. */
	public String getSessionTimedOut()
	{
		return Boolean.toString(sessionTimedOut);
	}

	public void setSessionTimedOut(boolean sessionTimedOut)
	{
		this.sessionTimedOut = sessionTimedOut;
	}

	public Date getLogDate()
	{
		return logDate;
	}

	/** @param logTime epoch milliseconds, as text */
	public void setLogTime(String logTime)
	{
		// Long.parseLong throws NumberFormatException on text that is not a whole number, such as
		// "12.5".
		logDate = new Date(Long.parseLong(logTime));
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
}
