/*
 * Menu screen that lays out items as rows of tiles in a list. getRows groups the flat menu items
 * into MixedContentRows. setListAdapter hands those rows to the injected TileAdapter along with
 * the tile spacing and a BannerFormatter that is made on first use. The list's divider height and
 * side margins use the same spacing, matching the spacer between paired tiles.
 */
package com.zenvevia.amp.lib.menu.tile;

import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.AbstractMenuFragment;
import com.zenvevia.amp.lib.menu.tile.TileAdapter.MixedContentRow;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class TileMenuFragment extends AbstractMenuFragment
{
	private static final String TAG = TileMenuFragment.class.getSimpleName();
	private AbstractTileFormatter formatter;
	private int tileSpacing = -1;
	@Inject private TileAdapter adapter;
	
	@Override
	public void handleItemClick(long id, int position)
	{
		// The id is the flat item index from TileAdapter.getItemId, so it indexes getMenuItems
		// directly.
		Item item = getMenuItems().get((int)id);	
		Factory.getNavigationManager().handleItemClickAndLoadActivity(this.getActivity(), this.getMapId(), item);
	}
	
	@Override
	public List<Item> populateMenuItems(int id)
	{
		Log.d(TAG, "populate menu items");
		return ItemManager.getMenuItems(id);
	}
	
	/**
	 * Requires a menutype argument. Example: header, A, B, C gives rows [header], [A, B], [C];
	 * after B fills a row, tileCount goes to -1 and then to 0, so C starts a new row. In a banner
	 * menu every item gets its own row.
	 */
	private List<MixedContentRow> getRows()
	{
		List<MixedContentRow> rows = new ArrayList<MixedContentRow>();
		int tileCount = 0;
		MixedContentRow row = null;
		String menuType = this.getArguments().getString("menutype");
		boolean isBannerMenu = false;
		if(menuType.equalsIgnoreCase("banner"))
		{
			isBannerMenu = true;
		}
		// pair non-header items two per row unless this is a banner menu
		for(Item item : this.getMenuItems())
		{
			if(isBannerMenu || item.getItemType().equalsIgnoreCase("header") || tileCount == 0)
			{
				row = new MixedContentRow();
				row.setLeftItem(item);
				rows.add(row);
			}
			else
			{
				row.setRightItem(item);
				tileCount = -1;
			}
			// A header row holds the header alone, so the tile after it opens a new row.
			if(item.getItemType().equalsIgnoreCase("header"))
				tileCount = 0;
			else
				tileCount++;
		}
		Log.d(TAG, "returning rows of size " + rows.size());
		return rows;
	}
	
	/**
	 * -1 means no spacing was set on the fragment, so the formatter's spacing is used.
	 */
	private int getTileSpacing()
	{
		return tileSpacing != -1 ? tileSpacing : getFormatter().getTileSpacing();
	}
	
	@Override
	public void setListAdapter()
	{
		Log.d(TAG, "setListAdapter");
		// setupDivider attaches the adapter to the list, and then init gives the adapter its rows.
		setupDivider(getListView());
		adapter.init(getActivity(), this.getRootItem(), getRows(), getTileSpacing(), getFormatter());
	}
	
	private AbstractTileFormatter getFormatter() 
	{
		if(formatter == null)
		{
			formatter = new BannerFormatter(this.getRootItem());
		}
		return formatter;
	}
	
	@Override
	public void setupDivider(ListView lv)
	{
		setListAdapter(adapter);
		this.getListView().setDividerHeight(getTileSpacing());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getListView().getLayoutParams();
		params.leftMargin = getTileSpacing();
		params.rightMargin = getTileSpacing();
	}

}
