/*
 * Puts a menu's header view, built by the injected HeaderFactory, into a container outside the
 * list.
 */
package com.zenvevia.amp.lib.menu;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.item.Item;

/**
 * Shows a menu's header above its list, where it stays while the list scrolls.
 */
public class StaticHeaderManager
{
	@Inject
	private HeaderFactory headerFactory;

	public void setupStaticHeader(Activity activity, LinearLayout container, Item header)
	{
		// Index 0 puts the header above whatever the container already holds.
		container.addView(headerFactory.getHeaderView(activity, header), 0);
	}
}
