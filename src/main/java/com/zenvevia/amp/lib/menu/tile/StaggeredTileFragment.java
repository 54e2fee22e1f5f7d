/*
 * Menu screen that shows items in a staggered grid. onCreateView starts the MenuManager with this
 * fragment as its data source and puts the grid where the layout's list view was. Through the data
 * source callbacks, populateMenuItems loads the items and setupListAdapter builds the header and
 * the adapter. onFinishedLoading marks loading as done, after which onResume only refreshes the
 * adapter. Taps go to handleItemClick, which looks the item up by id and hands it to the
 * navigation manager.
 */
package com.zenvevia.amp.lib.menu.tile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.MainActivity;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.HeaderFactory;
import com.zenvevia.amp.lib.menu.MenuManager;
import com.etsy.android.grid.StaggeredGridView;
import com.google.inject.Inject;

import java.util.List;

public class StaggeredTileFragment extends AmpFragment implements MenuManager.MenuDataSource
{
	private boolean finishedLoading;
	private StaggeredGridView staggeredGrid;
	private List<Item> menuItems;
	private TileFormatter formatter;
	@Inject private StaggeredTileAdapter adapter;
	@Inject private HeaderFactory headerFactory;
	@Inject private MenuManager menuManager;
	private static final String TAG = StaggeredTileFragment.class.getSimpleName();
	private int mapId;
	private View headerView;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.menu);
		// Requires an Id argument. MapId is optional and defaults to 0.
		menuManager.init(getActivity(), getArguments().getInt("Id"), this, getArguments());
		menuManager.onCreateView(v);
		mapId = getArguments().getInt("MapId", 0);
		formatter = new TileFormatter(this.getRootItem());
		staggeredGrid = (StaggeredGridView)inflater.inflate(R.layout.staggered_list_view, null);
		setupBackground(staggeredGrid);
		// replace the regular list view with the staggered grid
		View listview = v.findViewById(android.R.id.list);
		// The grid takes the list's index in the same parent, so it keeps the list's place among
		// its siblings.
		ViewGroup parent = (ViewGroup)listview.getParent();
		int index = parent.indexOfChild(listview); 
		parent.removeView(listview);
		parent.addView(staggeredGrid, index);
		return v;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Outside MainActivity, resuming before loading has finished starts the menu download. In
		// every other case the existing adapter is refreshed.
		if(!finishedLoading && !(getActivity() instanceof MainActivity))
		{
			Log.d(TAG, "not main tab");
			menuManager.startMenuDownload();
		}
		else if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		menuManager.onDestroy();
	}
	
	/**
	 * Both view destruction and fragment destruction call menuManager.onDestroy.
	 */
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		menuManager.onDestroy();
	}
	
	public void setListAdapter()
	{
		// The header is set up first, so a leading header item has become the grid's header view
		// before the adapter gets the items.
		setupHeader();
		int tileSpacing = formatter.getTileSpacing();
		adapter.init(getActivity(), this.getRootItem(), menuManager.getMenuItems(), tileSpacing, formatter.getOffset(), formatter);
		staggeredGrid.setAdapter(adapter);
		staggeredGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) 
			{
				handleItemClick(id, position);
			}
		});
		staggeredGrid.setItemMargin(tileSpacing);
		Log.d(TAG, "setListAdapter for id:" + this.rootId);
	}

	public void handleItemClick(long id, int position) 
	{
		// The id is used as an index into menuItems, which is the list from populateMenuItems
		// after setupHeader has removed any leading header.
		Item item = this.menuItems.get((int)id);
		Factory.getNavigationManager().handleItemClickAndLoadActivity(this.getActivity(), this.mapId, item);
	}

	/**
	 * Runs only while no header view exists, so repeated adapter setup adds at most one header and
	 * removes at most one item.
	 */
	private void setupHeader() 
	{
		// a leading "Header" item becomes the grid's header view
		if(headerView == null && staggeredGrid != null && menuItems != null && menuItems.size() > 0 && menuItems.get(0) != null)
		{
			Item item = menuItems.get(0);
			if(item.getItemType().equalsIgnoreCase("Header"))
			{
				headerView = headerFactory.getHeaderView(getActivity(), item);
				staggeredGrid.addHeaderView(headerView);
				menuItems.remove(0);
			}
		}
	}

	@Override
	public void setupListAdapter() 
	{
		setListAdapter();
	}

	@Override
	public List<Item> populateMenuItems(int id) 
	{
		Log.d(TAG, "populate menu items");
		menuItems  = ItemManager.getMenuItems(id);
		return menuItems;
	}

	@Override
	public void onFinishedLoading() 
	{
		this.finishedLoading = true;
	}
}
