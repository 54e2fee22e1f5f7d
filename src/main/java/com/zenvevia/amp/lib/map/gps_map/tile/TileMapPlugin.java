package com.zenvevia.amp.lib.map.gps_map.tile;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.map.AmpMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;
import com.zenvevia.amp.lib.map.gps_map.MapStateDelegate;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.map.gps_map.model.MapTileLayer;
import com.zenvevia.amp.lib.map.tiled.TileFactory;

/**
 * Displays a map with tiles to that you cannot pan outside of.
 */
public class TileMapPlugin extends AmpMapPlugin implements TileFactory.ProcessMapDelegate
{
    /***
     * Where tiles overlay will be placed in the hierarchy
     */
    public static final int TILES_POSITION = 2;

    private final String TAG = "TilePlugin";
    private MapController mapController;
    private int mapId;
    private MapSettings mapSettings;
    private MapStateDelegate mapStateDelegate;
    private MapTileLayer tileOverlay;

    TileFactory tileFactory;
    TileFactory.TileMapInfo tileInfo;

    private MapController.TileListener tileListener;
    private MapBounds mapBounds;

    private enum LngBounds
    {
        BELOW_BOUNDS, ABOVE_BOUNDS, IN_BOUNDS
    }

    private enum LatBounds
    {
        BELOW_BOUNDS, ABOVE_BOUNDS, IN_BOUNDS
    }

    public void init(MapController mapController, int mapId,
        MapStateDelegate mapStateDelegate, Activity activity, MapSettings mapSettings)
    {
        super.init(activity);

        this.mapController = mapController;
        this.mapId = mapId;
        this.mapStateDelegate = mapStateDelegate;
        this.mapSettings = mapSettings;
        // The listener is built once and reused each time the tile overlay is rebuilt.
        tileListener = initTileListener();
    }

    public void loadMap()
    {
        Log.d(TAG, "load Map");

        // tileFactory is only created when a map path is set.
        String mapPath = mapSettings.getMapPath();

        if (mapPath != null)
            tileFactory = new TileFactory(getActivity(), this, mapId, mapPath);
    }

    public void mapLoaded()
    {
        Log.d(TAG, "map loaded");
        mapController.setTiltEnabled(false);
        setupTiles();
    }

    /***
     * Sets up pan listener for tiles map
     */
    protected void setupPanBounds()
    {
        Log.d(TAG, "setting panBounds");

        mapController
            .addMapCameraChangeListener(new MapController.MapCameraChangeListener()
            {
                @Override
                public void onCameraChange(double curLatitude,
                    double curLongitude, float curZoom)
                {
                    checkBounds(curLatitude, curLongitude, curZoom);
                }
            });
    }

    protected LatLngPair getNortheastBound()
    {
        // The corners are fetched once and cached, so later changes from mapStateDelegate are not
        // picked up.
        if (mapBounds == null)
            mapBounds = mapStateDelegate.getMapCorners();

        return mapBounds.northeast;
    }

    protected LatLngPair getSouthwestBound()
    {
        if (mapBounds == null)
            mapBounds = mapStateDelegate.getMapCorners();

        return mapBounds.southwest;
    }

    /***
     * Checks to make sure the current position is within bounds
     */
    private void checkBounds(double curLatitude, double curLongitude,
        float curZoom)
    {
        boolean outOfBounds = false;
        boolean mapWrapped = false;

        Point size = new Point();
        size.x = LibraryApplication.getScreenWidth();
        size.y = LibraryApplication.getScreenHeight();

        /** 25 percent padding for bounds */
        final double boundsPaddingPercent = .25;
        // The padding is a quarter of the screen in pixels, e.g. 1080x1920 gives 270 px across and
        // 480 px down. This lets the center sit that far past the tile corners.
        int boundsPaddingWidth = (int) (size.x * boundsPaddingPercent);
        int boundsPaddingHeight = (int) (size.y * boundsPaddingPercent);

        LatLngPair curCenter = new LatLngPair(curLatitude, curLongitude);

        // account for bounds padding in map view (pixels from edges)
        Point ne = mapController.getCameraScreenLocationPoint(getNortheastBound());
        // Screen y grows downward, so northeast moves right and up and southwest moves left and
        // down. This widens the allowed area on every side.
        ne.x += boundsPaddingWidth;
        ne.y -= boundsPaddingHeight;
        LatLngPair northeastMostCenter = mapController.getCameraScreenLocation(ne);

        // account for bounds padding in map view (pixels from edges)
        Point sw = mapController.getCameraScreenLocationPoint(getSouthwestBound());
        sw.x -= boundsPaddingWidth;
        sw.y += boundsPaddingHeight;
        LatLngPair southwestMostCenter = mapController.getCameraScreenLocation(sw);

        /***
         * Handle the case where the map has wrapped around.
         * Basically the min is greater than the max.
         */
        if (southwestMostCenter.latitude > northeastMostCenter.latitude
            || southwestMostCenter.longitude > northeastMostCenter.longitude)
        {
            // When the padded corners come out inverted, the position is never corrected below and
            // only the zoom is clamped.
            mapWrapped = true;
        }

        /* Check latitude bounds */
        LatBounds latBounds = LatBounds.IN_BOUNDS;

        // The latitude and longitude checks are independent, so a center can be out of bounds on
        // one axis, the other, or both.
        if (curLatitude > northeastMostCenter.latitude)
        {
            latBounds = LatBounds.ABOVE_BOUNDS;
            outOfBounds = true;
        }
        else if (curLatitude < southwestMostCenter.latitude)
        {
            latBounds = LatBounds.BELOW_BOUNDS;
            outOfBounds = true;
        }

        /* Check longitude bounds */
        LngBounds lngBounds = LngBounds.IN_BOUNDS;

        if (curLongitude > northeastMostCenter.longitude)
        {
            lngBounds = LngBounds.ABOVE_BOUNDS;
            outOfBounds = true;
        }
        else if (curLongitude < southwestMostCenter.longitude)
        {
            lngBounds = LngBounds.BELOW_BOUNDS;
            outOfBounds = true;
        }

        /* Adjust to make sure we are in bounds */
        if (!outOfBounds || mapWrapped)
        {
            // clamp the zoom to the allowed range
            if (curZoom < mapSettings.getMinZoom()
                || curZoom > mapSettings.getMaxZoom())
            {
                // Only the zoom changes here. The center is either in bounds or the map has
                // wrapped.
                int zoom;
                
                if (curZoom < mapSettings.getMinZoom())
                {
                    zoom = (int) mapSettings.getMinZoom();
                }
                else
                {
                    zoom = (int) mapSettings.getMaxZoom();
                }

                Log.d(TAG, "in bounds. moving to zoom " + zoom);
                mapController.moveCamera(zoom);
            }
        }
        else
        {
            // handle min zoom and MAX zoom
            if (curZoom < mapSettings.getMinZoom()
                || curZoom > mapSettings.getMaxZoom())
            {
                int zoom;
                
                if (curZoom < mapSettings.getMinZoom())
                {
                    zoom = (int) mapSettings.getMinZoom();
                }
                else
                {
                    zoom = (int) mapSettings.getMaxZoom();
                }

                // An out-of-bounds center is moved and its zoom clamped in a single camera move.
                LatLngPair moveTo = getClosestEdge(curCenter, latBounds,
                    lngBounds, northeastMostCenter, southwestMostCenter);
                
                Log.d(TAG, "outside lat. moving to zoom " + zoom);
                mapController.moveCamera(moveTo.latitude, moveTo.longitude, zoom);
            }
            else
            {
                LatLngPair moveTo = getClosestEdge(curCenter, latBounds,
                    lngBounds, northeastMostCenter, southwestMostCenter);

                Log.d(TAG, "outside lat/lng. move but dont zoom");
                mapController.moveCamera(moveTo.latitude, moveTo.longitude);
            }
        }
    }

    /**
     * This method is a bit odd. Basically it abstracts away the movement and
     * decision making and just returns a LatLngPair that should be used to move
     * the map.
     */
    private LatLngPair getClosestEdge(LatLngPair curCenter,
        LatBounds latBounds, LngBounds lngBounds, LatLngPair northeastMostCenter, LatLngPair southwestMostCenter)
    {
        // Each axis is snapped to the padded edge it crossed. An axis still in bounds keeps its
        // current value.
        double curLat = curCenter.latitude;
        double curLng = curCenter.longitude;

        // assign latitude (either current/furthestNorth/furthestSouth)
        if (latBounds == LatBounds.BELOW_BOUNDS)
        {
            curLat = southwestMostCenter.latitude;
        }
        else if (latBounds == LatBounds.ABOVE_BOUNDS)
        {
            curLat = northeastMostCenter.latitude;
        }

        // assign longitude (either current/furthestEast/furthestWest)
        if (lngBounds == LngBounds.ABOVE_BOUNDS)
        {
            curLng = northeastMostCenter.longitude;
        }
        else if (lngBounds == LngBounds.BELOW_BOUNDS)
        {
            curLng = southwestMostCenter.longitude;
        }

        return new LatLngPair(curLat, curLng);
    }

    /***
     * Creates the listener that resolves tile filenames for the map. The
     * listener returns null if there is no tile to use.
     */
    public MapController.TileListener initTileListener()
    {
        return new MapController.TileListener()
        {
            // Rows are flipped within the 2^zoom rows of that zoom level, so at zoom 3 (8 rows)
            // y=1 becomes 6 and y=7 becomes 0; the bounds check below uses the flipped value.
            @Override
            public String loadTileFilename(int x, int y, int zoom, boolean reverseY)
            {
                // flip the y axis when requested
                if (reverseY)
                    y = (1 << zoom) - y - 1;

                // Any RuntimeException or Error while resolving a tile is printed and turned into
                // null, so one bad tile gives a blank tile and not a failed tile layer.
                try
                {
                    if (!inTileBounds(x, y, zoom))
                        return null;

                    String filename = getFilename(zoom, x, y);

                    // getFilename returns an empty string when tileFactory is null, so that case
                    // also ends up as "no tile".
                    if (filename == null || filename.trim().length() <= 0)
                        return null;

                    return filename;
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
                catch (Error e)
                {
                    e.printStackTrace();
                }

                return null;
            }
        };
    }

    /***
     * Sets up custom tile layer using local tile files
     */
    protected void setupTileOverlays()
    {
        // Any previous overlay is removed first, so processing the map again replaces the tile
        // layer instead of stacking a second one.
        if (tileOverlay != null)
        {
            tileOverlay.remove();
            tileOverlay = null;
        }

        tileOverlay = mapController.setupTileLayer(tileListener);
    }

    protected int getMapId()
    {
        return mapId;
    }

    /***
     * Determines whether or not the calling process should attempt to load the
     * tile with the given coordinates and zoom level
     * 
     * @param x
     *            The x tile number
     * @param y
     *            The y tile number
     * @param z
     *            The zoom level
     * @return True if the calling process should attempt to access the tile at
     *         the given coordinates and zoom level, false otherwise
     */
    private boolean inTileBounds(int x, int y, int z)
    {
        // The zoom is range-checked before getZoomLevels().get(z), so the lookup only sees zoom
        // levels between the map's min and max. This needs tileInfo set, which
        // finishedProcessingMap does before the overlay that calls this is created.
        boolean inBounds = false;

        if ((z >= tileInfo.getMinZoom()) && (z <= tileInfo.getMaxZoom()))
        {
            TileFactory.ZoomInfo zoomInfo = tileInfo.getZoomLevels().get(z);

            if (x >= zoomInfo.getMinXTile() && x <= zoomInfo.getMaxXTile()
                && y >= zoomInfo.getMinYTile() && y <= zoomInfo.getMaxYTile())
            {
                inBounds = true;
            }
        }

        return inBounds;
    }

    /***
     * Formats the filename for a tile in the tile map
     * 
     * @param zoomLevel
     *            The zoom level
     * @param xTile
     *            The x tile number for the zoom level
     * @param yTile
     *            The y tile number for the zoom level
     * @return The filename for the tile
     */
    private String getFilename(int zoomLevel, int xTile, int yTile)
    {
        String filename = "";

        if (tileFactory != null)
        {
            StringBuilder sb = new StringBuilder(
                LibraryApplication.context.getFilesDir().getAbsolutePath())
                .append("/maps/").append(tileFactory.getMapFolderName())
                .append("/");
            
            // With tile folders a tile path ends in maps/<folder>/5/10/12.png; without them it
            // ends in maps/<folder>/5-10-12.png.
            if (LibraryApplication.context.getResources().getBoolean(R.bool.use_tile_folders) == true)
            {
                sb.append(zoomLevel).append('/').append(xTile).append('/').append(yTile)
                    .append(".png");
            }
            else
            {
                sb.append(zoomLevel).append('-').append(xTile).append('-').append(yTile)
                    .append(".png");                
            }

            filename = sb.toString();
        }

        return filename;
    }

    /***
     * Sets up the local tile images on the map
     */
    protected void setupTiles()
    {
        Log.d(TAG, "setupTiles");

        // if the map is installed, process it
        if (tileFactory.isMapInstalled())
        {
            Log.d(TAG, "process map");

            TileFactory.ProcessMapTask processMapTask = tileFactory.createNewProcessMapTask();
            processMapTask.execute();
        }
        else
        {
            // Downloading is only started when there is an activity and the connection mode allows
            // it. Otherwise nothing is loaded and no tiles appear.
            if (getActivity() != null)
            {
                boolean show =
                    Factory
                        .getConnectionMode()
                        .isOperationAllowedAndShowAlert(getActivity(), "Map downloading");

                if (show)
                {
                    Log.d(TAG, "download map");

                    // download and process the map files
                    TileFactory.DownloadMapTask downloadMapTask = tileFactory.createNewDownloadMapTask();
                    downloadMapTask.execute();
                }
            }
        }
    }

    @Override
    public void finishedProcessingMap(TileFactory.TileMapInfo result)
    {
        // apply the zoom range of the processed map
        this.mapSettings.setMinZoom(result.getMinZoom());
        this.mapSettings.setMaxZoom(result.getMaxZoom());

        this.mapSettings.setupInitialZoom();
        
        // tileInfo must be assigned before setupTileOverlays, because the tile listener reads it
        // for every tile.
        tileInfo = result;

        // if the selected zoom level is outside the zoom bounds, set it to the
        // appropriate zoom bound
        this.mapSettings.setupInitialZoom();
        mapStateDelegate.zoomToActualInitialZoom();
        
        // set up pan bounds, overlays
        this.setupPanBounds();
        // Tiles are only requested from here on, after tileInfo and the zoom range are in place.
        this.setupTileOverlays();
    }
    
    public MapController getMapController()
    {
        return mapController;
    }
}
