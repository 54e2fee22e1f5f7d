/*
 * Reads the settings that style a menu's rows from a string map, either one item's extra
 * properties or the app domain settings. Every getter looks the name up afresh in that map and
 * returns the raw string, an int or a parsed colour.
 */
package com.zenvevia.amp.lib.menu;

import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.persistance.DatabaseManager;

import java.util.Map;

/**
 * The row settings of a menu: its root item's extra properties, and the app domain's settings
 * for every menu, each named as its getter (e.g. "ChildrenTextColor" as "r,g,b,a").
 */
public class MenuFormatter
{
	private final Item root;

	public MenuFormatter(Item root)
	{
		this.root = root;
	}

	public MenuSettings getMenuSettings()
	{
		return new MenuSettings(root.getItemExtraProps());
	}

	public MenuSettings getGlobalSettings()
	{
		return new MenuSettings(DatabaseManager.getMainDatabase().getAppDomainSettings());
	}

	public static class MenuSettings
	{
		private final Map<String, String> settings;

		public MenuSettings(Map<String, String> settings)
		{
			this.settings = settings;
		}

		private int getInt(String name)
		{
			String value = settings.get(name);
			// Absent gives Item.UNSET; a value that is not an integer throws
			// NumberFormatException.
			return value == null ? Item.UNSET : Integer.parseInt(value.trim());
		}

		private int getColor(String name)
		{
			String value = settings.get(name);
			// Absent gives Item.UNSET; other strings are parsed by ColorService.
			return value == null ? Item.UNSET : ColorService.getColorInt(value);
		}

		public int getChildrenMenuIconWidth()
		{
			return getInt("ChildrenMenuIconWidth");
		}

		public String getChildrenDiscInd()
		{
			return settings.get("ChildrenDiscInd");
		}

		public int getChildrenDiscWidth()
		{
			return getInt("ChildrenDiscWidth");
		}

		public int getChildrenTextColor()
		{
			return getColor("ChildrenTextColor");
		}

		public int getChildrenBkgColor()
		{
			return getColor("ChildrenBkgColor");
		}

		public int getChildrenSelectedBkgColor()
		{
			return getColor("ChildrenSelectedBkgColor");
		}

		public int getChildrenRowHeight()
		{
			return getInt("ChildrenRowHeight");
		}

		public String getCellType()
		{
			return settings.get("CellType");
		}

		public String getChildrenBkgImagePath()
		{
			return settings.get("ChildrenBkgImagePath");
		}

		public String getChildrenSelectedBkgImagePath()
		{
			return settings.get("ChildrenSelectedBkgImagePath");
		}
	}
}
