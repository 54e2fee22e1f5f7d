package com.zenvevia.amp.lib.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.persistance.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Checks three menu layouts over the sample content: paired tiles, a staggered grid, and a
 * slideshow with rotating images. openMenu builds a MenuActivity from an item's intent.
 * waitForList polls until either the plain list or the staggered grid in the list container has
 * rows, since the layout differs by menu type.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTypesTest extends ServerTestBase {

	@Before
	public void load() throws Exception {
		loadSampleContent();
	}


	private static MenuActivity openMenu(int itemId) {
		Intent intent = Factory.getNavigationManager().getIntentForItem(itemId);
		return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
	}

	private static ListView waitForList(MenuActivity menu) throws Exception {
		waitFor(() -> {
			ListView list = (ListView) menu.findViewById(android.R.id.list);
			if (list == null) {
				list = findGrid(menu);
			}
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		// Looked up again after the wait, because the view found inside the lambda can't be
		// returned from it.
		return list != null ? list : findGrid(menu);
	}

	private static StaggeredGridView findGrid(MenuActivity menu) {
		View content = menu.findViewById(R.id.linear_list_container);
		// Returns null while the container is absent, so the wait keeps polling.
		return content == null ? null : (StaggeredGridView) ((android.view.ViewGroup) content).getChildAt(0);
	}

	private static String title(View tile) {
		return ((TextView) tile.findViewById(R.id.tileTitleView)).getText().toString();
	}

	@Test
	public void aTileMenuShowsTwoTilesARowAndEachTileOpensItsOwnItem() throws Exception {
		MenuActivity menu = openMenu(113);
		ListView list = waitForList(menu);
		// Three tiles at two a row make two rows: Hiking with Camping, then Fishing alone with the
		// right tile hidden.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Hiking", title(first.findViewById(R.id.left_tile)));
		assertEquals("Camping", title(first.findViewById(R.id.right_tile)));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Fishing", title(second.findViewById(R.id.left_tile)));
		assertEquals(View.GONE, second.findViewById(R.id.right_tile).getVisibility());
		// the single tile's row, reused for two tiles, shows both again
		assertEquals(second, list.getAdapter().getView(0, second, list));
		assertEquals(View.VISIBLE, second.findViewById(R.id.right_tile).getVisibility());
		second = list.getAdapter().getView(1, second, list);

		// Clears earlier starts, so a null after the Hiking click means that click started
		// nothing.
		shadowOf(menu).clearNextStartedActivities();
		first.findViewById(R.id.left_tile).performClick();
		assertNull("Hiking has no screen", shadowOf(menu).getNextStartedActivity());
		first.findViewById(R.id.right_tile).performClick();
		assertEquals(115, shadowOf(menu).getNextStartedActivity().getIntExtra("Id", 0));
		second.findViewById(R.id.left_tile).performClick();
		assertEquals(116, shadowOf(menu).getNextStartedActivity().getIntExtra("Id", 0));

		// a header row stands alone, and the tile after it opens the next row
		ContentValues header = new ContentValues();
		header.put("ParentId", 113);
		header.put("ChildId", 112);
		header.put("rank", 1);
		DatabaseManager.getMainDatabase().insertOrUpdate("ItemSubItem", header);
		ContentValues hikingFirst = new ContentValues();
		hikingFirst.put("rank", 0);
		DatabaseManager.getMainDatabase().update("ItemSubItem", hikingFirst, "ParentId = ? AND ChildId = ?", "113", "114");
		MenuActivity withHeader = openMenu(113);
		ListView rows = waitForList(withHeader);
		// waitForList returns as soon as any row exists, so this waits for all three rows.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		View afterHeader = rows.getAdapter().getView(2, null, rows);
		assertEquals("Camping", title(afterHeader.findViewById(R.id.left_tile)));
		assertEquals("Fishing", title(afterHeader.findViewById(R.id.right_tile)));
		// The right tile of the row after the header opens Fishing, item 116.
		afterHeader.findViewById(R.id.right_tile).performClick();
		assertEquals(116, shadowOf(withHeader).getNextStartedActivity().getIntExtra("Id", 0));
	}

	@Test
	public void aStaggeredGridPutsItsHeaderOnTopAndSpacesItsTiles() throws Exception {
		MenuActivity menu = openMenu(117);
		ListView grid = waitForList(menu);
		assertTrue(grid instanceof StaggeredGridView);
		assertEquals(1, grid.getHeaderViewsCount());
		assertEquals(2, grid.getAdapter().getCount() - grid.getHeaderViewsCount());
		// Adapter position 0 is the header, so position 1 is the first tile.
		assertEquals("Hiking", title(grid.getAdapter().getView(1, null, grid)));
		// Converts 8 dp to pixels at the screen's density and rounds; at density 1.5 that is 12
		// px.
		assertEquals(Math.round(8 * menu.getResources().getDisplayMetrics().density), grid.getDividerHeight());
	}

	@Test
	public void aSlideshowMenuTurnsItsImagesAndOpensItsRows() throws Exception {
		MenuActivity menu = openMenu(119);
		ListView list = waitForList(menu);
		assertEquals("Fishing", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText());
		ImageView front = (ImageView) menu.findViewById(R.id.homepage_top);
		Drawable first = front.getDrawable();
		// Advancing the main looper's clock by four seconds lets the slideshow swap its image.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNotSame(first, front.getDrawable());
		assertEquals("Blue lake", front.getContentDescription());

		// Tapping row 1, Fishing, shows a progress dialog before item 116's screen is started.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(116, opened.getIntExtra("Id", 0));
	}
}
