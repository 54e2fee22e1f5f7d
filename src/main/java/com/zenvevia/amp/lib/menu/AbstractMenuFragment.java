/*
 * Base list fragment for a menu screen whose items are held and loaded by an injected MenuManager,
 * with the fragment acting as its data source. onCreateView inflates the layout and initializes
 * the manager with the "Id" argument. onActivityCreated reads "MapId" and sets up the background.
 * onResume, or becoming visible, either starts a menu download or refreshes the list, until
 * onFinishedLoading sets a flag that stops further download requests. Subclasses supply
 * populateMenuItems(int) and handleItemClick, and both list click routes end in handleItemClick.
 */
package com.zenvevia.amp.lib.menu;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvevia.amp.lib.MainActivity;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpListFragment;
import com.zenvevia.amp.lib.item.Item;
import com.google.inject.Inject;

import java.util.List;

public abstract class AbstractMenuFragment extends AmpListFragment implements MenuManager.MenuDataSource {

	private final String TAG = "AbstractMenuFragment";

	@Inject
	private MenuAdapter adapter;
	private int mapId;

	/**
	 * Set only by onFinishedLoading and never reset, so after the first completed load neither
	 * onResume nor setUserVisibleHint starts another download.
	 */
	private boolean finishedLoading;

	final int INFO = 1;
	final int SOS = 2;
	final int GPSMAP = 3;

	@Inject
	private MenuManager menuManager;

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public int getMapId() {
		return mapId;
	}

	protected List<Item> getMenuItems() {
		return menuManager.getMenuItems();
	}

	protected void setMenuItems(List<Item> menuItems) {
		menuManager.setMenuItems(menuItems);
	}

	protected Item getItem(int position) {
		return menuManager.getItem(position);
	}

	protected MenuManager getMenuManager() {
		return menuManager;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments() must be non-null here; a missing "MapId" gives 0.
		mapId = getArguments().getInt("MapId", 0);
		setupBackground();

	}

	@Override
	public void onResume() {
		super.onResume();

		// If the menu hasn't been loaded.
		if (!finishedLoading && !(getActivity() instanceof MainActivity)) {
			menuManager.startMenuDownload();
		} else {

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// If we should refresh
		if (isVisibleToUser) {

			// Visibility may be reported before onCreateView has run, so the manager is
			// initialized here if it is not yet, with the same arguments onCreateView uses.
			if (!menuManager.isInitialized()) {
				menuManager.init(this.getActivity(), getArguments().getInt("Id"),
						this, getArguments());
			}

			if (menuManager.hasMenuItems()) {
				menuManager.setListShown(true);

			} else if (!finishedLoading) {

				menuManager.startMenuDownload();

			}

		}

	}

	public void setupBackground() {
		// Needs the inflated view, so this only works after onCreateView, and menu_layout must
		// exist in whichever layout was inflated.
		View layout = getView().findViewById(R.id.menu_layout);
		setupBackground(layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		menuManager.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		menuManager.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState, R.layout.menu);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {

		View view = super.onCreateView(inflater, container, savedInstanceState, layout);

		// Initalize the menumanager.
		menuManager.init(this.getActivity(), getArguments().getInt("Id"), this,
				getArguments());
		//then let it handle some stuff.
		menuManager.onCreateView(view);

		return view;
	}

	public void setListAdapter() {
		// The adapter always gets the ITEM menu type and the manager's current list, so it shows
		// whatever items are loaded at this moment.
		adapter.init(getActivity(), getRootItem(), menuManager.getMenuItems(), MenuAdapter.MenuType.ITEM);
		setListAdapter(adapter);

	}

	public MenuAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(MenuAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Sets the list adapter and configures the list view and its item click handling.
	 */
	@Override
	public void setupListAdapter() {

		setListAdapter();

		ListView lv = getListView();

		//Setup the divider
		setupDivider(lv);
		// A zero cache colour hint is fully transparent; with the transparent background, the
		// fragment background shows through while scrolling.
		lv.setCacheColorHint(0);
		lv.setBackgroundColor(Color.TRANSPARENT);

		Log.d(TAG, "setup onItemClick");
		setupOnItemClickListener();

	}

	public void setupUI() {

	}

	public void setupOnItemClickListener() {
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleItemClick(id, position);
			}
		});

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		handleItemClick(id, position);
	}

	public abstract void handleItemClick(long id, int position);

	@Override
	public abstract List<Item> populateMenuItems(int id);

	public List<Item> populateMenuItems() {
		// Uses the fragment's rootId, so setRootId must be called first to populate from a
		// different root.
		return populateMenuItems(rootId);
	}

	public boolean isFinishedLoading() {
		return finishedLoading;
	}

	@Override
	public void onFinishedLoading() {
		finishedLoading = true;

	}

}
