/*
 * Parses KML text with the platform DOM parser into styles keyed by id and into placemarks turned
 * into Trail objects. The two reads are separate: a placemark's styleId is the key to look up in
 * the map getNavigationStyle returns. Unreadable XML is logged and gives an empty map or null
 * rather than an exception.
 */
package com.zenvevia.amp.lib.map.gps_map.trail;

import android.util.Log;

import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads KML: its styles (colours as KML writes them, aabbggrr, turned to AARRGGBB) and its
 * placemarks' polygons and lines. A placemark's ExtendedData "ItemId" and "zIndex" name its item
 * and drawing order.
 */
public class TrailManager
{
	private static final String TAG = "TrailManager";

	public static Map<String, NavigationStyle> getNavigationStyle(String kml)
	{
		Map<String, NavigationStyle> styles = new HashMap<String, NavigationStyle>();
		Document document = parse(new InputSource(new StringReader(kml)));
		if(document == null)
		{
			return styles;
		}
		NodeList styleNodes = document.getElementsByTagName("Style");
		for(int i = 0; i < styleNodes.getLength(); i++)
		{
			Element style = (Element)styleNodes.item(i);
			// A later Style with the same id replaces an earlier one.
			styles.put(style.getAttribute("id"), new NavigationStyle(color(style, "LineStyle"), color(style, "PolyStyle")));
		}
		return styles;
	}

	/** @return the document's features, or null when it can't be read */
	public static List<NavigationDataSet> getNavigationDataSet(InputStream kml)
	{
		// The data set is built from the whole document in one pass; the list it returns always
		// holds exactly one set.
		Document document = parse(new InputSource(kml));
		if(document == null)
		{
			return null;
		}
		NavigationDataSet dataSet = new NavigationDataSet();
		NodeList placemarks = document.getElementsByTagName("Placemark");
		for(int i = 0; i < placemarks.getLength(); i++)
		{
			Element placemark = (Element)placemarks.item(i);
			Trail trail = new Trail();
			trail.name = text(placemark, "name");
			trail.featureId = placemark.getAttribute("id");
			String styleUrl = text(placemark, "styleUrl");
			// Dropping "#" turns a styleUrl such as "#route" into "route", the key
			// getNavigationStyle uses.
			trail.styleId = styleUrl == null ? null : styleUrl.replace("#", "");
			// getElementsByTagName searches all descendants, so Data anywhere under the placemark
			// counts; a later duplicate name overwrites an earlier one.
			NodeList data = placemark.getElementsByTagName("Data");
			for(int j = 0; j < data.getLength(); j++)
			{
				Element each = (Element)data.item(j);
				String value = text(each, "value");
				if("ItemId".equals(each.getAttribute("name")) && value != null)
				{
					// A value that is not an integer throws NumberFormatException, which nothing
					// here catches.
					trail.itemId = Integer.parseInt(value.trim());
				}
				else if("zIndex".equals(each.getAttribute("name")) && value != null)
				{
					trail.zIndex = Integer.parseInt(value.trim());
				}
			}
			NodeList coordinates = placemark.getElementsByTagName("coordinates");
			for(int j = 0; j < coordinates.getLength(); j++)
			{
				List<LatLngPair> path = new ArrayList<LatLngPair>();
				// Points are separated by whitespace and each is "lon,lat[,alt]", so the order is
				// swapped: "-0.12,51.5,0" becomes LatLngPair(51.5, -0.12).
				for(String point : coordinates.item(j).getTextContent().trim().split("\\s+"))
				{
					String[] parts = point.split(",");
					path.add(new LatLngPair(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
				}
				trail.paths.add(path);
			}
			dataSet.trails.add(trail);
		}
		List<NavigationDataSet> dataSets = new ArrayList<NavigationDataSet>();
		dataSets.add(dataSet);
		return dataSets;
	}

	/**
	 * Catches any failure, whether a parser setup or an XML error, logs it and returns null, which
	 * both callers test for.
	 */
	private static Document parse(InputSource source)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
		}
		catch(Exception e)
		{
			Log.e(TAG, "bad KML", e);
			return null;
		}
	}

	private static String color(Element style, String kind)
	{
		NodeList nodes = style.getElementsByTagName(kind);
		// Only the first LineStyle or PolyStyle inside the Style is read.
		String abgr = nodes.getLength() == 0 ? null : text((Element)nodes.item(0), "color");
		if(abgr == null || abgr.trim().length() != 8)
		{
			return null;
		}
		abgr = abgr.trim();
		// Bytes are reordered from aabbggrr to AARRGGBB: "ff0000ff" becomes "ff" + "ff" + "00" +
		// "00" = "ffff0000".
		return abgr.substring(0, 2) + abgr.substring(6, 8) + abgr.substring(4, 6) + abgr.substring(2, 4);
	}

	/**
	 * Returns the text of the first descendant with that tag, or null when there is none.
	 */
	private static String text(Element parent, String tag)
	{
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
