/*
 * Appends a trailing slash when it is missing, so "tiles" and "tiles/" both give "tiles/" and file
 * names can be added directly.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

/**
 * A KML tile set, by the URL its files lie under (ending "/").
 */
public class KmlTilingInfo
{
	private final String url;

	public KmlTilingInfo(String url)
	{
		this.url = url.endsWith("/") ? url : url + "/";
	}

	public String getUrl()
	{
		return url;
	}
}
