/*
 * Holds the loaded geo-challenges and the ids found so far in static state shared by the location
 * manager and the geocache screens. loadGeoLocations swaps in a fresh list read from the given
 * database, and lookups then walk that list in order. An id enters the found set only in
 * showFoundDialog, and nothing removes it, so found marks last as long as the process.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.location.Location;

import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.zenvevia.amp.pbn.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app domain's geo-challenges, from the GeoLocation table of the parks database. A challenge
 * counts once per run of the app.
 */
public class GeoLocationManager
{
	/**
	 * Volatile and replaced whole rather than edited, so readers iterate a complete list; before
	 * the first load it is empty and lookups return null.
	 */
	private static volatile List<GeoLocation> geoLocations = new ArrayList<GeoLocation>();
	private static final Set<Integer> found = Collections.synchronizedSet(new HashSet<Integer>());

	public static void loadGeoLocations(DatabaseService database)
	{
		List<GeoLocation> loaded = new ArrayList<GeoLocation>();
		// Rows come sorted by name, so where two reaches overlap, findGeoLocation returns the one
		// whose name sorts first.
		Cursor cursor = database.rawQuery("SELECT _id, Name, Game, Latitude, Longitude, Radius FROM GeoLocation ORDER BY Name");
		try
		{
			while(cursor.moveToNext())
			{
				loaded.add(new GeoLocation(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getDouble(3),
						cursor.getDouble(4), cursor.getFloat(5)));
			}
		}
		finally
		{
			cursor.close();
		}
		// Published only after every row is read, so a failing query leaves the previous list in
		// place.
		geoLocations = loaded;
	}

	public static List<GeoLocation> getGeoLocations()
	{
		return geoLocations;
	}

	/** @return a challenge not yet found within whose reach the position lies, or null */
	public static GeoLocation findGeoLocation(Location location)
	{
		for(GeoLocation geoLocation : geoLocations)
		{
			if(!found.contains(geoLocation.getId()) && geoLocation.isInReach(location.getLatitude(), location.getLongitude()))
			{
				return geoLocation;
			}
		}
		return null;
	}

	/** @return whether the user is playing: logged in, with challenges left to find */
	public static boolean userIsActive()
	{
		// Compares found ids with the current list size, so ids found in an earlier list still
		// count toward it.
		return GeoLocationUserService.getInstance().isUserLoggedIn() && found.size() < geoLocations.size();
	}

	public static void showFoundDialog(GeoLocation geoLocation, Activity activity)
	{
		// Marks the challenge found before showing the dialog, so later fixes no longer report it.
		found.add(geoLocation.getId());
		new AlertDialog.Builder(activity)
			.setTitle(R.string.geo_found_title)
			.setMessage(activity.getString(R.string.geo_found_message, geoLocation.getName(), geoLocation.getGame()))
			.setPositiveButton(R.string.ok, null)
			.show();
	}
}
