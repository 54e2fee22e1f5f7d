package com.zenvevia.amp.lib.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.MainActivity;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.preview.CodeEntryActivity;
import com.zenvevia.amp.preview.PreviewBaseActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks home and its tabs over the sample content: the tab titles, the parks tab's header and
 * alphabet bar, filtering by letter range, recreation, empty tabs, row colours and taps, and
 * reset. Each test loads the content and builds MainActivity, keeping its controller so a test can
 * recreate it. A list is found as the shown android.R.id.list inside tab_content, and it is laid
 * out before its rows are read or clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest extends ServerTestBase {
	private ActivityController<MainActivity> controller;
	private MainActivity home;

	@Before
	public void openHome() throws Exception {
		loadSampleContent();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		home = controller.get();
	}

	private int shownPages() {
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tab_content);
		int shown = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Counts the tab pages left VISIBLE, so 1 means only the selected tab's page shows.
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}


	private ListView shownList() throws Exception {
		waitFor(() -> shownTabsList() != null && shownTabsList().getAdapter() != null);
		ListView list = shownTabsList();
		// Measures at 480 px wide and up to 2000 px tall, then lays out, so the list creates the
		// child views that getChildAt and performItemClick need.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private ListView shownTabsList() {
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tab_content);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			ListView list = (ListView) tabs.getChildAt(i).findViewById(android.R.id.list);
			// isShown is true only when the list and all its ancestors are visible, so the lists
			// of hidden tab pages are skipped.
			if (list != null && list.isShown()) {
				return list;
			}
		}
		return null;
	}

	private static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row fresh with no convertView, which covers every adapter row, not only
			// those laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	@Test
	public void homeShowsTheTopItemsAsTabsWithAStationaryHeaderAndAnAlphabetBar() throws Exception {
		ActionBar bar = home.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("State Parks", bar.getTabAt(0).getText());
		assertEquals("More", bar.getTabAt(1).getText());

		ListView list = shownList();
		ViewGroup container = (ViewGroup) home.findViewById(R.id.linear_list_container);
		assertTrue(container.getChildAt(0) instanceof WebView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.alpha_bar).getVisibility());
		assertEquals(java.util.Arrays.asList("Devil's Lake State Park", "Governor Dodge State Park", "Peninsula State Park",
				"Wyalusing State Park"), rowNames(list));

		TextView firstRow = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
		// An alpha above 0 means the text isn't drawn fully transparent when no colour is set.
		assertTrue("row text shows without a colour setting", Color.alpha(firstRow.getCurrentTextColor()) > 0);

		// The M–R button leaves only Peninsula State Park, and the all button brings back all four
		// parks.
		home.findViewById(R.id.mr_button).performClick();
		assertEquals(java.util.Arrays.asList("Peninsula State Park"), rowNames(list));
		home.findViewById(R.id.all_button).performClick();
		assertEquals(4, list.getAdapter().getCount());

		// shown again, the tab keeps its header and its alphabet bar
		bar.getTabAt(1).select();
		bar.getTabAt(0).select();
		assertTrue(((ViewGroup) shownList().getParent()).getChildAt(0) instanceof WebView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.alpha_bar).getVisibility());

		// built again after both tabs were seen, each tab shows its own page alone
		bar.getTabAt(1).select();
		// Tab 1 is selected before recreation, yet the rebuilt activity's shown list holds the
		// four parks.
		controller.recreate();
		home = controller.get();
		assertEquals(4, shownList().getAdapter().getCount());
		assertTrue(((ViewGroup) shownList().getParent()).getChildAt(0) instanceof WebView);
		assertEquals(1, shownPages());
		home.getSupportActionBar().getTabAt(1).select();
		assertEquals(1, shownPages());

		// with no name in A-F, that range is empty and each name stays in its own range
		ContentValues renamed = new ContentValues();
		// Renaming item 104, Devil's Lake State Park, leaves no name in A–F; a new MainActivity is
		// built so that the list reads the changed row.
		renamed.put("Name", "Osprey Point State Park");
		DatabaseManager.getMainDatabase().update("Item", renamed, "_id = ?", "104");
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = shownList();
		assertEquals(View.GONE, home.findViewById(R.id.progressContainer).getVisibility());
		home.findViewById(R.id.af_button).performClick();
		assertEquals(new ArrayList<String>(), rowNames(list));
		home.findViewById(R.id.gl_button).performClick();
		assertEquals(java.util.Arrays.asList("Governor Dodge State Park"), rowNames(list));
		home.findViewById(R.id.mr_button).performClick();
		assertEquals(java.util.Arrays.asList("Osprey Point State Park", "Peninsula State Park"), rowNames(list));

		// in the menu's own screen the header is a row: the empty A-F keeps it, and a tap on it opens nothing
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, Factory.getNavigationManager().getIntentForItem(103)).setup().get();
		ListView rows = (ListView) menu.findViewById(android.R.id.list);
		// Item 103's own screen has the header as its first row, so five rows are awaited: the
		// header and the four parks.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
		menu.findViewById(R.id.af_button).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(menu).clearNextStartedActivities();
		// Tapping position 0, the header row, must start nothing.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void aHomeTabWhoseMenuIsEmptyShowsAnEmptyPage() throws Exception {
		ContentValues tab = new ContentValues();
		// Adds item 133 under the root item 100 at rank 3, which makes a third home tab at index
		// 2.
		tab.put("ParentId", 100);
		tab.put("ChildId", 133);
		tab.put("rank", 3);
		DatabaseManager.getMainDatabase().insertOrUpdate("ItemSubItem", tab);
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.getSupportActionBar().getTabAt(2).select();
		assertEquals(0, shownList().getAdapter().getCount());
	}

	@Test
	public void aMenuRowOpensItsItemsScreenAndUnpaidProductsAreGrey() throws Exception {
		home.getSupportActionBar().getTabAt(1).select();
		ShadowLooper.idleMainLooper();
		ListView list = shownList();
		assertEquals(java.util.Arrays.asList("Explore Parks", "Hunting Times", "Park Passes", "Activities", "Photo Tour", "Gallery", "Park Map", "GeoChallenges", "Saved Maps", "Park Spotlight"), rowNames(list));
		TextView passes = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.name);
		// Row 2, Park Passes, is the unpaid product, so its text is grey with alpha 200.
		assertEquals(Color.argb(200, 136, 136, 136), passes.getCurrentTextColor());

		// Works by position only because shownList laid the list out; without layout,
		// getChildAt(2) would return null.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(111, opened.getIntExtra("Id", 0));
		assertEquals("Park Passes", opened.getStringExtra("Name"));
		assertEquals("annual_pass", opened.getStringExtra("AndroidProductId"));

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, opened).setup().get();
		assertEquals("Park Passes", menu.getTitle().toString());
	}

	@Test
	public void resetDeletesTheContentAndReturnsToCodeEntry() throws Exception {
		// Waits for the list first, so the reset runs only after home has finished loading.
		shownList();
		assertTrue(shadowOf(home).clickMenuItem(PreviewBaseActivityHelper.RESET_ID));
		AlertDialog confirm = waitForAlert();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(CodeEntryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The reset removes the saved app domain and all four database files, including the parks
		// app's ones named with pbn_ and pbn_user_ in front.
		assertFalse(previewPrefs().contains("AppDomainId"));
		assertFalse(home.getDatabasePath("content").exists());
		assertFalse(home.getDatabasePath("user_content").exists());
		assertFalse(home.getDatabasePath("pbn_content").exists());
		assertFalse(home.getDatabasePath("pbn_user_content").exists());
	}
}
