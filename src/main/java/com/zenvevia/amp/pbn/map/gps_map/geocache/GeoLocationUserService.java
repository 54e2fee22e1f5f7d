/*
 * Keeps the logged-in user's email in private shared preferences, and logged in means that entry
 * exists. There is a single static instance, but all state lives in preferences, so a login
 * survives restarts.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * The user's login to the geo-challenge exchange, kept in GeoLocationPrefs.
 */
public class GeoLocationUserService
{
	private static final String USER_PREF = "PrxUser";
	private static final GeoLocationUserService instance = new GeoLocationUserService();

	public static GeoLocationUserService getInstance()
	{
		return instance;
	}

	private SharedPreferences prefs()
	{
		return LibraryApplication.context.getSharedPreferences(GeocacheMenuActivity.GEOLOCATION_PREFS, Context.MODE_PRIVATE);
	}

	public boolean isUserLoggedIn()
	{
		return prefs().getString(USER_PREF, null) != null;
	}

	public void loginUser(String email)
	{
		// commit writes synchronously on the caller's thread, so isUserLoggedIn sees the new value
		// at once.
		prefs().edit().putString(USER_PREF, email).commit();
	}

	public void logoutUser()
	{
		prefs().edit().remove(USER_PREF).commit();
	}
}
