/*
 * Hosts the map fragment in the activity_menu layout and passes the intent's extras on as its
 * arguments.
 */
package com.zenvevia.amp.lib.map.gps_map;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;

/**
 * The screen of a map item: a map fragment with the intent's extras as its arguments.
 */
public class GoogleMapActivity extends AMPActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_menu);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second map.
		if(savedInstanceState == null)
		{
			Fragment map = newMapFragment();
			map.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, map).commit();
		}
	}

	/**
	 * Subclasses return their own map fragment here.
	 */
	protected Fragment newMapFragment()
	{
		return new GoogleMapFragment();
	}
}
