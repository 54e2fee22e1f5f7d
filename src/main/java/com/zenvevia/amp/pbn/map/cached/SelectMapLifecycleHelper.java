/*
 * Gives the saved-map screen a lifecycle helper built from the tile plugin bound to the CycleTiles
 * qualifier, plus the slider plugin.
 */
package com.zenvevia.amp.pbn.map.cached;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.map.gps_map.MapLifecycleHelper;
import com.zenvevia.amp.lib.map.gps_map.slider.SliderPlugin;
import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;
import com.zenvevia.amp.pbn.PbnModule;

/**
 * The lifecycle of a saved map shown from the saved-map chooser.
 */
public class SelectMapLifecycleHelper extends MapLifecycleHelper
{
	/**
	 * Uses constructor injection, so changing the qualifier changes which tile plugin saved maps
	 * use.
	 */
	@Inject
	public SelectMapLifecycleHelper(@PbnModule.CycleTiles TileMapPlugin tileMapPlugin, SliderPlugin sliderPlugin)
	{
		super(tileMapPlugin, sliderPlugin);
	}
}
