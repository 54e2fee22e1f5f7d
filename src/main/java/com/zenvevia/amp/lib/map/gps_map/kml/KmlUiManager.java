/*
 * handleGisData runs on each camera change. It looks up the data zoom for the current zoom and, on
 * a background task, asks KmlDataManager for the tiles in view, passing the current visible tiles
 * and a copy of the loaded ones. Results arrive through the TileSetDownloadHandler callbacks,
 * which post to the main thread; there, show clears the features of tiles that left view and draws
 * the new ones. A map click listener feeds select, which hit-tests the visible features.
 * initReferenceZoomLevels must run first, or every zoom shows nothing.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.map.gps_map.MarkerInfoMap;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;
import com.zenvevia.amp.lib.map.gps_map.tile.Tile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the KML features of the tiles in view, at the data zoom the tile set's metadata gives
 * for the map's zoom (none: nothing is drawn). Tapping a feature highlights it (app domain
 * setting KmlHighlightColor) and shows its name; the item it stands for is then the selection.
 */
public class KmlUiManager implements TileSetDownloadHandler.OnTilesDownloadCompleteListener
{
	private final KmlDataManager dataManager = new KmlDataManager();
	/**
	 * Download callbacks arrive on worker threads, so every map call is posted through this
	 * handler.
	 */
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private Map<Integer, Integer> referenceZoomLevels;
	private MapController mapController;
	private Map<Tile, List<KmlTrailTile>> visibleTiles = new HashMap<Tile, List<KmlTrailTile>>();
	/**
	 * Grows with every tile shown and keeps its features' shapes, until onLowMemory drops the
	 * tiles out of view.
	 */
	private final Map<Tile, List<KmlTrailTile>> loadedTiles = new HashMap<Tile, List<KmlTrailTile>>();
	private KmlMapShape selectedShape;
	private MapMarker selectionMarker;

	public void initReferenceZoomLevels(String templateUrl)
	{
		referenceZoomLevels = dataManager.getReferenceZoomLevels(templateUrl);
	}

	public void handleGisData(final MapController controller, final KmlTilingInfo tilingInfo, final MapBounds bounds, float zoom)
	{
		// Registers the click listener only on the first call; a later call with another
		// controller swaps mapController but leaves the listener on the first one.
		if(mapController == null)
		{
			controller.setOnMapClickListener(new MapController.OnMapClickListener()
			{
				@Override
				public void onMapClick(LatLngPair point)
				{
					select(point);
				}
			});
		}
		mapController = controller;
		// The zoom is truncated, so 12.7 looks up key 12. No levels or no entry means an empty
		// result, which clears every visible feature.
		Integer dataZoom = referenceZoomLevels == null ? null : referenceZoomLevels.get((int)zoom);
		if(dataZoom == null)
		{
			onDownloadComplete(new HashMap<Tile, List<KmlTrailTile>>());
			return;
		}
		final int level = dataZoom;
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... nothing)
			{
				dataManager.getTiles(dataManager.getBounds(bounds, level), tilingInfo.getUrl(), bounds, visibleTiles,
						new HashMap<Tile, List<KmlTrailTile>>(loadedTiles), KmlUiManager.this);
				return null;
			}
		}.execute();
	}

	@Override
	public void onDownloadStarted()
	{
		mainThread.post(new Runnable()
		{
			@Override
			public void run()
			{
				mapController.showProgressBar();
			}
		});
	}

	@Override
	public void onDownloadCancelled()
	{
		mainThread.post(new Runnable()
		{
			@Override
			public void run()
			{
				mapController.hideProgressBar();
			}
		});
	}

	@Override
	public void onDownloadComplete(final Map<Tile, List<KmlTrailTile>> tiles)
	{
		mainThread.post(new Runnable()
		{
			@Override
			public void run()
			{
				show(tiles);
			}
		});
	}

	private void show(Map<Tile, List<KmlTrailTile>> tiles)
	{
		// Tiles in both the old and the new set keep their shapes; only tiles that dropped out are
		// cleared.
		for(Map.Entry<Tile, List<KmlTrailTile>> tile : visibleTiles.entrySet())
		{
			if(!tiles.containsKey(tile.getKey()))
			{
				for(KmlTrailTile feature : tile.getValue())
				{
					if(feature.shape != null)
					{
						feature.shape.clear();
					}
				}
			}
		}
		// Read once per show and handed to each new polygon.
		String highlight = LibraryApplication.getAppDomainSetting("KmlHighlightColor", "255,255,0,0.4");
		for(List<KmlTrailTile> features : tiles.values())
		{
			for(KmlTrailTile feature : features)
			{
				if(feature.shape == null)
				{
					feature.shape = new KmlPolygon(mapController, feature.style, feature.trail, highlight);
				}
				if(!feature.shape.isDrawn())
				{
					feature.shape.draw();
				}
			}
		}
		loadedTiles.putAll(tiles);
		// visibleTiles is replaced only after drawing, so the next show compares against exactly
		// what is on the map.
		visibleTiles = tiles;
		// Runs even when no download started the bar, as on the empty result from handleGisData.
		mapController.hideProgressBar();
	}

	private void select(LatLngPair point)
	{
		// The old selection is cleared first, so a tap on empty map just deselects.
		if(selectedShape != null)
		{
			selectedShape.setSelected(false);
			selectedShape = null;
		}
		if(selectionMarker != null)
		{
			selectionMarker.remove();
			selectionMarker = null;
		}
		for(List<KmlTrailTile> features : visibleTiles.values())
		{
			for(KmlTrailTile feature : features)
			{
				// The first hit wins; with overlapping features, HashMap order decides which one.
				if(selectedShape == null && feature.shape != null && feature.shape.containsPoint(point))
				{
					selectedShape = feature.shape;
				}
			}
		}
		if(selectedShape != null)
		{
			selectedShape.setSelected(true);
			selectionMarker = mapController.addMarker(point.latitude, point.longitude, selectedShape.getTitle(), null, 0.5f, 1f, false, null);
			mapController.saveMarkerInfo(selectionMarker, selectedShape.getTrail().getItemId(), MarkerInfoMap.MarkerType.KML_FEATURE);
			selectionMarker.showInfoWindow();
		}
	}

	/** @return the item of the tapped feature, or 0 */
	public int getSelectedItemId()
	{
		return selectedShape == null ? 0 : selectedShape.getTrail().getItemId();
	}

	/** Forgets the features of the tiles out of view. */
	public void onLowMemory()
	{
		// Iterates over a copy of the keys, so removing from loadedTiles does not throw
		// ConcurrentModificationException.
		for(Tile tile : new ArrayList<Tile>(loadedTiles.keySet()))
		{
			if(!visibleTiles.containsKey(tile))
			{
				loadedTiles.remove(tile);
			}
		}
	}
}
