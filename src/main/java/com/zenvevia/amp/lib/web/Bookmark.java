/*
 * Item whose type is fixed to Url and which keeps the page address beside the id and name set
 * through Item.
 */
package com.zenvevia.amp.lib.web;

import com.zenvevia.amp.lib.item.Item;

/**
 * A web page the user keeps: its item fields and its URL.
 */
public class Bookmark extends Item
{
	private final String url;

	public Bookmark(int id, String name, String url)
	{
		setId(id);
		setName(name);
		setItemType("Url");
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}
}
