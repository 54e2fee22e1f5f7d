/*
 * Splits the setting on commas, trims each part and skips blank ones, so " a , ,b" yields tile
 * sets a/ and b/. A missing setting gives an empty list, never null.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

import com.zenvevia.amp.lib.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The KML tile sets a map shows: its item's "kmltemplateurl" setting, URLs split by commas.
 */
public class KmlTilingManager
{
	public List<KmlTilingInfo> getTilingTemplates(int mapId)
	{
		List<KmlTilingInfo> templates = new ArrayList<KmlTilingInfo>();
		String urls = SettingsManager.getStringSetting(mapId, "kmltemplateurl", null);
		if(urls != null)
		{
			for(String url : urls.split(","))
			{
				if(url.trim().length() > 0)
				{
					templates.add(new KmlTilingInfo(url.trim()));
				}
			}
		}
		return templates;
	}
}
