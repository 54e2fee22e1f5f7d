/*
 * Reads latitude and longitude from two fields when the check button is tapped and runs the same
 * challenge search as live fixes. A match is marked found and shown in a dialog; no match or bad
 * numbers give a toast.
 */
package com.zenvevia.amp.pbn.map.gps_map.geocache;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvevia.amp.pbn.lib.R;

/**
 * Checks coordinates the user enters against the geo-challenges: one in reach is found.
 */
public class GeocacheCoordinatesActivity extends OcnActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.geocache_coordinates);
		findViewById(R.id.check_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				checkCoordinates();
			}
		});
	}

	private void checkCoordinates()
	{
		// The provider name is only a label; the search reads just latitude and longitude.
		Location entered = new Location("entered");
		try
		{
			// Both fields must parse before any search, so an empty or non-numeric field goes to
			// the invalid-coordinates toast.
			entered.setLatitude(Double.parseDouble(((EditText)findViewById(R.id.latitude)).getText().toString().trim()));
			entered.setLongitude(Double.parseDouble(((EditText)findViewById(R.id.longitude)).getText().toString().trim()));
		}
		catch(NumberFormatException e)
		{
			Toast.makeText(this, R.string.geo_coordinates_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		GeoLocation found = GeoLocationManager.findGeoLocation(entered);
		if(found == null)
		{
			Toast.makeText(this, R.string.geo_nothing_here, Toast.LENGTH_LONG).show();
		}
		else
		{
			// Unlike the live location path, this does not check login first.
			GeoLocationManager.showFoundDialog(found, this);
		}
	}
}
