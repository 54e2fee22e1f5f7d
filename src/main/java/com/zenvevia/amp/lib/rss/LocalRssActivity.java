/*
 * Fills the article screen from the launching intent's extras. It sets the title text and colour
 * and renders the content in a WebView wrapped in a body styled with the description colour. It
 * loads the image asynchronously when a path is given, and lets the details view open the Link
 * extra in another app.
 */
package com.zenvevia.amp.lib.rss;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;

/**
 * One article of a feed: its title and text in the feed's colours, its image, and a link to the
 * whole story.
 */
public class LocalRssActivity extends AMPActivity
{
	@Inject
	private Provider<ImageLoader> imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_rss_article);
		final Intent intent = getIntent();
		TextView title = (TextView)findViewById(R.id.name);
		title.setText(intent.getStringExtra("RssTitle"));
		title.setTextColor(intent.getIntExtra("TitleColor", Color.BLACK));
		int color = intent.getIntExtra("DescriptionColor", Color.BLACK);
		// Masks off the alpha byte and prints six hex digits, since CSS #RRGGBB has no alpha; e.g.
		// opaque red 0xFFFF0000 becomes #FF0000 and the default Color.BLACK becomes #000000.
		String html = "<html><body style=\"color:#" + String.format("%06X", color & 0xFFFFFF) + "\">"
				+ intent.getStringExtra("Content") + "</body></html>";
		((WebView)findViewById(R.id.description)).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		String imagePath = intent.getStringExtra("ImagePath");
		ImageView image = (ImageView)findViewById(R.id.image);
		if(imagePath != null)
		{
			imageLoader.get().displayImage(imagePath, image);
		}
		else
		{
			// With no ImagePath the image view is taken out of the layout instead of leaving an
			// empty gap.
			image.setVisibility(View.GONE);
		}
		findViewById(R.id.details).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("Link"))));
			}
		});
	}
}
