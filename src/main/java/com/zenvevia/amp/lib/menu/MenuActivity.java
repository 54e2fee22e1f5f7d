/*
 * Opens a menu screen and puts into it the fragment that newMenuFragment picks from the "menutype"
 * extra, with all the intent's extras passed on as the fragment's arguments.
 */
package com.zenvevia.amp.lib.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;
import com.zenvevia.amp.lib.menu.tile.StaggeredTileFragment;
import com.zenvevia.amp.lib.menu.tile.TileMenuFragment;
import com.zenvevia.amp.lib.rss.LocalRssMenuFragment;
import com.zenvevia.amp.lib.sn.twitter.TwitterFragment;

/**
 * Shows a menu item's children, with the intent's extras as the menu's arguments.
 */
public class MenuActivity extends AMPActivity
{
	/** The menu type of a feed's articles. */
	public static final String RSS = "rss";
	/** The menu type of a Twitter feed. */
	public static final String TWITTER = "twitter";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_menu);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second copy.
		if(savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, newMenuFragment(getIntent().getExtras()))
				.commit();
		}
	}

	/** The fragment that shows a menu, by its "menutype"; a list by default. */
	public static Fragment newMenuFragment(Bundle arguments)
	{
		// equalsIgnoreCase with a null type is false, so a missing menutype falls through to
		// MenuFragment.
		String menuType = arguments.getString(MenuType.MENU_TYPE_SETTING);
		Fragment fragment;
		// Tile and banner menus share one fragment.
		if(MenuType.TILE.equalsIgnoreCase(menuType) || MenuType.BANNER.equalsIgnoreCase(menuType))
		{
			fragment = new TileMenuFragment();
		}
		else if(MenuType.GRID.equalsIgnoreCase(menuType))
		{
			fragment = new StaggeredTileFragment();
		}
		else if(MenuType.GALLERY.equalsIgnoreCase(menuType))
		{
			fragment = new ImageMenuFragment();
		}
		else if(RSS.equalsIgnoreCase(menuType))
		{
			fragment = new LocalRssMenuFragment();
		}
		else if(TWITTER.equalsIgnoreCase(menuType))
		{
			fragment = new TwitterFragment();
		}
		else
		{
			fragment = new MenuFragment();
		}
		fragment.setArguments(arguments);
		return fragment;
	}
}
