package com.zenvevia.amp.lib.web;

/**
 * Makes an item's HTML fragment into a page that fits the screen.
 */
public class WebViewManager
{
	private final int itemId;

	public WebViewManager(int itemId)
	{
		this.itemId = itemId;
	}

	public String reformatHtml(String content, String itemType)
	{
		String body = content == null ? "" : content;
		if(body.toLowerCase().contains("<html"))
		{
			return body;
		}
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
				+ "<body id=\"item" + itemId + "\" class=\"" + itemType + "\" style=\"margin:0\">" + body + "</body></html>";
	}
}
