/*
 * Shows a PbnRotatingImageMenuFragment in the activity_menu layout and passes the starting
 * intent's extras on as the fragment's arguments.
 */
package com.zenvevia.amp.pbn.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;

/**
 * The screen of a "rotatingimage" menu.
 */
public class PbnRotatingImageMenuActivity extends AMPActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_menu);
		// Runs only on a fresh start, because after recreation the fragment manager restores the
		// earlier fragment, and adding another here would stack a second menu.
		if(savedInstanceState == null)
		{
			Fragment menu = new PbnRotatingImageMenuFragment();
			menu.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, menu).commit();
		}
	}
}
