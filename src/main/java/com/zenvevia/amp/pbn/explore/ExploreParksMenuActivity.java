/*
 * Hosts a menu fragment in the library's menu layout; subclasses choose which fragment through
 * newFragment.
 */
package com.zenvevia.amp.pbn.explore;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;

/**
 * The Explore Parks screen.
 */
public class ExploreParksMenuActivity extends AMPActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_menu);
		// Only on a fresh start: after recreation the fragment manager restores the fragment, and
		// adding it again would stack a duplicate.
		if(savedInstanceState == null)
		{
			Fragment menu = newFragment();
			// Passes the intent's extras as the fragment's arguments, so it sees what the activity
			// was launched with.
			menu.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, menu).commit();
		}
	}

	protected Fragment newFragment()
	{
		return new ExploreParksMenuFragment();
	}
}
