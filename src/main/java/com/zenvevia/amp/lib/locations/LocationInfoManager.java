package com.zenvevia.amp.lib.locations;

import android.database.Cursor;

import com.zenvevia.amp.lib.persistance.DatabaseManager;

/**
 * Where items are on the map, from the Location table.
 */
public class LocationInfoManager
{
	/** @return the id of the item's location, or 0 when the item has none */
	public static int getLocationIdForId(int itemId)
	{
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery("SELECT ItemId FROM Location WHERE ItemId = ?",
				Integer.toString(itemId));
		try
		{
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
		finally
		{
			cursor.close();
		}
	}
}
