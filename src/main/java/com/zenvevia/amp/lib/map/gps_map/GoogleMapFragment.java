/*
 * Forwards each fragment lifecycle callback to an injected MapLifecycleHelper, which builds and
 * runs the map from the fragment's arguments. Set-up callbacks call super first and tear-down
 * callbacks call the helper first, so the helper runs inside the fragment's live span. The options
 * menu adds a near-me item and a search view. A submitted query and the near-me item go to the
 * helper, and every other menu item is left to it.
 */
package com.zenvevia.amp.lib.map.gps_map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.zenvevia.amp.lib.R;

/**
 * A map screen: its lifecycle goes to the map's lifecycle helper, which builds the map from the
 * fragment's arguments. Its action bar has "Near Me" and a search of the map's locations by name.
 */
public class GoogleMapFragment extends RoboSherlockFragment
{
	/**
	 * Menu item ids. Near-me is handled here; search needs no handler, since its view reports
	 * submissions itself.
	 */
	public static final int NEAR_ME_ID = 106;
	public static final int SEARCH_ID = 107;
	private MapLifecycleHelper lifecycleHelper;

	/**
	 * Set by injection. onCreate uses it right after super.onCreate, so it must be set by then.
	 */
	@Inject
	public void setLifecycleHelper(MapLifecycleHelper lifecycleHelper)
	{
		this.lifecycleHelper = lifecycleHelper;
	}

	public MapLifecycleHelper getLifecycleHelper()
	{
		return lifecycleHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		lifecycleHelper.onAttach(getActivity());
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The helper builds the whole view; the first argument is null, and the map reads the
		// fragment's arguments.
		return lifecycleHelper.onCreateView(null, inflater, container, getArguments());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs once the view exists, so getView is not null here.
		lifecycleHelper.mapIsVisible(getView());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		lifecycleHelper.onResume();
	}

	@Override
	public void onPause()
	{
		lifecycleHelper.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		lifecycleHelper.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		lifecycleHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		lifecycleHelper.onDetach();
		super.onDetach();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		lifecycleHelper.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		lifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.add(Menu.NONE, NEAR_ME_ID, Menu.NONE, R.string.near_me).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		SearchView search = new SearchView(getActivity());
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				lifecycleHelper.doSearch(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String text)
			{
				// Returning false leaves typing to the view's default behaviour; only a submit
				// starts a search.
				return false;
			}
		});
		// Shown as an icon that expands into the search field when the action bar has room.
		menu.add(Menu.NONE, SEARCH_ID, Menu.NONE, R.string.search).setActionView(search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// The helper can add its own items after these two.
		lifecycleHelper.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == NEAR_ME_ID)
		{
			lifecycleHelper.showNearMe();
			return true;
		}
		// Anything else, search included, is the helper's to handle.
		return lifecycleHelper.onOptionsItemSelected(item);
	}
}
