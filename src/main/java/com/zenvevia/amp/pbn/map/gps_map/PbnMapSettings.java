/*
 * Reads the slider flag from the map's arguments and treats a missing setting as true.
 */
package com.zenvevia.amp.pbn.map.gps_map;

import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;

/**
 * A parks map shows its category slider unless its "showslidermenu" says not to.
 */
public class PbnMapSettings extends MapSettings
{
	@Override
	public boolean showSliderMenu()
	{
		// The third argument is the default, so an absent "showslidermenu" shows the slider.
		return SettingsManager.getBooleanSetting(getArguments(), "showslidermenu", true);
	}
}
