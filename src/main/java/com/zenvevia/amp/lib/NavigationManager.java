/*
 * Contract for mapping a content item, or an item id, to the intent of its screen and for opening
 * that screen on a click, with an optional map id and extra arguments.
 */
package com.zenvevia.amp.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvevia.amp.lib.item.Item;

/**
 * Turns an item into the intent of the screen that shows it.
 */
public interface NavigationManager
{
	/** @return the item's screen, or null when the item has none */
	Intent getIntentForItem(Item item);

	Intent getIntentForItem(int itemId);

	void handleItemClickAndLoadActivity(Activity activity, int mapId, Item item);

	void handleItemClickAndLoadActivity(Activity activity, int mapId, Item item, Bundle extras);
}
