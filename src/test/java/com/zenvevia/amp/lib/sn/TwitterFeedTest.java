package com.zenvevia.amp.lib.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

@RunWith(RobolectricTestRunner.class)
public class TwitterFeedTest extends ServerTestBase {


	@Test
	public void aTwitterItemShowsTheAccountsTweets() throws Exception {
		loadSampleContent();
		Intent intent = Factory.getNavigationManager().getIntentForItem(152);
		MenuActivity feed = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		waitFor(() -> {
			ListView list = (ListView) feed.findViewById(android.R.id.list);
			return list.getAdapter() != null && list.getAdapter().getCount() == 2;
		});
		ListView list = (ListView) feed.findViewById(android.R.id.list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Preview State Parks", ((TextView) first.findViewById(R.id.authorName)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.authorHandle)).getText().toString().contains("preview_parks"));
		assertTrue(((TextView) first.findViewById(R.id.tweetText)).getText().toString().startsWith("Trails at #DevilsLake are open again"));

		first.findViewById(R.id.replyButton).performClick();
		Intent reply = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, reply.getAction());
		assertTrue(reply.getDataString(), reply.getDataString().contains("469151515151515151"));
	}
}
