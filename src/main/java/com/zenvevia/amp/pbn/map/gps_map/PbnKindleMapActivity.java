package com.zenvevia.amp.pbn.map.gps_map;

/**
 * The parks app's map screen on devices without Google maps: the same screen (the Amazon maps
 * library is not part of this build).
 */
public class PbnKindleMapActivity extends PbnGoogleMapActivity
{
}
