/*
 * Adapter for the staggered grid: each position is one item from a flat list, shown in a single
 * tile cell. Besides the base settings, init takes the list and a top offset. getView reuses
 * recycled cells through the holder kept in their tag. It applies the formatter's height only when
 * the formatter asks for fixed heights, and then styles the tile.
 */
package com.zenvevia.amp.lib.menu.tile;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.item.Item;
import com.google.inject.Inject;

import java.util.List;

public class StaggeredTileAdapter extends AbstractTileAdapter 
{
	private static final String TAG = StaggeredTileAdapter.class.getSimpleName();
	private List<Item> items;
	private int offset;

	@Inject
	public StaggeredTileAdapter(Context context) 
	{
		super(context);
	}

	public void init(Activity act, Item root, List<Item> items, int tileSpacing, int offset, AbstractTileFormatter formatter) 
	{
		super.init(act, root, tileSpacing, formatter);
		this.items = items;
		this.offset = offset;
	}

	@Override
	public int getCount() 
	{
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) 
	{
		int itemType = 1;
		// Positions outside the list are treated as ordinary tiles (type 1).
		if(position >= 0 && position < items.size())
		{
			Item item = items.get(position);
			String type = item.getItemType();
			if(type.equalsIgnoreCase("header"))
			{
				itemType = 0;
			}
		}
		return itemType;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) 
	{
		Item row = items.get(position);
		MenuViewHolder menuHolder;
		
		if (v == null) 
		{
			v = getInflater().inflate(R.layout.cell_tile, null);
			menuHolder = new MenuViewHolder();
			menuHolder.text = (TextView) v.findViewById(R.id.tileTitleView);
			menuHolder.icon = (ImageView) v.findViewById(R.id.tileBackgroundImage);
			v.setTag(menuHolder);
		} 
		else 
		{
			menuHolder = (MenuViewHolder)v.getTag();
		}
		// Without fixed height the row height is not reset here, so setupTile uses the cell row
		// height the adapter already holds.
		if(useFixedHeight())
		{
			v = setupRowHeight(v, row, menuHolder);
		}
		setupTile(menuHolder, row, position);
		// Example: a cell height of 300 and an offset of 40 give the first tile an icon height and
		// a minimum height of 260.
		if(useFixedHeight() && position == 0 && offset > 0)
		{
			//top photo offset
			adjustIconHeight(menuHolder.icon, getCellRowHeight() - offset);
			v.setMinimumHeight(getCellRowHeight() - offset); //move the cell so the icon slides up
		}
		return v;
	}
}
