/*
 * Holds one content item as read from the database, plus a name-to-value map of extra properties.
 * The cell getters look up fixed keys in that map and return UNSET when a key is absent, so
 * callers check for UNSET before applying a style.
 */
package com.zenvevia.amp.lib.item;

import com.zenvevia.amp.lib.color.ColorService;

import java.util.HashMap;
import java.util.Map;

/**
 * One content item. Its row styling comes from its extra properties, named as their getters
 * (e.g. "CellTxtColor" as "r,g,b,a"); UNSET stands for a setting the item doesn't have.
 */
public class Item
{
	/**
	 * Returned by getCellHeight and the color getters when the property is missing; any other
	 * value came from the stored text.
	 */
	public static final int UNSET = -124;
	private int id;
	private String name;
	private String content;
	private String itemType;
	private String imageUrl;
	private String imageFileName;
	private String imageFolderName;
	private int imageId;
	/**
	 * Returned directly by getItemExtraProps, which is how ItemManager fills it after reading the
	 * row.
	 */
	private Map<String, String> itemExtraProps = new HashMap<String, String>();

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getItemType()
	{
		return itemType;
	}

	public void setItemType(String itemType)
	{
		this.itemType = itemType;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setImageFileName(String imageFileName)
	{
		this.imageFileName = imageFileName;
	}

	public void setImageFolderName(String imageFolderName)
	{
		this.imageFolderName = imageFolderName;
	}

	public void setImageId(int imageId)
	{
		this.imageId = imageId;
	}

	public Map<String, String> getItemExtraProps()
	{
		return itemExtraProps;
	}

	public String getItemExtraProperty(String name)
	{
		return itemExtraProps.get(name);
	}

	public String getCellType()
	{
		return getItemExtraProperty("CellType");
	}

	public int getCellTxtColor()
	{
		return getColor("CellTxtColor");
	}

	public int getCellBkgColor()
	{
		return getColor("CellBkgColor");
	}

	public int getSelectedCellBkgColor()
	{
		return getColor("SelectedCellBkgColor");
	}

	public int getCellHeight()
	{
		String height = getItemExtraProperty("CellHeight");
		// The text is trimmed first, so " 48 " gives 48. Text that is not a whole number makes
		// Integer.parseInt throw NumberFormatException.
		return height == null ? UNSET : Integer.parseInt(height.trim());
	}

	public String getCellBkgImagePath()
	{
		return getItemExtraProperty("CellBkgImagePath");
	}

	public String getSelectedCellBkgImagePath()
	{
		return getItemExtraProperty("SelectedCellBkgImagePath");
	}

	public String getDisclosureUrl()
	{
		return getItemExtraProperty("DisclosureUrl");
	}

	private int getColor(String name)
	{
		String color = getItemExtraProperty(name);
		// Color text reaches ColorService.getColorInt only when it is present, so a missing
		// property is never passed to it.
		return color == null ? UNSET : ColorService.getColorInt(color);
	}
}
