/*
 * Value object for a registration request. The birth date is formatted once as yyyy-MM-dd, and the
 * screen name is optional and set afterwards.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache.transfer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A registration with the geo-challenge exchange, sent as JSON.
 */
public class OcnRegisterTO
{
	private final String email;
	private final String password;
	private final String birthDate;
	private final String appGuid;
	private String screenName;

	public OcnRegisterTO(String email, String password, Date birthDate, String appGuid)
	{
		this.email = email;
		this.password = password;
		// Locale.US keeps the digits ASCII whatever the device language.
		this.birthDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthDate);
		this.appGuid = appGuid;
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}
}
