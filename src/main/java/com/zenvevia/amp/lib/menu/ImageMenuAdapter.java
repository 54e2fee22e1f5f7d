/*
 * Fills one cell_menu row per item, setting the item's name in its name view. Recycled rows are
 * reused, so every call must set the text again.
 */
package com.zenvevia.amp.lib.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.item.Item;

import java.util.List;

/**
 * The rows under the slideshow: each item's name.
 */
public class ImageMenuAdapter extends BaseAdapter
{
	private final Activity activity;
	private final List<Item> items;

	public ImageMenuAdapter(Activity activity, List<Item> items)
	{
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id; the items have no stable ids here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.cell_menu, parent, false);
		((TextView)row.findViewById(R.id.name)).setText(items.get(position).getName());
		return row;
	}
}
