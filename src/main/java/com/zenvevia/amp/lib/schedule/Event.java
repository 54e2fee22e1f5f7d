/*
 * Schedule event holding start and end dates and formatting them for display. Each formatted
 * getter returns null when its date is null, and getEventLength returns 0 when either date is
 * missing.
 */
package com.zenvevia.amp.lib.schedule;

import com.zenvevia.amp.lib.item.Item;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An event of the app's schedule: an item with a time and place. Its dates show as "EEEE, MMMM d"
 * (short "MMM d") and its times as "h:mm a".
 */
public class Event extends Item
{
	private int eventId;
	private Date startDate;
	private Date endDate;
	private String locationName;
	private boolean grouped;
	private boolean mySchedule;
	private boolean expired;

	public int getEventId()
	{
		return eventId;
	}

	public String getLocationName()
	{
		return locationName;
	}

	public String getStartDateString()
	{
		return format("EEEE, MMMM d", startDate);
	}

	public String getShortStartDateString()
	{
		return format("MMM d", startDate);
	}

	public String getStartTimeString()
	{
		return format("h:mm a", startDate);
	}

	public String getEndTimeString()
	{
		return format("h:mm a", endDate);
	}

	/** @return the event's length in milliseconds */
	public long getEventLength()
	{
		// Subtracts epoch milliseconds; e.g. 9:00 to 10:30 gives 5,400,000, and an end before the
		// start gives a negative length.
		return startDate == null || endDate == null ? 0 : endDate.getTime() - startDate.getTime();
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setExpired(boolean expired)
	{
		this.expired = expired;
	}

	/** @return whether the event stands for several occurrences */
	public boolean isGrouped()
	{
		return grouped;
	}

	/** @return whether the event is on the user's own schedule */
	public boolean getMySchedule()
	{
		return mySchedule;
	}

	private static String format(String pattern, Date date)
	{
		// A new SimpleDateFormat per call because instances are not thread-safe to share;
		// Locale.US keeps English day names, month names and AM/PM whatever the device language.
		return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
