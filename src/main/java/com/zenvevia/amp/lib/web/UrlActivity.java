/*
 * Adds the page fragment only when the container is empty, so after a configuration change the
 * restored fragment is reused. Location updates are requested in onResume and removed in onPause,
 * so they run only while the screen is in front.
 */
package com.zenvevia.amp.lib.web;

import android.os.Bundle;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;
import com.zenvevia.amp.lib.locations.AmpLocationManager;

/**
 * The screen of a web page item. A page whose address has "%f" places for the position gets the
 * user's position as it changes; a "bookmark" extra opens the page at that part of it.
 */
public class UrlActivity extends AMPActivity
{
	@Inject
	private AmpLocationManager locationManager;
	private UrlFragment page;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_menu);
		page = (UrlFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// On recreation the fragment manager restores the fragment, so this branch runs only on
		// first creation and the bookmark is appended once.
		if(page == null)
		{
			page = new UrlFragment();
			Bundle arguments = getIntent().getExtras();
			// a "bookmark" names the part of the page to open at
			if(arguments.getString("bookmark") != null)
			{
				// Appends the bookmark as a URL fragment; e.g. Content page.html with bookmark
				// intro becomes page.html#intro.
				arguments.putString("Content", arguments.getString("Content") + "#" + arguments.getString("bookmark"));
			}
			page.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page).commit();
		}
	}

	private boolean followsPosition()
	{
		String url = getIntent().getStringExtra("Content");
		return url != null && url.contains("%f");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(followsPosition())
		{
			locationManager.requestLocationUpdates(page, true, true);
		}
	}

	@Override
	protected void onPause()
	{
		// Removed on every pause, even for pages that never requested updates.
		locationManager.removeUpdates(page);
		super.onPause();
	}
}
