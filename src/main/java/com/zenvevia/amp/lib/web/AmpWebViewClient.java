/*
 * Sends every link navigation out through ACTION_VIEW; init must run before a link is followed,
 * since the context is null until then.
 */
package com.zenvevia.amp.lib.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an item's HTML in place; a link tapped in it opens outside the app.
 */
public class AmpWebViewClient extends WebViewClient
{
	private Context context;

	public void init(Context context, String html)
	{
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// Returning true stops the WebView from loading the URL itself.
		return true;
	}
}
