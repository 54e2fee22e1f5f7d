/*
 * Lists which URL path fills which database table, for the content sync and for the sponsor sync.
 */
package com.zenvevia.amp.lib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which data service fills which table. A content service's URL is the data service URL, the
 * service path and the app domain id; the sponsor service answers every sponsor table at once.
 */
public class ServiceToTableMap
{
	/**
	 * Keys are URL paths and values table names, e.g. "ContentService.svc/Item/app/" maps to
	 * "Item"; the LinkedHashMap keeps this listed order, and each call builds a new map.
	 */
	public Map<String, String> getContentMap()
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for(String table : new String[] {"Item", "ItemSubItem", "ItemExtraProperties", "Location", "ItemKeywords",
				"Keywords", "AppDomainSettings"})
		{
			map.put("ContentService.svc/" + table + "/app/", table);
		}
		return map;
	}

	public Map<String, String> getSponsorMap()
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		// One entry: the path "Sponsors" fills the "Sponsor" table.
		map.put("Sponsors", "Sponsor");
		return map;
	}
}
