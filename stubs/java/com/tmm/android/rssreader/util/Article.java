/*
 * Stand-in for the tmm RSS reader library (not served): one item of an RSS 2.0 feed.
 */
package com.tmm.android.rssreader.util;

import java.net.URL;

public class Article {
	private final String title;
	private final String description;
	private final String pubDate;
	private final URL url;
	private final String imageUrl;

	public Article(String title, String description, String pubDate, URL url, String imageUrl) {
		this.title = title;
		this.description = description;
		this.pubDate = pubDate;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	public String getTitle() { return title; }
	public String getDescription() { return description; }
	/** The item's pubDate as the feed gives it (RFC 822). */
	public String getPubDate() { return pubDate; }
	public URL getUrl() { return url; }
	/** The item's enclosure or media image, or null. */
	public String getImageUrl() { return imageUrl; }
}
