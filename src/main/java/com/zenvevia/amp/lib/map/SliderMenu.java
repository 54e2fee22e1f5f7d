/*
 * Builds and drives a map's category slider. launchTask loads the categories off the main thread.
 * Then, on the main thread, it switches them all on, fills the slider with toggles, draws their
 * locations and asks the map to set its listener. launchUpdateTask later refreshes the locations
 * for a map area and redraws them. The tasks, the adapter and getUserSliderItems all share the
 * items list, which stays empty until launchTask finishes.
 */
package com.zenvevia.amp.lib.map;

import android.os.AsyncTask;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The slider of a map's categories: a toggle a category, all on at first. A category on shows its
 * locations. The categories load off the main thread; so do their locations in view.
 */
public class SliderMenu
{
	private final SliderMenuMap map;
	private final int iconHeight;
	/**
	 * Kept in the order of the map's getSliderItems values; slider positions and the keys of
	 * getUserSliderItems come from that order.
	 */
	private final List<LocationInfoManager.SliderItem> items = new ArrayList<LocationInfoManager.SliderItem>();

	public SliderMenu(SliderMenuMap map, int iconHeight)
	{
		this.map = map;
		this.iconHeight = iconHeight;
	}

	public void launchTask()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... nothing)
			{
				items.addAll(map.getSliderItems().values());
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing)
			{
				for(LocationInfoManager.SliderItem item : items)
				{
					// Every category starts on, so the first draw shows all locations.
					item.setSelected(true);
				}
				showSlider();
				showLocations();
				// Runs last, after the slider and the overlays are in place.
				map.setupSliderMapListener();
			}
		}.execute();
	}

	public void launchUpdateTask(final MapBounds bounds)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... nothing)
			{
				// Fills the categories' locations for the given bounds; the redraw waits for
				// onPostExecute on the main thread.
				LocationInfoManager.populateLocations(map.getSliderItems(), bounds);
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing)
			{
				showLocations();
			}
		}.execute();
	}

	/** @return the ids of the categories that are on, by their place in the slider */
	public SparseIntArray getUserSliderItems()
	{
		SparseIntArray selected = new SparseIntArray();
		// Example: ids 7, 9 and 12, with the second switched off, give {0: 7, 2: 12}.
		for(int i = 0; i < items.size(); i++)
		{
			if(items.get(i).isSelected())
			{
				selected.put(i, items.get(i).getId());
			}
		}
		return selected;
	}

	private void showLocations()
	{
		// Overlays are set up before any category's locations are shown on them; categories that
		// are off are skipped.
		map.setupSliderItemOverlays();
		for(LocationInfoManager.SliderItem item : items)
		{
			if(item.isSelected())
			{
				map.showLocationsForSliderItem(item.getId());
			}
		}
	}

	private void showSlider()
	{
		View slider = map.getSliderMenuView();
		((ProgressBar)slider.findViewById(R.id.progressBar)).setVisibility(View.GONE);
		((HorizontalListView)slider.findViewById(R.id.listview)).setAdapter(new BaseAdapter()
		{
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
				return items.get(position).getId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				final LocationInfoManager.SliderItem item = items.get(position);
				final ToggleButton toggle = new ToggleButton(map.getMapActivity());
				// The text is the same on and off, so only the checked state tells the two apart.
				toggle.setTextOn(item.getKeyword());
				toggle.setTextOff(item.getKeyword());
				toggle.setChecked(item.isSelected());
				toggle.setMinHeight(iconHeight);
				toggle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The model follows the button's new state, then the map shows or hides
						// that category's locations.
						item.setSelected(toggle.isChecked());
						if(item.isSelected())
						{
							map.showLocationsForSliderItem(item.getId());
						}
						else
						{
							map.hideLocationsForSliderItem(item.getId());
						}
					}
				});
				return toggle;
			}
		});
	}
}
