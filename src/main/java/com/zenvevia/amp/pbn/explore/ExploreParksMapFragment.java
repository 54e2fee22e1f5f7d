package com.zenvevia.amp.pbn.explore;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenvevia.amp.lib.map.gps_map.GoogleMapFragment;
import com.zenvevia.amp.lib.map.gps_map.MapLifecycleHelper;
import com.zenvevia.amp.pbn.PbnModule;
import com.google.inject.Inject;

/**
 * Map fragment driven by the explore lifecycle helper, with a single action that toggles between
 * map and list.
 */
public class ExploreParksMapFragment extends GoogleMapFragment
{
    /**
     * action option to toggle between map and list view
     */
    private static final int ACTION_OPTION_TOGGLE_LIST_VIEW = 1;

    /**
     * Injects the explore map lifecycle helper.
     * 
     * @param lifecycleHelper
     */
	@Override
    @Inject
    public void setLifecycleHelper(@PbnModule.ExploreMap
    MapLifecycleHelper lifecycleHelper)
    {
        super.setLifecycleHelper(lifecycleHelper);
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		//remove the menu item with ID 106 added by the map fragment
		menu.removeItem(106);
        // An id of 0 means search mode, and the toggle action is then left out.
        int iconId = ((ExploreMapLifecycleHelper)getLifecycleHelper()).getIconId();
        if(iconId != 0)
        	menu.add(0, ACTION_OPTION_TOGGLE_LIST_VIEW, 1, "View List").setIcon(getResources().getDrawable(iconId)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//only toggle the screen mode, without the inherited handling
		((ExploreMapLifecycleHelper)getLifecycleHelper()).onOptionsItemSelected();
		// Any selected item toggles the screen mode whatever its id. Returning false reports the
		// event as not consumed.
		return false;
	}
}
