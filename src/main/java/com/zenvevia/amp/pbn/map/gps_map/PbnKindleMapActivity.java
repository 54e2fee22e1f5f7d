/*
 * Shows a tiled map package on the Amazon map view. onCreate reads "mappath" from the intent and
 * either processes the installed package or downloads it first. TileFactory then calls
 * finishedProcessingMap with the tile ranges. That callback centres the view on the lowest zoom's
 * tile box and overlays tiles read from the package's folder under files/maps. Without "mappath"
 * the map stays empty.
 */
package com.zenvevia.amp.pbn.map.gps_map;

import android.os.Bundle;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapView;
import com.zenvevia.amp.lib.base.AMPActivity;
import com.zenvevia.amp.lib.map.gps_map.tile.KindleTileProvider;
import com.zenvevia.amp.lib.map.gps_map.tile.KindleTilesOverlay;
import com.zenvevia.amp.lib.map.gps_map.tile.TileManager;
import com.zenvevia.amp.lib.map.tiled.TileFactory;
import com.zenvevia.amp.pbn.lib.R;

import java.io.File;

/**
 * The parks app's map screen on devices without Google maps: the map item's tiled map ("mappath")
 * on the Amazon map, saved first if need be, and opened on the middle of its tiles at its lowest
 * zoom.
 */
public class PbnKindleMapActivity extends AMPActivity implements TileFactory.ProcessMapDelegate
{
	private MapView mapView;
	private TileFactory tileFactory;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.kindle_map);
		mapView = (MapView)findViewById(R.id.kindle_map);
		String mapPath = getIntent().getStringExtra("mappath");
		if(mapPath != null)
		{
			// This activity serves as both context and delegate, and getRootId() is passed as the
			// map's id.
			tileFactory = new TileFactory(this, this, getRootId(), mapPath);
			if(tileFactory.isMapInstalled())
			{
				tileFactory.createNewProcessMapTask().execute();
			}
			else
			{
				tileFactory.createNewDownloadMapTask().execute();
			}
		}
	}

	@Override
	public void finishedProcessingMap(TileFactory.TileMapInfo info)
	{
		int zoom = info.getMinZoom();
		// Only the lowest zoom level's tile ranges are used to place the view.
		TileFactory.ZoomInfo tiles = info.getZoomLevels().get(zoom);
		// the package's rows count from the south
		double north = TileManager.tileLatStart(tiles.getMaxYTile(), zoom, false);
		double south = TileManager.tileLatEnd(tiles.getMinYTile(), zoom, false);
		double west = TileManager.tileLonStart(tiles.getMinXTile(), zoom);
		double east = TileManager.tileLonEnd(tiles.getMaxXTile(), zoom);
		mapView.getController().setZoom(zoom);
		// GeoPoint takes microdegrees, so the box's midpoint is scaled by 1e6 and truncated: 45.5
		// degrees becomes 45500000.
		mapView.getController().setCenter(new GeoPoint((int)((north + south) / 2 * 1e6), (int)((west + east) / 2 * 1e6)));
		// The provider reads tiles from files/maps/<map folder>, which must be where the
		// TileFactory put the package.
		File folder = new File(new File(getFilesDir(), "maps"), tileFactory.getMapFolderName());
		mapView.getOverlays().add(new KindleTilesOverlay(zoom, mapView, new KindleTileProvider(folder)));
		mapView.invalidate();
	}
}
