/*
 * Opens Twitter item 152 in MenuActivity on a small screen and checks the loaded tweets. It covers
 * the first row's author, handle and full text, that its date and favorite button fit on screen on
 * one line, and that reply starts a view intent for the tweet's id. It then adds a header child to
 * the feed and tears the screen down while its tweets are still loading, checking that the late
 * result is dropped without error.
 */
package com.zenvevia.amp.lib.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.text.Layout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.menu.MenuActivity;
import com.zenvevia.amp.lib.persistance.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TwitterFeedTest extends ServerTestBase {


	/**
	 * At the hdpi scale of 1.5, 213 dp comes to about 320 px wide, the bound the layout loop
	 * checks, and native graphics gives real text measurement.
	 */
	@Test
	@Config(qualifiers = "w213dp-h320dp-hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTwitterItemShowsTheAccountsTweetsWithinTheScreen() throws Exception {
		loadSampleContent();
		Intent intent = Factory.getNavigationManager().getIntentForItem(152);
		MenuActivity feed = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		// Tweets arrive in the background, so the test polls until both are in the adapter.
		waitFor(() -> {
			ListView list = (ListView) feed.findViewById(android.R.id.list);
			return list.getAdapter() != null && list.getAdapter().getCount() == 2;
		});
		ListView list = (ListView) feed.findViewById(android.R.id.list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Preview State Parks", ((TextView) first.findViewById(R.id.authorName)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.authorHandle)).getText().toString().contains("preview_parks"));
		assertTrue(((TextView) first.findViewById(R.id.tweetText)).getText().toString().startsWith("Trails at #DevilsLake are open again"));

		assertEquals("Trails at #DevilsLake are open again, thanks @TrailFriends! http://t.co/abc123",
				((TextView) first.findViewById(R.id.tweetText)).getText().toString());

		// on a 320 px screen the row's date and buttons stay on it, each label on one line
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View shown = list.getChildAt(0);
		for (int id : new int[] {R.id.tweetDate, R.id.favoriteButton}) {
			TextView view = (TextView) shown.findViewById(id);
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			// The view's right edge, its screen x plus its width, must not pass 320 px.
			assertTrue(at[0] + view.getWidth() <= 320);
			assertEquals(1, view.getLineCount());
			// The text's full unwrapped width must fit the space inside the compound paddings, so
			// the label is neither wrapped nor cut.
			assertTrue(Layout.getDesiredWidth(view.getText(), view.getPaint())
					<= view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight());
		}

		first.findViewById(R.id.replyButton).performClick();
		Intent reply = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, reply.getAction());
		// The data string doubles as the failure message, so a mismatch shows the URL that was
		// built.
		assertTrue(reply.getDataString(), reply.getDataString().contains("469151515151515151"));

		// with a header, a feed left before its tweets arrive ends quietly
		ContentValues header = new ContentValues();
		header.put("ParentId", 152);
		header.put("ChildId", 108);
		header.put("rank", 0);
		// The row ParentId 152, ChildId 108, rank 0 puts item 108 first under the feed as its
		// header.
		DatabaseManager.getMainDatabase().insertOrUpdate("ItemSubItem", header);
		ActivityController<MenuActivity> left = Robolectric.buildActivity(MenuActivity.class, intent).setup();
		waitFor(() -> left.get().findViewById(android.R.id.list) != null);
		// The pause gives the background load time to start, so the screen is destroyed while the
		// load is still running; idling the looper afterwards runs whatever the load posted, and
		// that must not throw.
		Thread.sleep(1000);
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}
}
