package com.zenvevia.amp.lib.map.gps_map.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.Overlay;
import com.amazon.geo.maps.Projection;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws provider tiles for a single zoom level. When the map view's zoom differs from that level,
 * only a gray background is drawn.
 */
public class KindleTilesOverlay extends Overlay {

	private static final int TILE_PADDING = 1;
	private static final int TILE_SIZE = 128;
	private static final String TAG = "TilesOverlay";
	
	//whether tile y indices are inverted
	private boolean invertY;
	
	//the zoom level of this overlay
	private int mZoomLevel;
	//the map view
	private MapView mMapView;
	//the current center
	private GeoPoint center;
	//the current bounds
	private double minLat; 
	private double maxLat;
	private double minLong; 
	private double maxLong;
	//the previous center
	private GeoPoint previousCenter;
	//the last zoom level
	private int previousZoomLevel = 0;
	//tile index bounds of the visible area, recalculated on each draw
	private TileBounds tileBounds;
	//tiles to cache in the NEXT request
	private Set<Tile> tilesToCache;
	//start and end points for each individual tile
	private Point startPoint;
	private Point endPoint;
	//whether to redraw with caching
	private boolean redrawWithCaching = true;
	//tile provider
	private KindleTileProvider mProvider;
	

	public KindleTilesOverlay(int overlayZoomLevel, MapView mapView, boolean invertY, KindleTileProvider provider) {
		this.mZoomLevel = overlayZoomLevel;
		this.mMapView = mapView;
		this.mProvider = provider;
		provider.setOverlay(this);
		this.invertY = invertY;
		setCacheSize();
	}
	
	public KindleTilesOverlay(int overlayZoomLevel, MapView mapView, KindleTileProvider provider) {
		this(overlayZoomLevel, mapView, false, provider);
	}

	/**
	 * The tile cache holds the number of visible tiles plus 25%, rounded up. For example, 20 tiles
	 * gives 25. The size is computed once, from the view's size at construction.
	 */
	private void setCacheSize() {
		center = mMapView.getMapCenter();
		int latSpan = mMapView.getLatitudeSpan();
		int lonSpan= mMapView.getLongitudeSpan();
		minLat = center.getLatitudeE6()-0.5*latSpan;
		maxLat = center.getLatitudeE6()+0.5*latSpan;
		minLong = center.getLongitudeE6()-0.5*lonSpan;
		maxLong = center.getLongitudeE6()+0.5*lonSpan;
		int numTiles = TileManager.numVisibleTiles(
				mMapView.getWidth(), 
				mMapView.getHeight(), 
				TILE_SIZE);
		//add padding tiles (25 % more)
		Log.d(TAG,"numTiles is " + numTiles + " cache size is " + (int)Math.ceil(numTiles*1.25));
		mProvider.setCacheSize((int)Math.ceil(numTiles*1.25));
	}
	
	public int getZoomLevel() {
		return mZoomLevel;
	}

	public void setZoomLevel(int zoom) {
		//update the zoom level, and redraw
		if(mZoomLevel != zoom) {
			Log.d(TAG, "actually setting zoom. new zoom:" + zoom);
			mZoomLevel = zoom;
			Log.d(TAG, "zoom has been set:" + mZoomLevel);
			//REDRAW
			mMapView.invalidate();
		}
	}
		
	/**
	 * Asks the map view for a draw. The flag is one-shot: the next draw skips the zoom cache clear
	 * and the tile fetch, and draw sets it back to true.
	 */
	public void requestRedrawNoCache() {
		redrawWithCaching = false;
		mMapView.postInvalidate();
	}
	
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if(shadow) {
			return false;
		}
		//default color
		canvas.drawColor(Color.GRAY);
		if(mZoomLevel != mapView.getZoomLevel()) {
			//the map view's zoom is different from this overlay's zoom, so just draw default colored canvas
			return super.draw(canvas, mapView, shadow, when);
		}
		//check to see if the zoom level is different from the last zoom level:
		if(redrawWithCaching && previousZoomLevel != mZoomLevel) {
			Log.d(TAG, "NEW ZOOM LEVEL, clearing caches");
			mProvider.clearAllCaches();
		}
		
		center = mMapView.getMapCenter();
		int latSpan = mMapView.getLatitudeSpan();
		int lonSpan= mMapView.getLongitudeSpan();
		//clamp the bounds (in microdegrees) to the mappable area
		minLat = center.getLatitudeE6()-0.5*latSpan;
		// Values are in microdegrees. Latitude is clamped to ±80° (8E07) and longitude to ±180°
		// (1.8E08).
		if(minLat < -8E07) {
			minLat = -8E07;
		}
		maxLat = center.getLatitudeE6()+0.5*latSpan;
		if(maxLat > 8E07) {
			maxLat = 8E07;
		}
		minLong = center.getLongitudeE6()-0.5*lonSpan;
		if(minLong < -1.8E08) {
			minLong = -1.8E08;
		}
		maxLong = center.getLongitudeE6()+0.5*lonSpan;
		if(maxLong > 1.8E08) {
			maxLong = 1.8E08;
		}
		//the tile bounds are recalculated every time we draw
		tileBounds = getTileBounds();
		loadTilesFromCache(canvas);
		// Tiles are fetched only when the center has moved. previousCenter starts as null, so the
		// first draw always fetches.
		if(redrawWithCaching && !mapView.getMapCenter().equals(previousCenter)) {
			//the center has changed, so cache the missing tiles
			cacheTiles();
		}
		if(!mapView.getMapCenter().equals(previousCenter)) {
			previousCenter = mapView.getMapCenter();
		}
		if(previousZoomLevel != mZoomLevel) {
			previousZoomLevel = mZoomLevel;
		}
		redrawWithCaching = true;
		return super.draw(canvas, mapView, shadow, when);

	}
	
	//draw the cached visible tiles and collect the missing ones - returns whether the last cached tile was drawn
	private boolean loadTilesFromCache(Canvas canvas) {
		// The visible set is rebuilt on every draw. Tiles not yet in the provider are collected
		// for cacheTiles. The return value reflects only the last tile drawn.
		tilesToCache = new HashSet<Tile>();
		//clear the current visible tiles
		mProvider.clearVisibleTiles();
		boolean totalSuccess = false;
		for(int x=tileBounds.minXTile; x <= tileBounds.maxXTile; x++) {
			for(int y=tileBounds.minYTile; y <= tileBounds.maxYTile; y++) {
				Tile tileToCache = new Tile(x, y, mZoomLevel);
				Bitmap currentBitmap = mProvider.getTile(tileToCache);
				if(currentBitmap == null) {
					tilesToCache.add(tileToCache);
				} else {
					mProvider.addToVisibleCache(tileToCache, currentBitmap);
					startPoint = startPointForTile(x, y, mMapView.getProjection());
					endPoint = endPointForTile(x, y, mMapView.getProjection());
					Rect destination = new Rect(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
					boolean drawn = drawTile(canvas, currentBitmap, destination);
					totalSuccess = drawn;
				}
			}
		}
		return totalSuccess;
	}
	
	private void cacheTiles() {
		//only cache if there are tiles to cache.
		if(tilesToCache.size() > 0) {
			mProvider.cacheImages(tilesToCache);
			mProvider.requestRedraw();
		}
	}
	
	//clear all caches
	public void destroyCache() {
		mProvider.clearAllCaches();
	}
	
	private TileBounds getTileBounds() {
		//                min/max x/y tile values
		int minXTile = TileManager.tileXForLongitude(minLong/(1e6), mZoomLevel)-TILE_PADDING;
		int maxXTile = TileManager.tileXForLongitude(maxLong/(1e6), mZoomLevel)-TILE_PADDING+TILE_PADDING;
		int minYTile = TileManager.tileYForLatitude(minLat/(1e6), mZoomLevel, invertY);
		int maxYTile = TileManager.tileYForLatitude(maxLat/(1e6), mZoomLevel, invertY)-TILE_PADDING+TILE_PADDING;
		
		//swap if inverting
		if(maxXTile < minXTile) {
			int tmp = minXTile;
			minXTile = maxXTile;
			maxXTile = tmp;
		}
		if(maxYTile < minYTile) {
			int tmp = minYTile;
			minYTile = maxYTile;
			maxYTile = tmp;
		}
		// padded after the swap, so the padding falls outside the rows in view
		minYTile -= TILE_PADDING;
		return new TileBounds(minXTile,
				maxXTile,
				minYTile,
				maxYTile);
	}

	private boolean drawTile(Canvas canvas, Bitmap slice, Rect destination) {
		if(slice != null && !slice.isRecycled()) {
			canvas.drawBitmap(slice, null, destination, null);
			return true;
		}
		return false;
	}
	
	public GeoPoint startGeoPointForTileIndex(int tileX, int tileY, int zoomLevel) {
		double latStart = TileManager.tileLatStart(tileY, zoomLevel, invertY);
		double lonStart = TileManager.tileLonStart(tileX, zoomLevel);
		// GeoPoint takes microdegrees. The int cast truncates toward zero.
		return new GeoPoint((int)(latStart*1e6), (int)(lonStart*1e6));
	}
	
	private Point startPointForTile(int x, int y, Projection proj) {
		Point startPoint = new Point();
		GeoPoint startPt = startGeoPointForTileIndex(x, y, mZoomLevel);
		proj.toPixels(startPt, startPoint);
		return startPoint;
	}
	
	private Point endPointForTile(int x, int y, Projection proj) {
		Point endPoint = new Point();
		double latEnd = TileManager.tileLatEnd(y, mZoomLevel, invertY);
		double lonEnd = TileManager.tileLonEnd(x, mZoomLevel);
		GeoPoint endPt = new GeoPoint((int)(latEnd*1e6), (int)(lonEnd*1e6));
		proj.toPixels(endPt, endPoint);
		return endPoint;
	}
	
	private class TileBounds {
		int minXTile;
		int maxXTile;
		int minYTile;
		int maxYTile;
		public TileBounds(int minX, int maxX, int minY, int maxY) {
			minXTile = minX;
			maxXTile = maxX;
			minYTile = minY;
			maxYTile = maxY;
		}
		@Override
		public String toString() {
			return "TileBounds [minXTile=" + minXTile + ", maxXTile="
					+ maxXTile + ", minYTile=" + minYTile + ", maxYTile="
					+ maxYTile + "]";
		}
	}

}
