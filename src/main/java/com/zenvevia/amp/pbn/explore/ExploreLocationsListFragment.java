/*
 * Builds the explore list by loading an item's menu children and resolving each to the item it
 * stands for. It then records that item's location, with its distance from the last fix, keyed by
 * item id. The adapter draws rows from the menu items and this shared locations map. A click
 * navigates to the tapped menu item.
 */
package com.zenvevia.amp.pbn.explore;

import android.location.Location;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.locations.AmpLocationManager;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.menu.AbstractMenuFragment;
import com.zenvevia.amp.lib.menu.MenuAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The parks of an explore menu as a list: each with its activities and its distance from the
 * user. A "url" row stands for the item its link names (its content ends in that item's id).
 */
public class ExploreLocationsListFragment extends AbstractMenuFragment
{
	@Inject
	private ExploreLocationsListAdapter adapter;
	@Inject
	private AmpLocationManager locationManager;
	/**
	 * Keyed by resolved item id; entries are added during population and never removed here, so
	 * ids from earlier populations stay.
	 */
	private final Map<Integer, AmpLocation> locations = new ConcurrentHashMap<Integer, AmpLocation>();

	/** @return the id at the end of a url row's link */
	public static String getTreeIdFromUrl(String urlContent)
	{
		// Keeps the last run of digits before any trailing non-digits: "page/item12" gives "12"
		// and "a12b34x" gives "34". With no digit the string comes back unchanged, and
		// Integer.valueOf then throws.
		return urlContent.replaceAll("^.*?(\\d+)\\D*$", "$1");
	}

	public int getUrlTargetItemId(Integer treeId)
	{
		// Returns the id unchanged, so a url row resolves to the item whose id ends its link.
		return treeId;
	}

	public Map<Integer, AmpLocation> getLocations()
	{
		return locations;
	}

	@Override
	public List<Item> populateMenuItems(int id)
	{
		List<Item> items = ItemManager.getMenuItems(id);
		Location here = locationManager.getLastLocation();
		for(Item item : items)
		{
			// "url" rows resolve through the id in their link; any other row uses its own id.
			int itemId = "url".equals(item.getItemType()) ? getUrlTargetItemId(Integer.valueOf(getTreeIdFromUrl(item.getContent()))) : item.getId();
			AmpLocation location = LocationInfoManager.getLocationForItem(itemId);
			if(location != null)
			{
				// Without a fix every distance is 0, so rows show zero rather than no distance.
				location.setDistance(here == null ? 0 : (float)location.getDistanceToLocation(here));
				locations.put(itemId, location);
			}
		}
		return items;
	}

	@Override
	public void setListAdapter()
	{
		adapter.init(getActivity(), this, getRootItem(), getMenuItems(), MenuAdapter.MenuType.ITEM);
		setListAdapter(adapter);
	}

	@Override
	public void handleItemClick(long id, int position)
	{
		// Looks the item up by position in the menu items; the id argument goes unused.
		Factory.getNavigationManager().handleItemClickAndLoadActivity(getActivity(), getMapId(), getMenuItems().get(position));
	}
}
