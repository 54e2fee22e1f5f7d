/*
 * Pairs the two filter menus; nothing here sets the fields, so either getter returns null unless
 * the object was filled from JSON.
 */
package com.zenvevia.amp.pbn.explore;

/**
 * The explore map's two filter menus, as the "keywordfilter" setting gives them in JSON
 * ({"FilterMenu": {...}, "FilterMenu2": {...}}).
 */
public class FilterMenuGroup
{
	private FilterMenu FilterMenu;
	private FilterMenu FilterMenu2;

	public FilterMenu getFilterMenu()
	{
		return FilterMenu;
	}

	public FilterMenu getFilterMenu2()
	{
		return FilterMenu2;
	}
}
