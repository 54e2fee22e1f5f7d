package com.zenvevia.amp.pbn.explore;

import com.zenvevia.amp.lib.menu.MenuActivity;

/**
 * The regions of the explore menu, as a menu of the item's children.
 */
public class ExploreByRegionMenuActivity extends MenuActivity
{
}
