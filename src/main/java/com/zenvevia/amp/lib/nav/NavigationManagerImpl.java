package com.zenvevia.amp.lib.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.MenuActivity;

import java.util.Map;

/**
 * The library's screens by item type: a "Menu" item opens its menu. The intent carries the item's
 * extra properties and its Id, Name, Content and MapId.
 */
public class NavigationManagerImpl implements NavigationManager
{
	@Override
	public Intent getIntentForItem(Item item)
	{
		if(item == null || !"Menu".equalsIgnoreCase(item.getItemType()))
		{
			return null;
		}
		Intent intent = new Intent(LibraryApplication.context, MenuActivity.class);
		for(Map.Entry<String, String> property : item.getItemExtraProps().entrySet())
		{
			intent.putExtra(property.getKey(), property.getValue());
		}
		intent.putExtra("Id", item.getId());
		intent.putExtra("Name", item.getName());
		intent.putExtra("Content", item.getContent());
		return intent;
	}

	@Override
	public Intent getIntentForItem(int itemId)
	{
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
		if(intent != null)
		{
			intent.putExtra("MapId", mapId);
			if(extras != null)
			{
				intent.putExtras(extras);
			}
			activity.startActivity(intent);
		}
	}
}
