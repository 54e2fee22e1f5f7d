/*
 * Turns one Trail's paths into map polygons and into polygon geometries used for hit testing. For
 * each path, draw adds a styled polygon plus a second highlight polygon one z level higher, and
 * setSelected toggles only those highlights. setTrail rebuilds the geometry list that
 * containsPoint checks, so hit testing does not depend on what is drawn. setSelected and
 * setVisibility loop over lists that are created in draw, so draw must run before them.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

import android.graphics.Color;

import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.kml.polygon.PointGeometry;
import com.zenvevia.amp.lib.map.gps_map.kml.polygon.PolygonGeometry;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapPolygon;
import com.zenvevia.amp.lib.map.gps_map.trail.NavigationStyle;
import com.zenvevia.amp.lib.map.gps_map.trail.Trail;

import java.util.ArrayList;
import java.util.List;

public class KmlPolygon implements KmlMapShape
{
	private MapController mapController;
	private List<MapPolygon> polygons, polygonHighlights;
	private Trail trail;
	private NavigationStyle style;
	private List<PolygonGeometry> polygonGeos;
	private boolean isDrawn;

	//Default base outer colour for polygons
	private int defaultFillColor;
	//Default base line outer colour for polygons
	private int lineColor;
	private String highlightColor;
	
	public KmlPolygon(MapController mapController, NavigationStyle style, Trail trail, String highlightColor)
	{
		this.mapController = mapController;
		this.style = style;
		setTrail(trail);
		this.highlightColor = highlightColor;
		// White at alpha 100 of 255, roughly 39% opaque. It is used whenever no style is set.
		defaultFillColor = Color.argb(100, 255, 255, 255);
		this.isDrawn = false;
	}
	
	private float getHighlightWidth()
	{
		return 0;
	}
	
	private int getHighlightFillColor()
	{
		return ColorService.getColorInt(highlightColor);
	}
	
	private int getHighlightStrokeColor()
	{
		return Color.BLACK;
	}

	private int getStrokeColor()
	{
		int result = lineColor;
		// Style colours are stored without the "#", so one is added for Color.parseColor; a style
		// value of "ff0000ff" parses as #ff0000ff.
		if(style != null)
			result = Color.parseColor("#" + style.getLineStyle().getColor());
		
		return result;
	}
	
	private int getFillColor()
	{
		int result = defaultFillColor;
		
		if(style != null)
			result = Color.parseColor("#" + style.getPolyStyle().getColor()); 
			
		return result;
	}
	
	private float getWidth()
	{
		return 0;
	}

	public void draw()
	{
		this.isDrawn = true;
		// draw appends to these lists, so calling it twice without clear puts duplicate polygons
		// on the map.
		if(polygons == null)
			polygons = new ArrayList<MapPolygon>();
		
		if(polygonHighlights == null)
			polygonHighlights = new ArrayList<MapPolygon>();
		
		List<List<LatLngPair>> paths = trail.getPaths();
		if(paths.size() != 0)
		{
			for(List<LatLngPair> path : paths)
			{
				// A trail z-index of Integer.MIN_VALUE means use the default of 5. For example, a
				// trail z-index of 2 draws the base at 2 and the highlight at 3.
				int zIndex = 5;
				if(trail.getzIndex() > Integer.MIN_VALUE)
					zIndex = trail.getzIndex();
				
				polygons.add(mapController.addPolygon(path, true, getWidth(), getStrokeColor(), getFillColor(), zIndex));
				// The highlight sits one level above the base polygon, so when setSelected shows
				// it, it covers the base.
				polygonHighlights.add(mapController.addPolygon(path, false, getHighlightWidth(), getHighlightStrokeColor(), getHighlightFillColor(), zIndex + 1));
			}
		}
	}

	public void clear()
	{
		//polygons gets set to drawn in draw
		this.isDrawn = false;
		
		// polygonHighlights is non-null whenever polygons is, because draw creates both, so the
		// second loop is reached only when it is safe.
		if(polygons != null)
		{
			for(MapPolygon polygon : polygons)
			{
				polygon.remove();
			}
			
			for(MapPolygon polygonHighlight : polygonHighlights)
			{
				polygonHighlight.remove();
			}
			
			polygons = new ArrayList<MapPolygon>();
			polygonHighlights = new ArrayList<MapPolygon>();
		}
	}

	public boolean containsPoint(LatLngPair latLngPoint)
	{
		if(polygonGeos != null)
		{
			for(PolygonGeometry polygonGeo : polygonGeos)
			{
				// Returns true at the first path whose closed polygon contains the point, and
				// false when no geometry was built.
				PointGeometry latLngPointGeo = new PointGeometry(latLngPoint.latitude, latLngPoint.longitude);
				
				if(polygonGeo.contains(latLngPointGeo))
					return true;
			}
		}

		return false;
	}

	public String getTitle()
	{
		return trail.getName();
	}

	public void setSelected(boolean isSelected)
	{
		for(MapPolygon polygonHighlight : polygonHighlights)
		{
			polygonHighlight.setVisible(isSelected);
		}
	}

	public String getId()
	{
		return trail.getFeatureId();
	}

	public Trail getTrail()
	{
		return trail;
	}

	public void setTrail(Trail trail)
	{
		this.trail = trail;
		// Reset to null so that createGeos starts a fresh list instead of appending to the
		// previous trail's geometry.
		polygonGeos = null;
		createGeos();
	}
	
	private void createGeos()
	{
		if(polygonGeos == null)
			polygonGeos = new ArrayList<PolygonGeometry>();
		
		List<List<LatLngPair>> paths = trail.getPaths();
		if(paths.size() != 0)
		{
			for(List<LatLngPair> path : paths)
			{
				// Each path becomes one closed polygon. A trail with three paths gives three
				// geometries.
				PolygonGeometry.Builder builder = PolygonGeometry.Builder();
				for(LatLngPair pathItem : path)
				{
					PointGeometry point = new PointGeometry(pathItem.latitude, pathItem.longitude);
					builder.addVertex(point);
				}
				builder.close();
				polygonGeos.add(builder.build());
			}
		}
	}
	
	public void setDrawn(boolean drawn)
	{
		this.isDrawn = drawn;
	}
	
	public boolean isDrawn()
	{
		return this.isDrawn;
	}
	
	

	@Override
	public void setVisibility(boolean shown)
	{
		for(MapPolygon polygon : polygons)
		{
			polygon.setVisible(shown);
		}
	}

	
	@Override
	public int getZIndex()
	{
		// Falls back to 0 when no trail is set.
		return trail != null ? trail.getzIndex() : 0;
	}
}
