/*
 * Data holder for one filter menu; no code here sets FilterName, and LocationCategories starts
 * empty rather than null, so callers can iterate it without a check.
 */
package com.zenvevia.amp.pbn.explore;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter menu of the explore map: "ByActivity" or "ByCategory", with its categories.
 */
public class FilterMenu
{
	private String FilterName;
	private List<LocationCategory> LocationCategories = new ArrayList<LocationCategory>();

	public String getFilterName()
	{
		return FilterName;
	}

	public List<LocationCategory> getLocationCategories()
	{
		return LocationCategories;
	}
}
