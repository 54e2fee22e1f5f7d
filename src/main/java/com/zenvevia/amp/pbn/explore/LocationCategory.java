/*
 * Data holder for one filter category; IsActive is a public field that can be written directly,
 * while the other fields are readable only through their getters.
 */
package com.zenvevia.amp.pbn.explore;

/**
 * A category of a filter menu: its keyword, its button icons, and whether it starts on.
 */
public class LocationCategory
{
	private String Keyword;
	private String NormalIconUrl;
	private String PressedIconUrl;
	public boolean IsActive;

	public String getKeyword()
	{
		return Keyword;
	}

	public String getNormalIconUrl()
	{
		return NormalIconUrl;
	}

	public String getPressedIconUrl()
	{
		return PressedIconUrl;
	}
}
