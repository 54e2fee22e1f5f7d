/*
 * Shows a list of menu items with an optional alphabetical bar of five buttons (All, A–F, G–L,
 * M–R, S–Z) that narrow the list to one letter range. When the arguments turn the bar on, the
 * items are sorted in place with headers first and then by name. markAlphaSections records where
 * each range begins, and the selected button's range is copied into subMenu and handed to the
 * adapter. Item clicks are looked up in subMenu while a range button is selected, otherwise in the
 * full list. Billing builds reload and refilter in onResume, and builds with is_pbn set can show a
 * cache reminder dialog.
 */
package com.zenvevia.amp.lib.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.userguide.UserGuideManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuFragment extends AbstractMenuFragment {
	private static final String TAG = "MenuFragment";

	protected Button allButton;
	protected Button afButton;
	protected Button glButton;
	protected Button mrButton;
	protected Button szButton;
	
	/**
	 * Indexes in the sorted menu list where the G, M and S sections begin, so the ranges are
	 * [first, gStart), [gStart, mStart), [mStart, sStart) and [sStart, size).
	 */
	protected int gStart;
	protected int mStart;
	protected int sStart;
	/**
	 * The list the adapter shows while a range button is selected; handleItemClick reads clicked
	 * items from it.
	 */
	protected List<Item> subMenu;
	
	/**
	 * Same name as the preferences file opened by literal in showCacheReminder.
	 */
	public static final String PREFS_NAME = "CacheMaps"; 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		boolean isPbn = getResources().getBoolean(R.bool.is_pbn);
		if(isPbn){
			// The reminder is offered only when the root id maps to a location id above zero.
			int mapId = LocationInfoManager.getLocationIdForId(this.rootId);

	    	if(mapId > 0){
                showCacheReminder();
	        }

		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The buttons are set up only once items exist, because setSelectedButton runs a show
		// method that reads the first item.
		if(getMenuItems() != null && getMenuItems().size() > 0) {
			setupAlphaButtons();
		}
		
		if( getActivity().getResources().getBoolean(R.bool.has_billing)) {
			
			ListView lv = (ListView) this.getActivity().findViewById(android.R.id.list);
			if (lv != null) // Check again that lv is not null, in case we haven't finished creating our fragment layout
			{
				Log.d(TAG, "lv is not null");
				lv.invalidate();
				lv.invalidateViews();
				ListAdapter mAdapter = lv.getAdapter();

				if (mAdapter != null) {

					Log.d(TAG, "mAdapter not null");

					// repopulate the menu and rebind the adapter
		    		setMenuItems(populateMenuItems(rootId));
					// Rebinds the shared adapter to the freshly populated items before it is set
					// on the list again.
					getAdapter().init(getActivity(), getRootItem(), getMenuItems(), MenuAdapter.MenuType.ITEM);
					setListAdapter(getAdapter());
					
					// lv.getAdapter() now returns the adapter just set, so the cast to MenuAdapter
					// matches it.
					ListAdapter wrapper = lv.getAdapter();
					MenuAdapter menuAdapter = (MenuAdapter) wrapper;
					menuAdapter.notifyDataSetChanged();
					// sorts the new list and filters it again by the chosen letters
					setupAlphaFilter();
				}

			}
		}

	}
	
	@Override
	public void onFinishedLoading(){
		super.onFinishedLoading();

		// Loading has replaced the items, so sorting, section starts and the current filter are
		// applied again here.
		setupAlphaFilter();
	}

	public void setupAlphaFilter(){
		// Does nothing until both the arguments and the fragment's view exist.
		if(this.getArguments() != null && this.getView() != null) {
			String alphaBoolean = this.getArguments().getString("hasalphabeticalsections");
			// parseBoolean is true only for "true" in any case; a missing argument gives null and
			// so false.
			boolean showAlphaBar = Boolean.parseBoolean(alphaBoolean);
	
			LinearLayout alphaBar = (LinearLayout) this.getView().findViewById(R.id.alpha_bar);

			if(showAlphaBar) {
				
				alphaBar.setVisibility(View.VISIBLE);
				
				// Sorting in place also reorders getMenuItems(), so the positions used by the All
				// view follow this order.
				Collections.sort(getMenuItems(), new Comparator<Item>() {
					public int compare(Item item1, Item item2) {	
						if(item1.getItemType().equalsIgnoreCase("header")) {
							return -1;
						}
						else if(item2.getItemType().equalsIgnoreCase("header")) {
							return 1;
						}
						return item1.getName().compareToIgnoreCase(item2.getName());
					}
				});
				// Section starts are indexes into the sorted list, so they must be recomputed
				// after every sort.
				markAlphaSections();
				
				setupAlphaButtons();
			} else {
				if(alphaBar != null) {
					alphaBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Each start is the index of the first item, after a leading header, whose name begins at or
	 * after its letter, or the item count when there is none, so an empty range stays empty. Only
	 * the first letter of each name is compared.
	 */
	protected void markAlphaSections() {
		// Example with no header and the names Apple, Grape, Kiwi, Mango and Zucchini: gStart = 1,
		// mStart = 3 and sStart = 4, so A–F shows Apple, G–L shows Grape and Kiwi, M–R shows
		// Mango, and S–Z shows Zucchini.
		int start = !getMenuItems().isEmpty() && getMenuItems().get(0).getItemType().equalsIgnoreCase("header") ? 1 : 0;
		gStart = findAlphaStart(start, 'g');
		mStart = findAlphaStart(gStart, 'm');
		sStart = findAlphaStart(mStart, 's');
	}

	/**
	 * Compares character codes, so a name starting with a digit sorts below 'g' and falls in the
	 * A–F range.
	 */
	private int findAlphaStart(int from, char letter) {
		int i = from;
		// Each scan starts at the previous start, which keeps gStart <= mStart <= sStart.
		while(i < getMenuItems().size() && getMenuItems().get(i).getName().toLowerCase().charAt(0) < letter) {
			i++;
		}
		return i;
	}

	protected void setupAlphaButtons() {
		allButton = (Button) getView().findViewById(R.id.all_button);
		afButton = (Button) getView().findViewById(R.id.af_button);
		glButton = (Button) getView().findViewById(R.id.gl_button);
		mrButton = (Button) getView().findViewById(R.id.mr_button);
		szButton = (Button) getView().findViewById(R.id.sz_button);

		// All five buttons share one listener, which tells them apart by identity.
		allButton.setOnClickListener(alphaClickListener);
		afButton.setOnClickListener(alphaClickListener);
		glButton.setOnClickListener(alphaClickListener);
		mrButton.setOnClickListener(alphaClickListener);
		szButton.setOnClickListener(alphaClickListener);

		//after all buttons are setup, filter list according to selected button
		setSelectedButton();
	}

	/**
	 * The selected state is kept on the button views, so reapplying it after a reload keeps the
	 * user's chosen range.
	 */
	public void setSelectedButton() {
		if (afButton.isSelected()) {
			showAF();
		} else if (glButton.isSelected()) {
			showGL();
		} else if (mrButton.isSelected()) {
			showMR();
		} else if (szButton.isSelected()) {
			showSZ();
		} else {
			// must be first load
			allButton.setSelected(true);
			showAll();
		}		
	}

	private View.OnClickListener alphaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("MenuFragment", "CLICK");
			// Every button is cleared first, and the chosen show method then marks its own button
			// as selected.
			allButton.setSelected(false);
			afButton.setSelected(false);
			glButton.setSelected(false);
			mrButton.setSelected(false);
			szButton.setSelected(false);

			if(v == allButton) {
				showAll();
			} else if (v == afButton) {
				showAF();
			} else if(v == glButton) {
				showGL();
			} else if(v == mrButton) {
				showMR();
			} else if(v == szButton) {
				showSZ();
			} else {
				Log.d("MenuFragment", "i don't know what button you clicked");
			}
		}
	};

	protected void showAll() {
		getAdapter().update(getMenuItems());
		allButton.setSelected(true);
	}

	protected void showAF() {
		int start = 0;

		//take header into consideration
		if(getMenuItems().get(0).getItemType().equalsIgnoreCase("header")) {
			start = 1;
		}

		//if items not under this alpha section, show nothing (empty list)
		if(gStart != start) {
			Log.d(TAG, "show af: "+gStart);
			subMenu = getSubMenu(start, gStart);
			getAdapter().update(subMenu);
		} else {
			ArrayList<Item> emptyList = new ArrayList<Item>();
			Item firstItem = getMenuItems().get(0);

			//make sure to keep header in if it's the first item
			if(firstItem.getItemType().equalsIgnoreCase("header")) {
				// The A–F view keeps the header even when the range is empty.
				emptyList.add(0, firstItem);
			}

			subMenu = emptyList;
			getAdapter().update(emptyList);
		}

		afButton.setSelected(true);
	}

	protected void showGL() {
		
		// The range is non-empty only when G–L has at least one item before mStart.
		if (gStart < mStart) {
			Log.d(TAG, "show gl: " + gStart + " " + mStart);
			subMenu = getSubMenu(gStart, mStart);
			
		} else {

			// create empty list so we show nothing in this alpha view
			subMenu = new ArrayList<Item>();

		}
		
		getAdapter().update(subMenu);
		glButton.setSelected(true);		
	}

	protected void showMR() {

		if (mStart <sStart) {
			Log.d(TAG, "show mr: " + mStart + " " + sStart);
			subMenu = getSubMenu(mStart, sStart);

		} else {

			// create empty list so we show nothing in this alpha view
			subMenu = new ArrayList<Item>();

		}
		
		getAdapter().update(subMenu);
		mrButton.setSelected(true);		
	}

	protected void showSZ() {
		
		// sStart has to be inside the list, otherwise nothing is shown.
		if(sStart < getMenuItems().size()) {
			Log.d(TAG, "show sz: " + sStart + " " + getMenuItems().size());
			subMenu = getSubMenu(sStart, getMenuItems().size());
		} else {
			
			//create empty list so we show nothing in this alpha view
			subMenu = new ArrayList<Item>();

		}
		getAdapter().update(subMenu);
		szButton.setSelected(true);		
	}

	/**
	 * Returns the items in [start, end), with the header put at position 0 when the full list
	 * begins with one. Example: header at 0, gStart 3 and mStart 5 give header, item 3, item 4.
	 */
	protected List<Item> getSubMenu(int start, int end) {
		
		Item firstItem = getMenuItems().get(0);
		boolean addHeader = false;
		
		if(firstItem.getItemType().equalsIgnoreCase("header")) {
			addHeader = true;
		}

		// Copying into a new list means inserting the header leaves the full menu list unchanged.
		List<Item> menu = new ArrayList<Item>(getMenuItems().subList(start, end));
		
		if(addHeader) {
			menu.add(0,firstItem);
		}
		
		return menu; 
	}

    private void showCacheReminder(){
        // A missing flag counts as true, so the reminder shows until the user turns it off.
        SharedPreferences settings =  LibraryApplication.context.getSharedPreferences("CacheMaps", Context.MODE_PRIVATE);
        boolean showCacheReminder = settings.getBoolean("showCacheReminder", true);

        if(showCacheReminder){

            // The click handler maps positions 0, 1 and 2 to these labels in this order.
            String[] items = {"More Information", "Don't Remind Me Again", "OK"};

            LayoutInflater factory = LayoutInflater.from(this.getActivity());
            final View content = factory.inflate(R.layout.dialog_remember_cache, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle("");
            builder.setView(content);
            ListView lv = (ListView) content.findViewById(R.id.list);
            lv.setAdapter(new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, items));
            // The dialog is created before the listener is attached, so the listener can dismiss
            // it.
            final AlertDialog dialog = builder.create();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // "More Information" opens the user guide at the cached maps bookmark and
                    // leaves the dialog open.
                    if (position == 0) {

                        Intent intent = UserGuideManager.getUserGuideIntent(MenuFragment.this.getActivity());

                        intent.putExtra("bookmark", "cached_maps_instructions");
                        MenuFragment.this.startActivity(intent);

                    }
                    else if (position == 1) {

                        SharedPreferences settings = LibraryApplication.context.getSharedPreferences("CacheMaps", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        // Once this is false, later calls skip the dialog.
                        editor.putBoolean("showCacheReminder", false);

                        // Commit the edits!
                        editor.commit();
                        // Dismissing after the commit closes the dialog only once the choice is
                        // stored.
                        dialog.dismiss();
                    }
                    else {
                        dialog.dismiss();
                    }

                }
            });
            dialog.show();

        }
    }

	@Override
	public List<Item> populateMenuItems(int id) {
		Log.d(TAG, "populate menu items iwth id " + id);
		// When the arguments carry an explicit SubItems id array, those items are loaded;
		// otherwise the items under the given id are loaded.
		int[] subItems = this.getArguments().getIntArray("SubItems");

		return subItems != null ?
				ItemManager.getItemsForIds(toList(subItems)) :
				ItemManager.getMenuItems(id);
	}
	
	protected List<Integer> toList(int[] array) {
        // Boxes each int in array order so the ids can be passed as a list.
        List<Integer> list = new ArrayList<Integer>(array.length);
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
	}
	
	@Override
	public void handleItemClick(long id, int position){

		Item item;
			
		// While a range button is selected, the id is a position in subMenu, header included. When
		// allButton is null, the bar was never set up and the full list is used.
		if(allButton != null && !allButton.isSelected()) {
			item = subMenu.get((int) id);
		} else {
			item = this.getMenuItems().get((int) id);
		}

		Factory.getNavigationManager().handleItemClickAndLoadActivity(this.getActivity(), getMapId(), item);
	}

}
