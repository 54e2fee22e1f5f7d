package com.zenvevia.amp.lib.schedule;

import com.zenvevia.amp.lib.item.Item;

/**
 * An event of the app's schedule: an item with a time and place.
 */
public class Event extends Item
{
}
