/*
 * Adds the geo-challenge service path to the library's service-to-table map and names the tables
 * that belong to the parks database, which the sync service uses to pick a database.
 */
package com.zenvevia.amp.pbn;

import com.zenvevia.amp.lib.ServiceToTableMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The parks app's content adds its geo-challenges, kept in the parks database.
 */
public class PbnServiceToTableMap extends ServiceToTableMap
{
	public static final String GEO_LOCATION_TABLE = "GeoLocation";

	@Override
	public Map<String, String> getContentMap()
	{
		Map<String, String> map = super.getContentMap();
		// Keeps the base entries and adds "GeoChallengeService.svc/GeoLocation/app/" mapped to
		// table GeoLocation.
		map.put("GeoChallengeService.svc/" + GEO_LOCATION_TABLE + "/app/", GEO_LOCATION_TABLE);
		return map;
	}

	/** @return the tables kept in the parks database */
	public List<String> getPbnTables()
	{
		// Arrays.asList gives a fixed-size list, so callers cannot add to it.
		return Arrays.asList(GEO_LOCATION_TABLE);
	}
}
