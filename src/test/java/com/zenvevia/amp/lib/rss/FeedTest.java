/*
 * Opens RSS feed item 151 from the sample content in MenuActivity and waits for its two articles
 * to load. It checks the first row's text, and that the date line is still filled in under a
 * German default locale. Tapping the second row must start LocalRssActivity with that article's
 * title, link and image. The article screen is then built from those extras.
 */
package com.zenvevia.amp.lib.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.amp.ServerTestBase;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends ServerTestBase {


	@Test
	public void aFeedItemListsItsArticlesAndOpensOne() throws Exception {
		loadSampleContent();
		Intent intent = Factory.getNavigationManager().getIntentForItem(151);
		MenuActivity feed = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		// Articles load off the main thread, so the test polls until the list has an adapter
		// holding both entries.
		waitFor(() -> {
			ListView list = (ListView) feed.findViewById(android.R.id.list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
		});
		ListView list = (ListView) feed.findViewById(android.R.id.list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Trails reopen at Devil's Lake", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("The East Bluff trail is open again.", ((TextView) first.findViewById(R.id.description)).getText().toString());
		// the feed's English dates are read whatever the phone's language
		Locale phone = Locale.getDefault();
		// Changed inside the try so that the finally block always puts back the default locale for
		// later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			View dated = list.getAdapter().getView(0, null, list);
			assertFalse(((TextView) dated.findViewById(R.id.details)).getText().toString().isEmpty());
		} finally {
			Locale.setDefault(phone);
		}

		// Position 1 and id 1 choose the second article, Campground reservations.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent article = shadowOf(feed).getNextStartedActivity();
		assertEquals(LocalRssActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("Campground reservations", article.getStringExtra("RssTitle"));
		assertEquals("http://localhost:8089/news/camping.html", article.getStringExtra("Link"));
		assertEquals("http://localhost:8089/images/camping.png", article.getStringExtra("ImagePath"));
		// Built with setup so that create, start and resume all run against the article's extras.
		Robolectric.buildActivity(LocalRssActivity.class, article).setup();
	}
}
