package com.zenvevia.amp.lib.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's views that scrolls sideways.
 */
public class HorizontalListView extends HorizontalScrollView
{
	private final LinearLayout row;

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter)
	{
		row.removeAllViews();
		for(int i = 0; i < adapter.getCount(); i++)
		{
			row.addView(adapter.getView(i, null, row));
		}
	}
}
