/*
 * String keys naming menu layouts such as tour, grid, gallery and banner, plus MENU_TYPE_SETTING,
 * the key for the menu type setting.
 */
package com.zenvevia.amp.lib.menu;

public class MenuType {
	public static final String TOUR = "tour";
	public static final String IMAGE_MAP = "imagemap";
	public static final String GRID = "grid";
	public static final String GALLERY = "gallery";
	public static final String TILE = "tile";
	public static final String ROTATING_IMAGE = "rotatingimage";
	public static final String BANNER = "banner";
	public static final String MENU_TYPE_SETTING = "menutype";
}
