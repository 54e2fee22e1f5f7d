/*
 * Base for an item's non-list screens: reads the item id from the arguments, turns on the options
 * menu and borrows the list fragment's background rule.
 */
package com.zenvevia.amp.lib.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;

/**
 * Base of the screens of an item that aren't lists: the item's id ("Id") is the root, and its
 * "BackgroundColor" (else the app domain's) is the background. It has an options menu.
 */
public abstract class AmpFragment extends RoboSherlockFragment
{
	protected int rootId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needs arguments to be set; a missing "Id" reads as 0.
		rootId = getArguments().getInt("Id");
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResId)
	{
		return inflater.inflate(layoutResId, container, false);
	}

	public Item getRootItem()
	{
		// Looked up on every call, unlike AmpListFragment, which caches the item.
		return ItemManager.getItemForId(rootId);
	}

	public void setupBackground(View view)
	{
		AmpListFragment.setupBackground(getRootItem(), view);
	}
}
