/*
 * Static holder for one shared MenuSettings value; it stays null until something assigns it.
 */
package com.zenvevia.amp.lib.tour;

import com.zenvevia.amp.lib.menu.MenuFormatter;

/**
 * The social tour's menu. Its row settings, once shown, colour the schedule rows too.
 */
public class SocialTourMenuFragment
{
	public static MenuFormatter.MenuSettings menuSettings;
}
