/*
 * Default hooks that AMPActivity asks first for options menu entries, menu selections and activity
 * results; every method reports not handled, so the activity's own behaviour applies.
 */
package com.zenvevia.amp.lib.base;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;

/**
 * What every screen of the app shares: its options menu entries and the results it handles. An
 * app binds its own helper to add to them; the library adds none.
 */
public class BaseActivityHelper
{
	@Inject
	public BaseActivityHelper(Activity activity)
	{
	}

	/** @return whether the menu is to be shown */
	public boolean addCommonOptions(Menu menu)
	{
		return false;
	}

	/** @return whether the item was handled */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	/** @return whether the result was handled */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
