/*
 * Each item query goes through readItems, which maps Item columns onto Item objects and then loads
 * every item's extra properties from the main database. Bookmarks are the exception: they come
 * from the user database as Bookmark objects built from just an id, name and URL.
 */
package com.zenvevia.amp.lib.item;

import android.database.Cursor;

import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.zenvevia.amp.lib.web.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads items, with their extra properties, from the main database.
 */
public class ItemManager
{
	public static List<Item> getMenuItems(int parentId)
	{
		// Children of the parent come back in ItemSubItem rank order; the parent itself is not
		// included.
		return readItems("SELECT Item.* FROM Item JOIN ItemSubItem ON ItemSubItem.ChildId = Item._id "
				+ "WHERE ItemSubItem.ParentId = ? ORDER BY ItemSubItem.rank", Integer.toString(parentId));
	}

	public static List<Item> getItemsForIds(List<Integer> ids)
	{
		List<Item> items = new ArrayList<Item>();
		// One query per id. Ids with no row are dropped, and the rest keep the order of the input
		// list.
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

	/** @return whether the user keeps a bookmark of the page */
	public static boolean itemIsFavorite(String url)
	{
		Cursor cursor = DatabaseManager.getUserDatabase().rawQuery("SELECT _id FROM Bookmark WHERE Url = ?", url);
		try
		{
			// moveToFirst is true when any row matches, so several bookmarks of the same URL still
			// give just true.
			return cursor.moveToFirst();
		}
		finally
		{
			cursor.close();
		}
	}

	/** @return the user's bookmarks, from the user database */
	public static List<Item> getBookmarks()
	{
		List<Item> bookmarks = new ArrayList<Item>();
		Cursor cursor = DatabaseManager.getUserDatabase().rawQuery("SELECT _id, Name, Url FROM Bookmark ORDER BY Name");
		try
		{
			while(cursor.moveToNext())
			{
				// Bookmark is added to a List<Item>, so it is an Item subtype. Its extra
				// properties are not loaded here.
				bookmarks.add(new Bookmark(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
			}
		}
		finally
		{
			cursor.close();
		}
		return bookmarks;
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
		// Runs after the cursor is closed, so each item's extra-property query does not overlap an
		// open result set.
		for(Item item : items)
		{
			item.getItemExtraProps().putAll(database.getItemExtraProperties(item.getId()));
		}
		return items;
	}
}
