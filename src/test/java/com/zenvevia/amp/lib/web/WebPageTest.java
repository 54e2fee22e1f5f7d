/*
 * Opens web page item 150 in UrlActivity and checks that it counts a page view, holds a timed
 * event open while shown, and loads the item's address. It then drives the fragment's options menu
 * to add a bookmark through BookmarkActivity. The menu title must then switch to editing, and
 * pausing the screen must end the timed event.
 */
package com.zenvevia.amp.lib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.persistance.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ServerTestBase {

	/**
	 * Deletes both databases after each test so that the saved bookmark does not carry into later
	 * tests.
	 */
	@After
	public void closeDatabases() {
		DatabaseManager.getMainDatabase().deleteDatabase();
		DatabaseManager.getUserDatabase().deleteDatabase();
	}

	@Test
	public void aWebPageItemLoadsItsAddressAndCanBeBookmarked() throws Exception {
		loadSampleContent();
		Intent intent = Factory.getNavigationManager().getIntentForItem(150);
		// The counter is shared across tests, so the check is made against this baseline rather
		// than a fixed number.
		int pageViews = FlurryAgent.pageViews;
		ActivityController<UrlActivity> shown = Robolectric.buildActivity(UrlActivity.class, intent).setup();
		UrlActivity screen = shown.get();
		assertEquals(pageViews + 1, FlurryAgent.pageViews);
		assertTrue(FlurryAgent.openTimedEvents.contains("Buy a Pass"));
		WebView page = (WebView) screen.findViewById(R.id.webview);
		assertEquals("http://localhost:8089/passes.html", shadowOf(page).getLastLoadedUrl());

		UrlFragment fragment = (UrlFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The fragment's menu hook takes the wrapper's menu type, so a RoboMenu is wrapped in it.
		com.actionbarsherlock.internal.view.menu.MenuWrapper menu = new com.actionbarsherlock.internal.view.menu.MenuWrapper(new RoboMenu(screen));
		fragment.onPrepareOptionsMenu(menu);
		// Item 1 of the prepared menu is the bookmark action.
		assertEquals("Add Bookmark", menu.getItem(1).getTitle().toString());
		fragment.onOptionsItemSelected(menu.getItem(1));
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(BookmarkActivity.class.getName(), add.getComponent().getClassName());

		BookmarkActivity bookmark = Robolectric.buildActivity(BookmarkActivity.class, add).setup().get();
		((EditText) bookmark.findViewById(R.id.bookmark_name)).setText("Passes");
		bookmark.findViewById(R.id.save_button).performClick();
		// The bookmark is stored under the page's loaded address with the name typed above.
		assertTrue(ItemManager.itemIsFavorite("http://localhost:8089/passes.html"));
		assertEquals("Passes", ItemManager.getBookmarks().get(0).getName());

		// A fresh menu is prepared so that its title reflects the bookmark just saved.
		menu = new com.actionbarsherlock.internal.view.menu.MenuWrapper(new RoboMenu(screen));
		fragment.onPrepareOptionsMenu(menu);
		assertEquals("Edit Bookmark", menu.getItem(1).getTitle().toString());

		shown.pause();
		assertFalse(FlurryAgent.openTimedEvents.contains("Buy a Pass"));
	}
}
