/*
 * Base activity for the app's screens: sets the layout and title from the intent, reports a page
 * view from resume to pause, and lets the injected BaseActivityHelper handle menus and results
 * first, falling back to the framework.
 */
package com.zenvevia.amp.lib.base;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;

/**
 * Base of the app's screens: the item's name ("Name") as the title, its id ("Id") as the root,
 * the options every screen shares, and a page view while the screen shows.
 */
public class AMPActivity extends RoboSherlockFragmentActivity
{
	@Inject
	private BaseActivityHelper baseActivityHelper;
	@Inject
	private AnalyticsManager analyticsManager;

	/**
	 * Subclasses call this instead of the one-argument onCreate; without a "Name" extra the title
	 * keeps its default.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutResId)
	{
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		String name = getIntent().getStringExtra("Name");
		if(name != null)
		{
			setTitle(name);
		}
	}

	/** Each screen is a page view, by its title, from when it shows until it is left. */
	@Override
	protected void onResume()
	{
		super.onResume();
		analyticsManager.logPageView(getTitle().toString());
	}

	@Override
	protected void onPause()
	{
		// Logged before super.onPause so the end uses the same title as the start.
		analyticsManager.logEndPageView(getTitle().toString());
		super.onPause();
	}

	public int getRootId()
	{
		// 0 when the intent has no "Id".
		return getIntent().getIntExtra("Id", 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean shown = super.onCreateOptionsMenu(menu);
		// The helper is always asked to add its options; the menu shows if either side wants it.
		return baseActivityHelper.addCommonOptions(menu) || shown;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The helper goes first; the framework sees only items the helper didn't handle.
		return baseActivityHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(!baseActivityHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
