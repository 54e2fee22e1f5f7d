/*
 * Builds the parks map lifecycle helper from the library's MapTiles tile plugin and the slider
 * plugin, adding nothing to the base class.
 */
package com.zenvevia.amp.pbn.map.gps_map;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.AmpModule;
import com.zenvevia.amp.lib.map.gps_map.MapLifecycleHelper;
import com.zenvevia.amp.lib.map.gps_map.slider.SliderPlugin;
import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;

/**
 * The lifecycle of the parks app's map screens, with the parks map settings and state.
 */
public class PbnLifecycleHelper extends MapLifecycleHelper
{
	/**
	 * The MapTiles qualifier picks the tile plugin, while SliderPlugin is injected unqualified.
	 */
	@Inject
	public PbnLifecycleHelper(@AmpModule.MapTiles TileMapPlugin tileMapPlugin, SliderPlugin sliderPlugin)
	{
		super(tileMapPlugin, sliderPlugin);
	}
}
