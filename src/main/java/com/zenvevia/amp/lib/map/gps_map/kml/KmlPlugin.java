/*
 * Adds KML trail data to the map, driven by tiling templates looked up for the current map's id.
 * Calls are expected in the order init, loadMap, mapLoaded: loadMap fetches the templates and sets
 * up reference zoom levels from the first one's URL. mapLoaded then registers a camera listener
 * that hands each new view's bounds and zoom to the UI manager. Only the first template is ever
 * used. Clicks on KML feature info windows open the item the UI manager reports as selected.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

import android.app.Activity;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.map.AmpMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.MapStateDelegate;
import com.zenvevia.amp.lib.map.gps_map.MarkerInfoMap;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.map.gps_map.model.MapMarker;
import com.google.inject.Inject;

import java.util.List;

public class KmlPlugin extends AmpMapPlugin
{
	@Inject
	private KmlUiManager gisUiManager;

	private MapStateDelegate mapStateDelegate;
	private List<KmlTilingInfo> tilingInfos;
	private MapController mapController;
	
	public void init(final MapController mapController, final Activity activityContext, 
			final MapStateDelegate mapStateDelegate)
	{
		super.init(activityContext);
		this.mapController = mapController;
		this.mapStateDelegate=mapStateDelegate;
	}
	
	public void loadMap()
	{
		KmlTilingManager manager = new KmlTilingManager();
		tilingInfos = manager.getTilingTemplates(mapStateDelegate.getMapSettings().getMapId());
		// An empty template list is stored as null, so mapLoaded and the camera listener need only
		// a null check to skip all KML work.
		if(tilingInfos != null && tilingInfos.size() > 0)
		{
			gisUiManager.initReferenceZoomLevels(tilingInfos.get(0).getUrl());
		}
		else tilingInfos = null;
	}
	
	public void mapLoaded()
	{
		if(tilingInfos != null)
		{
			// No listener is added when there are no templates; otherwise every camera move asks
			// for data for the whole visible area at the new zoom.
			mapController.addMapCameraChangeListener(new MapController.MapCameraChangeListener()
			{

				@Override
				public void onCameraChange(double latitude, double longitude, float zoom)
				{
					//get the KML data file
					if(tilingInfos != null && tilingInfos.get(0) != null)
					{
						MapBounds mapBounds = mapController.getMapBounds();
						KmlTilingInfo tilingInfo = tilingInfos.get(0);
						gisUiManager.handleGisData(mapController, tilingInfo, mapBounds, zoom);	
					}
				}
			});
		}
	}
	
	public boolean infoWindowClicked(MapMarker marker, MarkerInfoMap.MarkerInfo markerInfo)
	{
		boolean val = false;
		
		MarkerInfoMap.MarkerType markerType = markerInfo.getMarkerType();
		
	
		if(markerType == MarkerInfoMap.MarkerType.KML_FEATURE)
		{
			int itemId = gisUiManager.getSelectedItemId();
			// A non-positive id opens nothing, but the click is still reported as handled below.
			if(itemId > 0)
			{
				Item item = ItemManager.getItemForId(itemId);
				Factory.getNavigationManager().handleItemClickAndLoadActivity(getActivity(), 0, item);
			}
			
			val = true;
		}
		// Only KML feature markers return true; every other marker type returns false.
		return val;
	}
	
	public void onLowMemory()
	{
		//clear up data
		if(gisUiManager != null)
			gisUiManager.onLowMemory();
	}
}
