/*
 * Answers map questions from the main database. It reads Location rows into AmpLocation objects
 * through readLocations and single ids through firstInt, and it builds keyword slider menus keyed
 * by keyword id. A slider menu is made in two steps: first the items with their keyword and scaled
 * default pin, then their location lists, filtered by the map's children in getSliderMenuForMap or
 * by map bounds in populateLocations. Every marker goes through scale, which needs a
 * BitmapDrawable.
 */
package com.zenvevia.amp.lib.locations;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.persistance.DatabaseManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Where items are on the map, from the Location table. A map's locations are those of its
 * children; its categories are its locations' keywords.
 */
public class LocationInfoManager
{
	/**
	 * readLocations reads columns by position in this order (ItemId, Name, Latitude, Longitude),
	 * so any query passed to it must select the same four columns in the same order.
	 */
	private static final String LOCATION_COLUMNS = "SELECT Location.ItemId, Location.Name, Location.Latitude, Location.Longitude FROM Location ";

	/** @return the id of the item's location, or 0 when the item has none */
	public static int getLocationIdForId(int itemId)
	{
		// Selects ItemId where ItemId equals the argument, so a hit returns the argument itself
		// and a miss returns 0.
		return firstInt("SELECT ItemId FROM Location WHERE ItemId = ?", Integer.toString(itemId));
	}

	/** @return the item whose page shows the location, or 0 when there is none */
	public static int getItemIdForLocation(int locationId)
	{
		return firstInt("SELECT _id FROM Item WHERE _id = ?", Integer.toString(locationId));
	}

	/** @return the item's location, with its keywords, or null when it has none */
	public static AmpLocation getLocationForItem(int itemId)
	{
		List<AmpLocation> locations = readLocations(LOCATION_COLUMNS + "WHERE Location.ItemId = ?", Integer.toString(itemId));
		if(locations.isEmpty())
		{
			return null;
		}
		// Keywords go only to the first location and arrive in alphabetical order; the item id,
		// not the location, selects them.
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery("SELECT Keywords.Keyword FROM Keywords "
				+ "JOIN ItemKeywords ON ItemKeywords.KeywordID = Keywords._id WHERE ItemKeywords.ItemId = ? ORDER BY Keywords.Keyword",
				Integer.toString(itemId));
		try
		{
			while(cursor.moveToNext())
			{
				locations.get(0).addKeyword(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return locations.get(0);
	}

	public static List<AmpLocation> getLocationsForMap(int mapId)
	{
		// Only children that have a Location row appear, in their ItemSubItem rank order.
		return readLocations(LOCATION_COLUMNS + "JOIN ItemSubItem ON ItemSubItem.ChildId = Location.ItemId "
				+ "WHERE ItemSubItem.ParentId = ? ORDER BY ItemSubItem.rank", Integer.toString(mapId));
	}

	/** @return the locations with any of the keywords, case aside */
	public static List<AmpLocation> getAllLocations(String[] keywords)
	{
		StringBuilder marks = new StringBuilder();
		String[] lowerCase = new String[keywords.length];
		for(int i = 0; i < keywords.length; i++)
		{
			// Builds one placeholder per keyword, so {" Food ", "Rides"} gives IN (?, ?) bound to
			// "food" and "rides"; the keyword text never enters the SQL itself.
			marks.append(i == 0 ? "?" : ", ?");
			lowerCase[i] = keywords[i].trim().toLowerCase();
		}
		// DISTINCT stops a location that matches two of the keywords from appearing twice. Both
		// sides are lowercased, so matching ignores case.
		return readLocations("SELECT DISTINCT Location.ItemId, Location.Name, Location.Latitude, Location.Longitude FROM Location "
				+ "JOIN ItemKeywords ON ItemKeywords.ItemId = Location.ItemId JOIN Keywords ON Keywords._id = ItemKeywords.KeywordID "
				+ "WHERE LOWER(Keywords.Keyword) IN (" + marks + ")", lowerCase);
	}

	/**
	 * @return the map's own pin (its "mappinpath" image) or else the default, as a bitmap the
	 *         given width wide
	 */
	public static Drawable getCustomMapMarker(Integer mapId, Drawable defaultMarker, int width)
	{
		String pinPath = DatabaseManager.getMainDatabase().getItemExtraProperty(mapId, "mappinpath");
		Drawable pin = null;
		if(pinPath != null)
		{
			// The file name is the text after the last slash, so "pins/park.png" is saved as
			// "park.png"; with no slash the whole path is used. A pin that cannot be fetched
			// leaves null, and the default is used instead.
			pin = ImageFinder.getDrawable(pinPath.substring(pinPath.lastIndexOf('/') + 1), pinPath, width);
		}
		// The result always passes through scale, so both the pin and the default must be
		// BitmapDrawables.
		return scale(pin != null ? pin : defaultMarker, width);
	}

	/** The app domain's map of all parks (setting AdvancedMapId), or 0. */
	public static int getAdvancedMapId()
	{
		return LibraryApplication.getAppDomainSettingInt("AdvancedMapId", 0);
	}

	/** @return one slider item a keyword, all with the default pin; locations come later */
	public static Map<Integer, SliderItem> getPbnSliderMenuForMap(int mapId, Drawable defaultMarker, int pinWidth)
	{
		Map<Integer, SliderItem> items = new LinkedHashMap<Integer, SliderItem>();
		// Every keyword in the table becomes an item, in alphabetical order, which the
		// LinkedHashMap keeps. Their locations stay null until populateLocations fills them.
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery("SELECT _id, Keyword FROM Keywords ORDER BY Keyword");
		try
		{
			while(cursor.moveToNext())
			{
				items.put(cursor.getInt(0), newSliderItem(cursor.getInt(0), cursor.getString(1), defaultMarker, pinWidth));
			}
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	/** Gives each slider item the locations with its keyword that lie within the bounds. */
	public static void populateLocations(Map<Integer, SliderItem> items, MapBounds bounds)
	{
		for(SliderItem item : items.values())
		{
			// The list is replaced on each call, so new bounds drop the locations matched last
			// time. One keyword query runs per item, and null bounds keep every match.
			item.locations = new ArrayList<AmpLocation>();
			for(AmpLocation location : getAllLocations(new String[] {item.getKeyword()}))
			{
				if(bounds == null || bounds.contains(new LatLngPair(location.getLatitude(), location.getLongitude())))
				{
					item.addLocation(location);
				}
			}
		}
	}

	/**
	 * @return one slider item for each keyword of the map's locations (only the given categories,
	 *         when there are any), with those locations
	 */
	public static Map<Integer, SliderItem> getSliderMenuForMap(int mapId, List<String> categories, Drawable defaultMarker,
			int pinWidth, int iconHeight)
	{
		Map<Integer, SliderItem> items = new LinkedHashMap<Integer, SliderItem>();
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery("SELECT DISTINCT Keywords._id, Keywords.Keyword FROM Keywords "
				+ "JOIN ItemKeywords ON ItemKeywords.KeywordID = Keywords._id JOIN ItemSubItem ON ItemSubItem.ChildId = ItemKeywords.ItemId "
				+ "WHERE ItemSubItem.ParentId = ? ORDER BY Keywords.Keyword", Integer.toString(mapId));
		try
		{
			while(cursor.moveToNext())
			{
				// Categories must match the keyword text exactly, case included. A null list keeps
				// every keyword of the map, and an empty list keeps none.
				if(categories == null || categories.contains(cursor.getString(1)))
				{
					items.put(cursor.getInt(0), newSliderItem(cursor.getInt(0), cursor.getString(1), defaultMarker, pinWidth));
				}
			}
		}
		finally
		{
			cursor.close();
		}
		// The map's children are read once and reused for every keyword.
		List<AmpLocation> mapLocations = getLocationsForMap(mapId);
		for(SliderItem item : items.values())
		{
			item.locations = new ArrayList<AmpLocation>();
			for(AmpLocation location : getAllLocations(new String[] {item.getKeyword()}))
			{
				// Keeps a keyword's location only when its item id is one of the map's children,
				// so each item ends with the keyword's locations that are also on the map.
				for(AmpLocation mapLocation : mapLocations)
				{
					if(mapLocation.getItemId() == location.getItemId())
					{
						item.addLocation(location);
					}
				}
			}
		}
		return items;
	}

	private static SliderItem newSliderItem(int id, String keyword, Drawable defaultMarker, int pinWidth)
	{
		SliderItem item = new SliderItem();
		item.id = id;
		item.setKeyword(keyword);
		// Each slider item gets its own scaled copy of the default, unless the default already has
		// the pin width or the width is not positive, in which case all items share it.
		item.marker = scale(defaultMarker, pinWidth);
		return item;
	}

	private static Drawable scale(Drawable drawable, int width)
	{
		// The cast throws ClassCastException for any drawable that is not a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		if(width <= 0 || bitmap.getWidth() == width)
		{
			return drawable;
		}
		// Keeps the aspect ratio: a 64x96 bitmap asked for width 32 gets height 96*32/64 = 48, and
		// never less than 1.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return new BitmapDrawable(LibraryApplication.context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	private static int firstInt(String sql, String... args)
	{
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery(sql, args);
		try
		{
			// 0 stands for no row, so callers cannot tell a stored 0 from a miss.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
		finally
		{
			cursor.close();
		}
	}

	private static List<AmpLocation> readLocations(String sql, String... args)
	{
		List<AmpLocation> locations = new ArrayList<AmpLocation>();
		Cursor cursor = DatabaseManager.getMainDatabase().rawQuery(sql, args);
		try
		{
			while(cursor.moveToNext())
			{
				// The AmpLocation constructor takes the name, latitude and longitude and then the
				// item id, hence the column indexes out of order.
				locations.add(new AmpLocation(cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getInt(0)));
			}
		}
		finally
		{
			cursor.close();
		}
		return locations;
	}

	/**
	 * A category of the map's slider: its keyword, its buttons' drawables, its pin and its
	 * locations.
	 */
	public static class SliderItem
	{
		private int id;
		private String keyword;
		private String filterGroup;
		private boolean selected;
		/**
		 * id, marker and locations are set directly by LocationInfoManager, which can reach these
		 * private fields; marker and id have no setter.
		 */
		private Drawable marker;
		private Drawable unpressedDrawable;
		private Drawable pressedDrawable;
		/**
		 * Null until populateLocations, getSliderMenuForMap or addLocation sets it.
		 */
		private List<AmpLocation> locations;

		public int getId()
		{
			return id;
		}

		public String getKeyword()
		{
			return keyword;
		}

		public void setKeyword(String keyword)
		{
			this.keyword = keyword;
		}

		public String getFilterGroup()
		{
			return filterGroup;
		}

		public void setFilterGroup(String filterGroup)
		{
			this.filterGroup = filterGroup;
		}

		public boolean isSelected()
		{
			return selected;
		}

		public void setSelected(boolean selected)
		{
			this.selected = selected;
		}

		public Drawable getMarker()
		{
			return marker;
		}

		public Drawable getUnpressedDrawable()
		{
			return unpressedDrawable;
		}

		public void setUnpressedDrawable(Drawable unpressedDrawable)
		{
			this.unpressedDrawable = unpressedDrawable;
		}

		public Drawable getPressedDrawable()
		{
			return pressedDrawable;
		}

		public void setPressedDrawable(Drawable pressedDrawable)
		{
			this.pressedDrawable = pressedDrawable;
		}

		/** @return the item's locations, or null before they are looked up */
		public List<AmpLocation> getLocations()
		{
			return locations;
		}

		public void addLocation(AmpLocation location)
		{
			// Created on demand, so a location can be added before any list was assigned.
			if(locations == null)
			{
				locations = new ArrayList<AmpLocation>();
			}
			locations.add(location);
		}
	}
}
