/*
 * Adapter for a list whose rows hold either a header or one or two tiles side by side. Each
 * MixedContentRow pairs a left item with an optional right one. Header rows become image or text
 * headers. Other rows reuse a two-tile cell whose right tile is hidden when there is no right
 * item. getItemId turns a row position into the flat index of its left item, and the click
 * listeners report that index, or the next one for the right tile, as an item click on the list.
 */
package com.zenvevia.amp.lib.menu.tile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.item.Item;
import com.google.inject.Inject;

import java.util.List;

public class TileAdapter extends AbstractTileAdapter 
{
	private static final String TAG = TileAdapter.class.getSimpleName();
	private List<MixedContentRow> items;
	
	@Inject
	public TileAdapter(Context context) 
	{
		super(context);
	}

	public void init(Activity act, Item root, List<MixedContentRow> items, int tileSpacing, AbstractTileFormatter formatter) 
	{
		super.init(act, root, tileSpacing, formatter);
		this.items = items;
		Log.d(TAG, "populating items of size:" + items.size());
	}

	@Override
	public int getCount() 
	{
		return this.items != null ? this.items.size() : 0;
	}

	/**
	 * Only the left item decides the type: rows led by a header are type 0, and all others are
	 * type 1.
	 */
	@Override
	public int getItemViewType(int position) 
	{
		MixedContentRow row = items.get(position);
		String type = row.getLeftItem().getItemType();
		
		int itemType = 1;
		if(type.equalsIgnoreCase("header"))
		{
			itemType = 0;
		}
			
		return itemType;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) 
	{
		Item leftItem = items.get(position).getLeftItem();
		Item rightItem = items.get(position).getRightItem();

		Log.d(TAG, "left item for row:" + leftItem.getName());
		
		
		if(leftItem.getItemType().equalsIgnoreCase("header"))
		{
			// A header whose headertype is image goes to setupImageHeader; a header with any other
			// or a missing headertype gets a plain header.
			String headerType = leftItem.getItemExtraProps().get("headertype");
		    if(headerType != null && headerType.equalsIgnoreCase("image"))
		    {
		    	v = this.setupImageHeader(v, leftItem, parent);
		    }
		    else
		    {
		    	v = this.setupHeader(v, leftItem);
		    }
		}
		else
		{			
			TileMenuViewHolder menuHolder;
			
			// Header and tile rows have different view types, so a recycled view here is a tile
			// cell whose tag holds its TileMenuViewHolder.
			if (v == null) 
			{
				v = getInflater().inflate(R.layout.cell_tile_double, null);
				menuHolder = new TileMenuViewHolder();
				menuHolder.tileSpacer = v.findViewById(R.id.tile_spacer);
				menuHolder.leftTile = (ViewGroup) v.findViewById(R.id.left_tile);
				menuHolder.leftMenuViewHolder.text = (TextView) menuHolder.leftTile.findViewById(R.id.tileTitleView);
				menuHolder.leftMenuViewHolder.icon = (ImageView) menuHolder.leftTile.findViewById(R.id.tileBackgroundImage);
				menuHolder.rightTile = (ViewGroup) v.findViewById(R.id.right_tile);
				menuHolder.rightMenuViewHolder.text = (TextView) menuHolder.rightTile.findViewById(R.id.tileTitleView);
				menuHolder.rightMenuViewHolder.icon = (ImageView)menuHolder.rightTile.findViewById(R.id.tileBackgroundImage);
				v.setTag(menuHolder);
			} 
			else 
			{
				menuHolder = (TileMenuViewHolder)v.getTag();
			}
			v = setupRowHeight(v, leftItem, menuHolder);
			setupTile(menuHolder.leftMenuViewHolder, leftItem, position);
			long leftIndex = getItemId(position);
			menuHolder.leftTile.setOnClickListener(new TileClickListener(parent, position, leftIndex));
			// Only a present right item shows the right tile and sets the spacer width to the tile
			// spacing; otherwise the right tile is GONE and takes no space.
			if(rightItem != null)
			{
				menuHolder.rightTile.setVisibility(View.VISIBLE);
				menuHolder.rightTile.setOnClickListener(new TileClickListener(parent, position, leftIndex + 1));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)menuHolder.tileSpacer.getLayoutParams();
				params.width = this.getTileSpacing();
				setupTile(menuHolder.rightMenuViewHolder, rightItem, position);
			}
			else
			{
				menuHolder.rightTile.setVisibility(View.GONE);
			}
		}
		return v;
	}
	
	/**
	 * The index of the row's left item among the menu's items, which the fragment's
	 * handleItemClick takes as the id; the right item is the next one.
	 */
	@Override
	public long getItemId(int position)
	{
		// Example: rows [header], [A, B], [C] give position 2 an index of 1 + 2 = 3, which is C's
		// place in header, A, B, C.
		long index = 0;
		for(int i = 0; i < position; i++)
		{
			index += items.get(i).isTiled() ? 2 : 1;
		}
		return index;
	}

	/** A tap on a tile is an item click on the list with the index of the tile's own item. */
	private static class TileClickListener implements View.OnClickListener
	{
		private final ViewGroup list;
		private final int position;
		private final long itemIndex;

		TileClickListener(ViewGroup list, int position, long itemIndex)
		{
			this.list = list;
			this.position = position;
			this.itemIndex = itemIndex;
		}

		/**
		 * The list is cast to AdapterView, so the parent passed to getView must be one.
		 */
		@Override
		public void onClick(View tile)
		{
			((AdapterView<?>) list).performItemClick(tile, position, itemIndex);
		}
	}

	/**
	 * getIcon returns null because the row holds two icons, one in each side holder.
	 */
	private class TileMenuViewHolder implements RowHolder
	{
		private MenuViewHolder leftMenuViewHolder = new MenuViewHolder();
		private MenuViewHolder rightMenuViewHolder = new MenuViewHolder();
		private View tileSpacer;
		private ViewGroup leftTile, rightTile;

		@Override
		public ImageView getIcon() 
		{
			return null;
		}
		
	}
	
	public static class MixedContentRow
	{
		private Item leftItem;
		private Item rightItem;
		
		public Item getLeftItem() 
		{
			return leftItem;
		}
		public void setLeftItem(Item leftItem) 
		{
			this.leftItem = leftItem;
		}
		public Item getRightItem() 
		{
			return rightItem;
		}
		public void setRightItem(Item rightItem) 
		{
			this.rightItem = rightItem;
		}
		
		/**
		 * A row is tiled when it has a right item, and getItemId counts such a row as two items.
		 */
		public boolean isTiled()
		{
			return rightItem != null;
		}
	}
}
