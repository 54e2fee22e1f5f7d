/*
 * Builds the home screen as action bar tabs, one per child of the root item that has a screen.
 * Each tab's MenuTab listener keeps the page fragment it creates and shows or hides it, tagged by
 * item id so pages kept from before a rebuild are found again. The tab's arguments are the item's
 * intent extras plus an isTab flag, which list screens read to choose a stationary header.
 */
package com.zenvevia.amp.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.ActionBar;
import com.zenvevia.amp.lib.base.AMPActivity;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.MenuActivity;

/**
 * The home screen: a tab for each item under the app domain's root item (setting RootItemId).
 * A tab's menu loads when the tab is first shown.
 */
public class MainActivity extends AMPActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// AMPActivity's two-argument onCreate sets the layout and the title from the intent's
		// "Name".
		onCreate(savedInstanceState, R.layout.activity_main);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// With no content yet (a first sync that failed) there is no root item and so no tab.
		int rootId = Integer.parseInt(LibraryApplication.getAppDomainSetting("RootItemId", "0"));
		for(Item item : ItemManager.getMenuItems(rootId))
		{
			// Items whose intent is null have no screen and get no tab.
			Intent intent = Factory.getNavigationManager().getIntentForItem(item);
			if(intent != null)
			{
				Bundle arguments = intent.getExtras();
				// Marks the page as a home tab; AmpListFragment.checkAndHandleStaticHeader reads
				// this flag.
				arguments.putBoolean("isTab", true);
				// The tag is "tab" plus the item id, e.g. item 42 gives "tab42", unique per tab
				// and stable across rebuilds.
				actionBar.addTab(actionBar.newTab().setText(item.getName()).setTabListener(new MenuTab(arguments, "tab" + item.getId())));
			}
		}
	}

	/**
	 * Owns one tab's page: created on first selection, then only shown or hidden, never replaced.
	 */
	private class MenuTab implements ActionBar.TabListener
	{
		private final Bundle arguments;
		private final String tag;
		private Fragment fragment;

		MenuTab(Bundle arguments, String tag)
		{
			this.arguments = arguments;
			this.tag = tag;
			// a page kept from before the screen was built again stays hidden until its tab is chosen
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if(fragment != null)
			{
				getSupportFragmentManager().beginTransaction().hide(fragment).commit();
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ignored)
		{
			FragmentManager fragments = getSupportFragmentManager();
			if(fragment == null)
			{
				// The first time the tab is chosen its menu page is created and added under its
				// tag.
				fragment = MenuActivity.newMenuFragment(arguments);
				fragments.beginTransaction().add(R.id.tab_content, fragment, tag).commit();
			}
			else
			{
				fragments.beginTransaction().show(fragment).commit();
			}
			// Runs the add or show now, so the fragment is attached before its visible hint is
			// set.
			fragments.executePendingTransactions();
			fragment.setUserVisibleHint(true);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ignored)
		{
			// hidden rather than detached, so the tab keeps the view it built when its items arrived
			getSupportFragmentManager().beginTransaction().hide(fragment).commit();
		}

		/**
		 * Choosing the current tab again changes nothing.
		 */
		@Override
		public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ignored)
		{
		}
	}
}
