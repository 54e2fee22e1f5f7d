/*
 * Lists every item that has a "mappath" extra property, sorted by name, and marks those whose
 * tiles are already installed. mapIds and the adapter's rows are filled in the same loop, so a
 * row's position indexes its item id. Tapping a row asks navigation for the item's intent and
 * points it at SelectedMapActivity. That screen's fragment receives the saved-map lifecycle helper
 * through injection.
 */
package com.zenvevia.amp.pbn.map.cached;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.base.AMPActivity;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapFragment;
import com.zenvevia.amp.lib.map.gps_map.MapLifecycleHelper;
import com.zenvevia.amp.lib.map.tiled.TileFactory;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.pbn.PbnModule;
import com.zenvevia.amp.pbn.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The maps that can be kept on the device (items with a "mappath" package), each marked when it
 * is saved. Choosing one shows it, saving it first if need be.
 */
public class DefaultCachedMapsActivity extends AMPActivity
{
	/**
	 * Runs parallel to the list rows: index i holds the item id of row i.
	 */
	private final List<Integer> mapIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_locations);
		setTitle(R.string.cached_maps);
		List<String> rows = new ArrayList<String>();
		// Joins items to their extra properties and keeps only rows whose property is "mappath";
		// column 2 is that property's value. An item with several such rows appears once per row.
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery(
				"SELECT Item._id, Item.Name, ItemExtraProperties.Value FROM Item JOIN ItemExtraProperties ON ItemExtraProperties.ItemId = Item._id "
				+ "WHERE ItemExtraProperties.PropertyName = ? ORDER BY Item.Name", "mappath");
		try
		{
			while(cursor.moveToNext())
			{
				mapIds.add(cursor.getInt(0));
				// A TileFactory with no delegate is built for each row only to check installation,
				// and this runs inside onCreate.
				boolean saved = new TileFactory(this, null, cursor.getInt(0), cursor.getString(2)).isMapInstalled();
				rows.add(saved ? getString(R.string.cached_map_saved, cursor.getString(1)) : cursor.getString(1));
			}
		}
		finally
		{
			// The finally block closes the cursor even if reading a row throws.
			cursor.close();
		}
		ListView list = (ListView)findViewById(R.id.locations_list);
		list.setEmptyView(findViewById(R.id.empty_list));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A null intent, when navigation has none for the item, makes the tap do nothing.
				Intent map = Factory.getNavigationManager().getIntentForItem(mapIds.get(position));
				if(map != null)
				{
					// setClass keeps the intent's extras and swaps only the target screen.
					startActivity(map.setClass(DefaultCachedMapsActivity.this, SelectedMapActivity.class));
				}
			}
		});
	}

	/** A saved map, shown through the saved-map lifecycle. */
	public static class SelectedMapActivity extends com.zenvevia.amp.lib.map.gps_map.GoogleMapActivity
	{
		@Override
		protected Fragment newMapFragment()
		{
			return new SelectedMapFragment();
		}
	}

	public static class SelectedMapFragment extends GoogleMapFragment
	{
		/**
		 * Injection calls this setter with the helper bound to the SelectMapLifecycle qualifier,
		 * which replaces the default helper.
		 */
		@Override
		@Inject
		public void setLifecycleHelper(@PbnModule.SelectMapLifecycle MapLifecycleHelper lifecycleHelper)
		{
			super.setLifecycleHelper(lifecycleHelper);
		}
	}
}
