/*
 * List adapter for menu rows built from a list of Items, in one of four modes set by init: plain
 * items, surveys, bookmarks with a delete button, or favorites with a toggle. Rows whose item type
 * is "Header" (any case) become image or HTML headers depending on the "headertype" property. All
 * other rows reuse a MenuViewHolder kept in the view's tag. Row text size can follow a small,
 * medium or large choice saved in shared preferences, and a BookmarkDelegate receives clicks on a
 * bookmark row's delete button.
 */
package com.zenvevia.amp.lib.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.web.Bookmark;
import com.google.inject.Inject;

import java.util.List;

public class MenuAdapter extends AmpAdapter {

	public static final String TAG = "MenuAdapter";

	/**
	 * Assigned by reference in init and update; a null list gives a count of 0.
	 */
	protected List<Item> items;

	public enum MenuType {
		ITEM, SURVEY, BOOKMARK, FAVORITE;
	}

	public interface BookmarkDelegate {
		// position = the position of the item in the list.
		public void toggleBookmark(int position);
	}

	private int layoutId;
	private MenuType menuType;
	private BookmarkDelegate bookmarkDelegate;

	@Inject
	public MenuAdapter(Context context) {
		super(context);
	}

	/**
	 * Same as the four-argument init, but also stores the delegate that receives bookmark delete
	 * clicks, set after the shared init.
	 */
	public void init(Activity activity, Item item, List<Item> items2, MenuType menuType, BookmarkDelegate bookmarkDelegate) {

		init(activity, item, items2, menuType, R.layout.cell_menu);
		this.bookmarkDelegate = bookmarkDelegate;

	}

	public void init(Activity activity, Item item, List<Item> items2, MenuType menuType) {

		init(activity, item, items2, menuType, R.layout.cell_menu);

	}

	public void init(Activity activity, Item item, List<Item> items2, MenuType menuType, int layoutId) {

		super.init(item);
		this.setLayoutId(layoutId);
		this.items = items2;
		this.setMenuType(menuType);
	}

	public void update(List<Item> items2) {
		this.items = items2;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public int getViewTypeCount() {

		// Matches getItemViewType: type 0 for header rows and 1 for all others, so header views
		// and normal row views are recycled separately.
		return 2;

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the Item, so callers need the list to
		// get the Item.
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		int type = 1;
		// Positions outside the list fall back to type 1 instead of throwing.
		if (position >= 0 && position < items.size()) {
			Item item = items.get(position);

			if (item.getItemType().equalsIgnoreCase("Header")) {
				type = 0;
			}

		}

		return type;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//remove an element from the List
	public void remove(int position) {
		// Does not notify the list view; notifyDataSetChanged must be called after removing.
		items.remove(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Item item = items.get(position);

		if (item.getItemType().equalsIgnoreCase("Header")) {

			String headerType = item.getItemExtraProps().get(HeaderFactory.HEADER_TYPE_SETTING);
			if (headerType != null && headerType.equalsIgnoreCase(HeaderFactory.HEADER_TYPE_IMAGE)) {
				convertView = setupImageHeader(convertView, item, parent);
			} else {
				convertView = setupHeader(convertView, item);
			}

		} else {
			MenuViewHolder menuHolder;

			// if we dont have a convert we need to create one
			if (convertView == null) {

				LayoutInflater inflater = getInflater();
				convertView = inflater.inflate(getLayoutId(), null);

				menuHolder = new MenuViewHolder();
				menuHolder.text = (TextView) convertView.findViewById(R.id.name);
				menuHolder.icon = (ImageView) convertView.findViewById(R.id.image);
				menuHolder.nextarrow = (ImageView) convertView.findViewById(R.id.nextarrow);

				// The link view and resized menubar exist only in BOOKMARK mode, and the favorite
				// toggle only in FAVORITE mode; in other modes those holder fields stay null.
				if (getMenuType() == MenuType.BOOKMARK) {
					menuHolder.link = (TextView) convertView.findViewById(R.id.link);

					LinearLayout menubar = (LinearLayout) convertView.findViewById(R.id.menubar);
					// Gives the menubar a fixed width of 220 px plus weight 1, so it also takes a
					// share of any spare width in the row.
					menubar.setLayoutParams(new LinearLayout.LayoutParams(220, LinearLayout.LayoutParams.MATCH_PARENT, 1));

				} else if (getMenuType() == MenuType.FAVORITE) {
					menuHolder.favorite = (ToggleButton) convertView.findViewById(R.id.favorite);
				}
				convertView.setTag(menuHolder);
			} else {
				// need the holder
				menuHolder = (MenuViewHolder) convertView.getTag();
			}

			// set up the row height, text color, content and background
			convertView = setupRowHeight(convertView, item, menuHolder);

			setTextColor(item, menuHolder);
			setupRow(item, menuHolder, position);
			convertView = setBackground(item, convertView);
		}

		return convertView;
	}

	protected void setupRow(final Item item, final MenuViewHolder menuHolder, final int position) {
		menuHolder.text.setText(item.getName());

		// Text size is only adjusted when a MenuSizeLarge setting exists; otherwise the layout's
		// own size stays.
		if (LibraryApplication.getAppDomainSettingInt("MenuSizeLarge", -1) != -1) {
			Log.d(TAG, "have menuSize setting");
			handleTextSize(menuHolder.text);
		}

		setupInAppProductRow(item, menuHolder.text);

		// SURVEY rows get only their text; ITEM and FAVORITE rows get icon and arrow images;
		// BOOKMARK rows show the URL and turn the arrow into a delete button.
		if (getMenuType() == MenuType.ITEM || getMenuType() == MenuType.FAVORITE) {
			setupRowImages(item, menuHolder.icon, menuHolder.nextarrow, position);
		} else if (getMenuType() == MenuType.BOOKMARK) {

			menuHolder.icon.setImageDrawable(null);
			menuHolder.nextarrow.setImageResource(R.drawable.delete_btn);
			menuHolder.icon.setVisibility(View.GONE);
			menuHolder.link.setVisibility(View.VISIBLE);
			// In BOOKMARK mode every item must be a Bookmark, or this cast throws
			// ClassCastException.
			menuHolder.link.setText(((Bookmark) item).getUrl());

			menuHolder.nextarrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bookmarkDelegate != null) {
						// Passes the position captured when the row was last bound, so a recycled
						// row reports its current position.
						bookmarkDelegate.toggleBookmark(position);
					}
				}
			});

		}

		if (getMenuType() == MenuType.FAVORITE) {

			// Blank labels keep the toggle from showing any on or off words.
			menuHolder.favorite.setText("   ");
			menuHolder.favorite.setTextOn("   ");
			menuHolder.favorite.setTextOff("   ");
			menuHolder.favorite.setVisibility(View.VISIBLE);

		}

	}

	private void handleTextSize(TextView textView) {

		// A missing choice defaults to "medium", and an unknown choice leaves the size at -1, so
		// the text is unchanged.
		SharedPreferences settings = getContext().getSharedPreferences("ttt_prefs", Context.MODE_PRIVATE);
		String selectedText = settings.getString("savedTextOption", "medium");
		int textSize = -1;

		Log.d(TAG, "checking desired text size. selectedText is " + selectedText);
		if (selectedText.equals("small")) {
			textSize = LibraryApplication.getAppDomainSettingInt("MenuSizeSmall", -1);
		} else if (selectedText.equals("medium")) {
			textSize = LibraryApplication.getAppDomainSettingInt("MenuSizeMedium", -1);
		} else if (selectedText.equals("large")) {
			textSize = LibraryApplication.getAppDomainSettingInt("MenuSizeLarge", -1);
		}
		Log.d(TAG, "setting desired text size:" + textSize);

		if (textSize != -1) {
			// TextView.setTextSize(float) takes the value in scaled pixels (sp).
			textView.setTextSize(textSize);
		}
	}

	//Get and Set for "layoutId"

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	//Get and Set for "menuType"

	public MenuType getMenuType() {
		return menuType;
	}

	public void setMenuType(MenuType menuType) {
		this.menuType = menuType;
	}

}
