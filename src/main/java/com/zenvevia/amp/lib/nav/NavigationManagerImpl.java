/*
 * Builds the intent that opens an item's screen. Every intent first gets the item's extra
 * properties and its Id, Name and Content; the item type then picks the activity class. The
 * protected and public hooks let an app subclass supply the map class, the cached maps screen and
 * custom screens. handleItemClickAndLoadActivity starts only intents that ended up with a
 * component, so a type with no screen makes a click do nothing.
 */
package com.zenvevia.amp.lib.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapActivity;
import com.zenvevia.amp.lib.menu.MenuActivity;
import com.zenvevia.amp.lib.menu.MenuType;
import com.zenvevia.amp.lib.web.UrlActivity;

import java.util.Map;

/**
 * The screens by item type: "Menu" its menu, "Rss" the articles of the feed its content names,
 * "Twitter" the tweets of the account its content names, "Url" the web page its content names, "GpsMap" its map, "nearestlocationfinder" the map
 * of the nearest locations, "CachedMaps" the saved maps, "Custom" the app's own screen that the
 * item's content names. The intent carries the item's extra properties ("TourId" and "nearMeRadius" as
 * ints) and its Id, Name, Content; an item of another type gets it without a screen.
 */
public class NavigationManagerImpl implements NavigationManager
{
	@Override
	public Intent getIntentForItem(Item item)
	{
		if(item == null)
		{
			return null;
		}
		Intent intent = new Intent();
		for(Map.Entry<String, String> property : item.getItemExtraProps().entrySet())
		{
			if("TourId".equals(property.getKey()) || "nearMeRadius".equals(property.getKey()))
			{
				// These two are sent as ints so screens can read them with getInt; a non-numeric
				// value throws NumberFormatException.
				intent.putExtra(property.getKey(), Integer.parseInt(property.getValue().trim()));
			}
			else
			{
				intent.putExtra(property.getKey(), property.getValue());
			}
		}
		// Put after the properties, so these three overwrite properties of the same name.
		intent.putExtra("Id", item.getId());
		intent.putExtra("Name", item.getName());
		intent.putExtra("Content", item.getContent());
		String type = item.getItemType();
		if("Menu".equalsIgnoreCase(type))
		{
			return intent.setClass(LibraryApplication.context, MenuActivity.class);
		}
		else if("Rss".equalsIgnoreCase(type))
		{
			intent.putExtra(MenuType.MENU_TYPE_SETTING, MenuActivity.RSS);
			return intent.setClass(LibraryApplication.context, MenuActivity.class);
		}
		else if("Twitter".equalsIgnoreCase(type))
		{
			intent.putExtra(MenuType.MENU_TYPE_SETTING, MenuActivity.TWITTER);
			return intent.setClass(LibraryApplication.context, MenuActivity.class);
		}
		else if("Url".equalsIgnoreCase(type))
		{
			return intent.setClass(LibraryApplication.context, UrlActivity.class);
		}
		else if("GpsMap".equalsIgnoreCase(type))
		{
			return setGpsMapClass(intent);
		}
		else if("nearestlocationfinder".equalsIgnoreCase(type))
		{
			// Sent as the string "true", not as a boolean.
			intent.putExtra("shownearme", "true");
			setNearestLocationFinderClass(intent);
			return intent;
		}
		else if("CachedMaps".equalsIgnoreCase(type))
		{
			// Returns the hook's intent in place of the one built above, so its extras are
			// dropped.
			return getCachedMapsIntent();
		}
		else if("Custom".equalsIgnoreCase(type))
		{
			return setupCustomContentPointer(intent, item.getContent());
		}
		return intent;
	}

	/** A map screen. */
	public Intent setGpsMapClass(Intent intent)
	{
		return intent.setClass(LibraryApplication.context, getMapClass());
	}

	/** A map screen that shows the locations near the user. */
	protected void setNearestLocationFinderClass(Intent intent)
	{
		intent.setClass(LibraryApplication.context, getMapClass());
	}

	protected Class<? extends Activity> getMapClass()
	{
		return GoogleMapActivity.class;
	}

	/** @return the saved maps' screen; the library has none */
	public Intent getCachedMapsIntent()
	{
		return null;
	}

	/** @return the app's own screen of that name; the library has none, so the intent has no screen */
	public Intent setupCustomContentPointer(Intent intent, String customScreenId)
	{
		return intent;
	}

	@Override
	public Intent getIntentForItem(int itemId)
	{
		// An unknown id yields a null item and so a null intent.
		return getIntentForItem(ItemManager.getItemForId(itemId));
	}

	@Override
	public void handleItemClickAndLoadActivity(Activity activity, int mapId, Item item)
	{
		handleItemClickAndLoadActivity(activity, mapId, item, null);
	}

	@Override
	public void handleItemClickAndLoadActivity(Activity activity, int mapId, Item item, Bundle extras)
	{
		Intent intent = getIntentForItem(item);
		// A null intent and an intent with no class are both skipped.
		if(intent != null && intent.getComponent() != null)
		{
			intent.putExtra("MapId", mapId);
			if(extras != null)
			{
				// Put after MapId, so an extras key of the same name overrides it.
				intent.putExtras(extras);
			}
			activity.startActivity(intent);
		}
	}
}
