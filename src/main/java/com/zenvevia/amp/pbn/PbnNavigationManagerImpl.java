/*
 * Extends the library navigation manager so that menu items, map screens and custom content ids
 * open this app's activities. getIntentForItem takes the base intent and, for items flagged by the
 * explore extra property, retargets it by item name and type; other items are retargeted only for
 * the rotating image menu type. Map destinations are chosen at runtime by probing for the Google
 * Maps add-on and falling back to the alternative map activities when it is missing. All intents
 * are built against the static LibraryApplication.context.
 */
package com.zenvevia.amp.pbn;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.nav.NavigationManagerImpl;
import com.zenvevia.amp.lib.sn.ProfilePostModActivity;
import com.zenvevia.amp.pbn.explore.ExploreByRegionMenuActivity;
import com.zenvevia.amp.pbn.explore.ExploreLocationsListActivity;
import com.zenvevia.amp.pbn.explore.ExploreParksMapActivity;
import com.zenvevia.amp.pbn.explore.ExploreParksMenuActivity;
import com.zenvevia.amp.pbn.explore.KindleExploreParksMapActivity;
import com.zenvevia.amp.pbn.fw.HuntingTimesActivity;
import com.zenvevia.amp.pbn.lib.R;
import com.zenvevia.amp.pbn.map.cached.DefaultCachedMapsActivity;
import com.zenvevia.amp.pbn.map.gps_map.PbnGoogleMapActivity;
import com.zenvevia.amp.pbn.map.gps_map.PbnKindleMapActivity;
import com.zenvevia.amp.pbn.map.gps_map.geocache.GeocacheMenuActivity;
import com.zenvevia.amp.pbn.menu.PbnRotatingImageMenuActivity;

public class PbnNavigationManagerImpl extends NavigationManagerImpl 
{
	public static final String EXPLORE_MENU_ITEM_IEP = "explore";
	public static final String ITEM_NAME_PARKS_BY_ACTIVITY = "activity";
	public static final String ITEM_NAME_PARKS_BY_REGION = "region";
	public static final String ITEM_NAME_BY_PARK_NAME = "name";
	public static final String ITEM_NAME_BY_PARK_LIST = "by parks";
	private static final String TAG = "PbnNavigationManagerImpl";

	@Override
	public Intent getIntentForItem(Item item) 
	{
		Log.d(TAG, "PBN NAV MANAGER");
		// The base intent is the starting point; a null from it is passed straight through with no
		// retargeting.
		Intent intent = super.getIntentForItem(item);
		if(intent == null) {
			return null;
		}
		// The flag is an item extra property parsed as a boolean; a missing property or any value
		// other than true, in any case, means false.
		boolean isExploreMenuItem = (item.getItemExtraProperty(EXPLORE_MENU_ITEM_IEP) != null) ? Boolean.valueOf(item.getItemExtraProperty(EXPLORE_MENU_ITEM_IEP)) : false;
		if(isExploreMenuItem) {
			// The name checks come before the type and region checks, so a name such as Parks by
			// region name, which contains both region and name, keeps the default intent.
			String itemName = item.getName().toLowerCase();
			// items by activity, park list or name keep the default intent
			if(itemName.contains(ITEM_NAME_PARKS_BY_ACTIVITY) || itemName.toLowerCase().contains(ITEM_NAME_BY_PARK_LIST) || itemName.toLowerCase().contains(ITEM_NAME_BY_PARK_NAME)) { 
			} else if(item.getItemType().equalsIgnoreCase("nearestlocationfinder")) {
				// Nearest-location finder items in the explore menu open the explore map and pass
				// its layout as LayoutId.
				intent.setClass(LibraryApplication.context,getExploreMapClass());
				intent.putExtra("LayoutId", R.layout.explore_gps_map);
			} else if (itemName.toLowerCase().contains(ITEM_NAME_PARKS_BY_REGION)) {
				intent.setClass(LibraryApplication.context, ExploreByRegionMenuActivity.class);
			} else {
				intent.setClass(LibraryApplication.context, ExploreLocationsListActivity.class);
			}
		} else {
			String menuType = intent.getStringExtra("menutype");
			if((menuType != null) && (menuType.equalsIgnoreCase("rotatingimage"))) {
				intent.setClass(LibraryApplication.context, PbnRotatingImageMenuActivity.class);
			}
		}
		
		// An intent left without an explicit component becomes null, so callers only get intents
		// that name an activity.
		return intent.getComponent() != null ? intent : null;
	}
	
	@Override
	public Intent setGpsMapClass(Intent intent)
	{
		try
		{
			// Class.forName succeeds only when the Google Maps add-on is present; otherwise
			// PbnKindleMapActivity is used.
			Class.forName("com.google.android.maps.MapActivity");
			intent = intent.setClass(LibraryApplication.context, PbnGoogleMapActivity.class);
		}
		catch (ClassNotFoundException e)
		{
			intent = intent.setClass(LibraryApplication.context, PbnKindleMapActivity.class);
		}
		
		return intent;
	}
	
	
	@Override
	public Intent getCachedMapsIntent()
	{
		return new Intent(LibraryApplication.context, DefaultCachedMapsActivity.class);
	}
	
	@Override
	public Intent setupCustomContentPointer(Intent intent, String customScreenId) {
		// Known ids are matched case-insensitively and also set the Name extra; any other id falls
		// back to the base handling. customScreenId must not be null.
		if(customScreenId.equalsIgnoreCase("PrxSplashScreen")){
			intent.setClass(LibraryApplication.context, GeocacheMenuActivity.class);
			intent.putExtra("Name", "Pocket Ranger Exchange");
		} else if(customScreenId.equalsIgnoreCase("FindAParkExplore")) {
			intent.setClass(LibraryApplication.context, ExploreParksMenuActivity.class);
			intent.putExtra("Name", "Explore Parks");
		} else if(customScreenId.equalsIgnoreCase("huntingcalculator")) {
			intent.setClass(LibraryApplication.context, HuntingTimesActivity.class);
			intent.putExtra("Name", "Hunting Times");
		}
		else {
			return super.setupCustomContentPointer(intent, customScreenId);
		}
		return intent;
	}
	
	@Override
	protected void setNearestLocationFinderClass(Intent intent) {
		// Here the explore flag is read as a string extra on the intent rather than from an item;
		// a missing extra parses as false and selects the regular map class.
		boolean isExplore = Boolean.parseBoolean(intent.getStringExtra(EXPLORE_MENU_ITEM_IEP));
		if(isExplore) {
			intent.setClass(LibraryApplication.context, getExploreMapClass());
			intent.putExtra("LayoutId", R.layout.explore_gps_map);
		} else {
			intent.setClass(LibraryApplication.context, getMapClass());
		}
	}
	
	@SuppressWarnings("rawtypes")
	protected Class<? extends Activity> getExploreMapClass(){
		Class localClass;
		
		try
		{
			// Same add-on probe as setGpsMapClass, choosing between the explore map activity and
			// its fallback.
			Class.forName("com.google.android.maps.MapActivity");
			localClass = ExploreParksMapActivity.class;
		}
		catch (ClassNotFoundException e)
		{
			localClass = KindleExploreParksMapActivity.class;
		}
		return localClass;
	}

	
	public static Intent getProfileIntent()
	{
		Intent intent = new Intent();
		// Single-top reuses the profile activity instead of stacking a new one when it is already
		// at the top of the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(LibraryApplication.context, ProfilePostModActivity.class);

		return intent;
	}
	
}
