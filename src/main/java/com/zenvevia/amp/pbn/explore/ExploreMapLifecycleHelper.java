/*
 * Map lifecycle helper built from the injected tile plugin and the explore map's slider plugin. It
 * picks the action-bar toggle icon from the slider's state and forwards toggle clicks to it. Both
 * methods cast the slider plugin to ExploreMapSliderPlugin, so the injected slider must be of that
 * type.
 */
package com.zenvevia.amp.pbn.explore;

import com.zenvevia.amp.lib.AmpModule;
import com.zenvevia.amp.lib.map.gps_map.MapLifecycleHelper;
import com.zenvevia.amp.lib.map.gps_map.slider.SliderPlugin;
import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;
import com.zenvevia.amp.pbn.PbnModule;
import com.zenvevia.amp.pbn.lib.R;
import com.google.inject.Inject;

public class ExploreMapLifecycleHelper extends MapLifecycleHelper
{
    @SuppressWarnings("unused")
	private final String TAG = getClass().getSimpleName();

    @Inject
    public ExploreMapLifecycleHelper(
            @AmpModule.MapTiles
            TileMapPlugin tileMapPlugin,
            @PbnModule.ExploreMap
            SliderPlugin sliderPlugin)
    {
        super(tileMapPlugin, sliderPlugin);
    }
    
    /**
     * Returns 0 in search mode, which callers take as "no icon". Otherwise it shows the list icon
     * while the map screen is showing and the map icon otherwise, so the icon names the screen the
     * toggle leads to.
     */
    public int getIconId()
    {
    	//we want to hide the icon if it's search mode
    	return ((ExploreMapSliderPlugin)this.getSliderPlugin()).isSearchMode() ? 0 : ( ((ExploreMapSliderPlugin)this.getSliderPlugin()).getScreenMode() == ExploreMapSliderPlugin.ScreenModes.MAP ? R.drawable.action_list_option : R.drawable.map_option);
    }
    
    public void onOptionsItemSelected()
    {
    	((ExploreMapSliderPlugin)this.getSliderPlugin()).toggleScreenMode();
    }
}
