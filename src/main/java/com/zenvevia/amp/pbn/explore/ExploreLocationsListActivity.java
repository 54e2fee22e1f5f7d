/*
 * Reuses the explore menu screen's setup and swaps in the list fragment through the newFragment
 * hook.
 */
package com.zenvevia.amp.pbn.explore;

import android.support.v4.app.Fragment;

/**
 * The parks of an explore item as a list.
 */
public class ExploreLocationsListActivity extends ExploreParksMenuActivity
{
	@Override
	protected Fragment newFragment()
	{
		return new ExploreLocationsListFragment();
	}
}
