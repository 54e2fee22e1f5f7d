/*
 * Wraps bare HTML fragments in a full page with a device-width viewport and a body tagged with the
 * item id and type; getMD5ImagePath is a separate static hashing helper.
 */
package com.zenvevia.amp.lib.web;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes an item's HTML fragment into a page that fits the screen.
 */
public class WebViewManager
{
	/** @return the MD5 of the URL in hex, a folder name for what is saved from it */
	public static String getMD5ImagePath(String url)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// Signum 1 keeps the number positive and %032x pads to 32 hex digits, keeping the
			// leading zeros BigInteger would otherwise drop.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		catch(java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private final int itemId;

	public WebViewManager(int itemId)
	{
		this.itemId = itemId;
	}

	public String reformatHtml(String content, String itemType)
	{
		String body = content == null ? "" : content;
		// Content already holding an <html tag, in any letter case, is returned unchanged; null
		// becomes an empty body.
		if(body.toLowerCase().contains("<html"))
		{
			return body;
		}
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
				+ "<body id=\"item" + itemId + "\" class=\"" + itemType + "\" style=\"margin:0\">" + body + "</body></html>";
	}
}
