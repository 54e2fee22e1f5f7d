/*
 * Stand-in for the tmm RSS reader library (not served): fetches an RSS 2.0 feed and reads its
 * items' title, description, pubDate, link and image (an image enclosure, or media:content or
 * media:thumbnail).
 */
package com.tmm.android.rssreader.reader;

import com.tmm.android.rssreader.util.Article;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class RssReader {
	/** @return the feed's items; none when the feed can't be read */
	public static List<Article> getLatestRssFeed(String feedUrl) {
		List<Article> articles = new ArrayList<Article>();
		try {
			InputStream in = new URL(feedUrl).openStream();
			Document feed;
			try {
				feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
			NodeList items = feed.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				articles.add(read(item));
			}
		} catch (Exception e) {
			System.err.println("RssReader: could not read " + feedUrl + ": " + e);
		}
		return articles;
	}

	private static Article read(Element item) throws Exception {
		String link = text(item, "link");
		return new Article(text(item, "title"), text(item, "description"), text(item, "pubDate"),
				link == null ? null : new URL(link.trim()), image(item));
	}

	private static String text(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static String image(Element item) {
		NodeList enclosures = item.getElementsByTagName("enclosure");
		for (int i = 0; i < enclosures.getLength(); i++) {
			Element enclosure = (Element) enclosures.item(i);
			if (enclosure.getAttribute("type").startsWith("image")) {
				return enclosure.getAttribute("url");
			}
		}
		for (String tag : new String[] {"media:content", "media:thumbnail"}) {
			NodeList media = item.getElementsByTagName(tag);
			if (media.getLength() > 0) {
				Node url = media.item(0).getAttributes().getNamedItem("url");
				if (url != null) {
					return url.getNodeValue();
				}
			}
		}
		return null;
	}
}
