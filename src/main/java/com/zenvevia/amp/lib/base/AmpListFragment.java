/*
 * Base for an item's list screens: reads the root id from the arguments, looks up and caches the
 * root item, and styles the screen from its settings. It also shows a loading dialog that the next
 * resume closes, finds a header item and shows it above the list when asked.
 */
package com.zenvevia.amp.lib.base;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment;
import com.google.inject.Inject;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.StaticHeaderManager;

import java.util.List;

/**
 * Base of the list screens of an item: the item's id ("Id") is the root, and its settings style
 * the screen: "BackgroundColor" (else the app domain's) and "separatorrgbstring" for the divider.
 */
public abstract class AmpListFragment extends RoboSherlockListFragment
{
	protected int rootId;
	/**
	 * Cache for getRootItem.
	 */
	private Item rootItem;
	private ProgressDialog loadingDialog;
	@Inject
	private StaticHeaderManager staticHeaderManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		rootId = getArguments().getInt("Id");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResId)
	{
		return inflater.inflate(layoutResId, container, false);
	}

	public Item getRootItem()
	{
		// Reloaded when the cache is empty or rootId has changed since it was filled.
		if(rootItem == null || rootItem.getId() != rootId)
		{
			rootItem = ItemManager.getItemForId(rootId);
		}
		return rootItem;
	}

	public void setupBackground(View view)
	{
		setupBackground(getRootItem(), view);
	}

	/**
	 * Package-level so AmpFragment can share the same colour rule.
	 */
	static void setupBackground(Item root, View view)
	{
		String color = root.getItemExtraProperty("BackgroundColor");
		if(color == null)
		{
			color = LibraryApplication.getAppDomainSetting("BackgroundColor");
		}
		// With no colour at either level, or no view, the background is left as it is.
		if(view != null && color != null)
		{
			view.setBackgroundColor(ColorService.getColorInt(color));
		}
	}

	/** Shows a progress dialog until the screen shows again. */
	public void showLoadingDialog(String title)
	{
		loadingDialog = ProgressDialog.show(getActivity(), title, getString(R.string.loading));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Closes the dialog once the screen comes back; without one nothing happens.
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * @return the screen's header: the first child of its item when that is a "Header", else
	 *         null. Runs off the main thread.
	 */
	public Item getHeaderItem()
	{
		List<Item> children = ItemManager.getMenuItems(rootId);
		// An empty list or a first child of any other type gives null; the type match ignores
		// case.
		return !children.isEmpty() && "Header".equalsIgnoreCase(children.get(0).getItemType()) ? children.get(0) : null;
	}

	/**
	 * Shows the header above the list, where it stays while the list scrolls, when the screen is
	 * a home tab of an app with stationary headers or its "StaticHeader" setting says so.
	 * @return whether the header was shown so; else it belongs in the list
	 */
	public boolean checkAndHandleStaticHeader(Item header, ViewGroup container)
	{
		boolean stationary = getResources().getBoolean(R.bool.has_stationary_headers) && getArguments().getBoolean("isTab", false);
		// A missing "StaticHeader" parses as false.
		if(!stationary && !Boolean.parseBoolean(getArguments().getString("StaticHeader")))
		{
			return false;
		}
		// The container is cast to LinearLayout, so callers must pass one.
		staticHeaderManager.setupStaticHeader(getActivity(), (LinearLayout)container, header);
		return true;
	}

	public void setupDivider(ListView listView)
	{
		String color = getRootItem().getItemExtraProperty("separatorrgbstring");
		if(color != null)
		{
			listView.setDivider(new ColorDrawable(ColorService.getColorInt(color)));
			// A one-pixel line; with no setting the list keeps its default divider.
			listView.setDividerHeight(1);
		}
	}
}
