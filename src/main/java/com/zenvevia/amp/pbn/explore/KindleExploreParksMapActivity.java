package com.zenvevia.amp.pbn.explore;

/**
 * The explore map on devices without Google maps: the same screen (the Amazon maps library is
 * not part of this build).
 */
public class KindleExploreParksMapActivity extends ExploreParksMapActivity
{
}
