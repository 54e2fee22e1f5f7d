/*
 * Stand-in for the Amazon Maps API v1 (not served): the members the app calls. It draws no map of
 * its own, only its overlays; its centre, spans and projection are Web Mercator on 256-pixel
 * tiles at its zoom.
 */
package com.amazon.geo.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoomLevel = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GeoPoint getMapCenter() { return center; }
	public int getZoomLevel() { return zoomLevel; }
	public MapController getController() { return new MapController(this); }
	public List<Overlay> getOverlays() { return overlays; }
	public Projection getProjection() { return new Projection(this); }

	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() / Projection.worldSize(zoomLevel) * 360e6);
	}

	public int getLatitudeSpan() {
		double y = Projection.y(center.getLatitudeE6() / 1e6, zoomLevel);
		return (int) Math.round((Projection.latitude(y - getHeight() / 2.0, zoomLevel) - Projection.latitude(y + getHeight() / 2.0, zoomLevel)) * 1e6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each overlay is drawn once with shadow false; the real map view draws every overlay with
		// shadow true first and then again with false.
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}
}
