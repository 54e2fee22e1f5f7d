package com.zenvevia.amp.lib.web;

import com.zenvevia.amp.lib.item.Item;

/**
 * A web page the user keeps: its item fields and its URL.
 */
public class Bookmark extends Item
{
	private String url;

	public String getUrl()
	{
		return url;
	}
}
