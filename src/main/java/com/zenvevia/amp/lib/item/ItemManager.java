package com.zenvevia.amp.lib.item;

import android.database.Cursor;

import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads items, with their extra properties, from the main database.
 */
public class ItemManager
{
	public static List<Item> getMenuItems(int parentId)
	{
		return readItems("SELECT Item.* FROM Item JOIN ItemSubItem ON ItemSubItem.ChildId = Item._id "
				+ "WHERE ItemSubItem.ParentId = ? ORDER BY ItemSubItem.rank", Integer.toString(parentId));
	}

	public static List<Item> getItemsForIds(List<Integer> ids)
	{
		List<Item> items = new ArrayList<Item>();
		for(Integer id : ids)
		{
			Item item = getItemForId(id);
			if(item != null)
			{
				items.add(item);
			}
		}
		return items;
	}

	/** @return the item, or null when there is none with that id */
	public static Item getItemForId(int id)
	{
		List<Item> items = readItems("SELECT * FROM Item WHERE _id = ?", Integer.toString(id));
		return items.isEmpty() ? null : items.get(0);
	}

	private static List<Item> readItems(String sql, String... args)
	{
		DatabaseService database = DatabaseManager.getMainDatabase();
		List<Item> items = new ArrayList<Item>();
		Cursor cursor = database.rawQuery(sql, args);
		try
		{
			while(cursor.moveToNext())
			{
				Item item = new Item();
				item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				item.setName(cursor.getString(cursor.getColumnIndex("Name")));
				item.setContent(cursor.getString(cursor.getColumnIndex("Content")));
				item.setItemType(cursor.getString(cursor.getColumnIndex("ItemType")));
				item.setImageUrl(cursor.getString(cursor.getColumnIndex("ImageUrl")));
				item.setImageFileName(cursor.getString(cursor.getColumnIndex("ImageFileName")));
				item.setImageFolderName(cursor.getString(cursor.getColumnIndex("ImageFolderName")));
				item.setImageId(cursor.getInt(cursor.getColumnIndex("ImageId")));
				items.add(item);
			}
		}
		finally
		{
			cursor.close();
		}
		for(Item item : items)
		{
			item.getItemExtraProps().putAll(database.getItemExtraProperties(item.getId()));
		}
		return items;
	}
}
