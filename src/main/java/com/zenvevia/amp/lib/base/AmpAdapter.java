package com.zenvevia.amp.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.billing.BillingManager;
import com.zenvevia.amp.lib.device.DeviceInfo;
import com.zenvevia.amp.lib.image.AnimateFirstDisplayListener;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.image.ImageParams;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.menu.HeaderFactory;
import com.zenvevia.amp.lib.menu.MenuFormatter;
import com.zenvevia.amp.lib.web.AmpWebViewClient;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * An or extension workhorse base class for all classes extending BaseAdapter.
 * A value of -124 in the settings means "not set".
 */
public abstract class AmpAdapter extends BaseAdapter {
	/** The Constant TAG. */
	private static final String TAG = "AmpAdapter";

	/** The Constant DEFAULT_SELECTED_COLOR_BKGD. */
	protected final static int DEFAULT_SELECTED_COLOR_BKG = Color.argb(255, 100, 100, 100);
	@Inject
	protected Provider<ImageLoader> providerForImageLoader;

	/** The animate first listener. */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/** The cell row height. */
	// Row size. Setting to -124 tells adapter to not set size on rows
	private int cellRowHeight = -124;

	/** The Constant CELL_PADDING. */
	private final static int CELL_PADDING = 6;

	/** The m inflater. */
	private LayoutInflater mInflater;

	/** The ctx. */
	private Context ctx;

	/** The root id. */
	private int rootId;

	/** The root item. */
	private Item rootItem;

	/** The menu settings. */
	private MenuFormatter.MenuSettings menuSettings;

	/** The application domain settings. */
	private MenuFormatter.MenuSettings appDomainSettings;

	@Inject
	protected AmpWebViewClient webClient;

	/** The header factory. */
	@Inject
	private HeaderFactory headerFactory;

	/** The billing manager. */
	@Inject
	BillingManager billingManager;

	/** The options. */
	private DisplayImageOptions options;

	/** The params. */
	private ImageParams params;

	/** The Constant DO_NOT_USE_SPACER_SETTING. */
	public static final String DO_NOT_USE_SPACER_SETTING = "donotusespacer";

	/**
	 * Instantiates a new amp adapter.
	 * 
	 * @param ctx
	 *            the ctx
	 */
	public AmpAdapter(Activity ctx) {
		// The inflater comes from the application context, while ctx is kept separately and passed
		// to the header factory in setupHeader.
		mInflater = LayoutInflater.from(LibraryApplication.context);
		this.ctx = ctx;
	}

	/**
	 * Instantiates a new amp adapter.
	 * 
	 * @param ctx
	 *            the ctx
	 */
	public AmpAdapter(Context ctx) {
		mInflater = LayoutInflater.from(LibraryApplication.context);
		this.ctx = ctx;
	}

	/**
	 * intialize popup adapter with data.
	 * 
	 * @param rootItem
	 *            the root item
	 */
	public void init(Item rootItem) {
		// rootItem must not be null. The steps run in order: setupColors fills menuSettings and
		// appDomainSettings, which setupImageParams reads, and the data change is signalled last
		// so the redraw uses the new settings.
		this.rootId = rootItem.getId();
		this.rootItem = rootItem;
		setupColors();
		setupImageParams();
		notifyDataSetChanged();
	}

	public void setupImageParams() {
		// The menu's icon width is used if it is positive; otherwise the app-domain width is used.
		// The height of -1 is passed on unchanged.
		int width = menuSettings.getChildrenMenuIconWidth();
		if (width <= 0)
			width = appDomainSettings.getChildrenMenuIconWidth();
		setParams(width, -1, false);
	}

	/**
	 * Sets the params.
	 * 
	 * @param widthDPI
	 *            the width dpi
	 * @param heightDPI
	 *            the height dpi
	 * @param withinBounds
	 *            the within bounds
	 */
	public void setParams(int widthDPI, int heightDPI, boolean withinBounds) {
		params = new ImageParams(widthDPI, heightDPI, withinBounds);
		options = params.createNewOptions();
	}

	/**
	 * Gets the options.
	 * 
	 * @param width
	 *            the width
	 * @return the options
	 */
	protected DisplayImageOptions getOptions(int width) {

		// params must already be set by setParams or init. A width that differs from the cached
		// one builds new options on every call; only a matching width reuses the cached options.
		if (width != params.getWidth()) {
			ImageParams params = new ImageParams(width, -1, false);
			return params.createNewOptions();
		} else
			return options;

	}

	/**
	 * Load the image using the image loader.
	 * 
	 * @param position
	 *            the position
	 * @param imageURL
	 *            the image url
	 * @param maxWidth
	 *            the width of the image
	 * @param image
	 *            the image view
	 */
	public void loadIcon(int position, String imageURL, int maxWidth, ImageView image) {
		ImageLoader il = providerForImageLoader.get();
		il.displayImage(imageURL, image, getOptions(maxWidth), animateFirstListener);
	}

	/*
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		// With these defaults the adapter shows no rows until a subclass overrides getCount and
		// getView.
		return 0;

	}

	/*
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever rows are inserted or removed above.
		return (position);
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Setup the background colors of the row using the appropriate logic.
	 * 
	 * @param cellRow
	 *            the CellRow
	 * @param convertView
	 *            the convert view
	 * @return View The View
	 */
	protected View setBackground(Item cellRow, View convertView) {
		String cellTypeStr = getCellType(cellRow);
		return setupCellBackground(convertView, cellRow, cellTypeStr);
	}

	/**
	 * Sets the txt color with the approriate logic to pick the color and apply
	 * it to the text.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @param holder
	 *            the holder
	 */
	protected void setTextColor(Item cellRow, MenuViewHolder holder) {
		// setup text color
		int txtColor = getTextColor(cellRow);
		// Zero means no color was chosen, so the text keeps its current color. A color setting
		// whose value is 0 behaves the same as an unset one.
		if (txtColor != 0) {
			holder.text.setTextColor(txtColor);
		}
	}

	/**
	 * Sets the next arrow with the approriate logic to pick the arrow and apply
	 * it to the row.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @param nextarrow
	 *            the nextarrow
	 */
	protected void setDisclosureInd(Item cellRow, ImageView nextarrow) {
		if (nextarrow != null) {
			// Defaults to false, so without this app-domain setting the arrow image is cleared.
			boolean showDisclosureInd = LibraryApplication.getAppDomainSettingBoolean("ShowDisclosureIndicator", false);
			if (showDisclosureInd) {
				// without an indicator URL, the default arrow is returned to be shown here
				Drawable arrow = getDiscIndicator(cellRow, nextarrow);
				if (arrow != null) {
					nextarrow.setImageDrawable(arrow);
				}
			} else {
				nextarrow.setImageDrawable(null);
			}
		}
	}

	/**
	 * Setup icon.
	 * 
	 * @param iconURLString
	 *            the icon url string
	 * @param icon
	 *            the icon
	 * @param cellNow
	 *            the cell now
	 */
	protected void setupIcon(String iconURLString, ImageView icon, int cellNow) {
		// A null, blank, or spacer.gif URL counts as "no icon".
		if (iconURLString == null || iconURLString.trim().length() <= 0 || iconURLString.contains("spacer.gif")) {
			// check for setting that the domain wants no spacers (for rows with
			// no icons)
			if (LibraryApplication.getAppDomainSettingBoolean(DO_NOT_USE_SPACER_SETTING, false)) {
				// GONE removes the icon's space from the row. The else branch leaves it VISIBLE
				// with no drawable, so the empty slot keeps its space.
				icon.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.VISIBLE);
				icon.setImageDrawable(null);
			}
		} else {
			icon.setVisibility(View.VISIBLE);
			// This is the layout width in pixels as currently set on the view, for example by
			// adjustIconDimensions.
			int width = icon.getLayoutParams().width;
			loadIcon(cellNow, iconURLString, width, icon);
		}
	}

	/**
	 * Clear out the images of a row setup for empty rows.
	 * 
	 * @param icon
	 *            the icon
	 * @param nextArrow
	 *            the next arrow
	 */
	protected void setupNoItemsRow(ImageView icon, ImageView nextArrow) {
		icon.setImageDrawable(null);
		nextArrow.setImageDrawable(null);
	}

	/**
	 * For in app product ids that haven't been purchased, change text color
	 * to grey.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @param text
	 *            the text
	 */
	protected void setupInAppProductRow(Item cellRow, TextView text) {
		// Rows without an AndroidProductId keep their color. For unpurchased products the grey is
		// drawn at alpha 200.
		String androidId = cellRow.getItemExtraProperty("AndroidProductId");
		if (androidId != null && !billingManager.isPurchased(androidId)) {
			text.setTextColor(Color.argb(200, 136, 136, 136));
		}
	}

	/**
	 * Sets up the row icon and next arrow. Rows of type "NoItems" get both
	 * images cleared.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @param icon
	 *            the icon
	 * @param nextarrow
	 *            the nextarrow
	 * @param cellNow
	 *            the cell now
	 */
	protected void setupRowImages(Item cellRow, ImageView icon, ImageView nextarrow, int cellNow) {
		// The comparison ignores case, and getItemType must not be null.
		if (cellRow.getItemType().equalsIgnoreCase("NoItems")) {
			icon.setImageDrawable(null);
			nextarrow.setImageDrawable(null);
		} else {
			String iconURLString = cellRow.getImageUrl();

			// get icon
			setupIcon(iconURLString,icon, cellNow);
			// get disclosure arrow
			setDisclosureInd(cellRow, nextarrow);
		}
	}

	/**
	 * Loads the disclosure indicator of the row into the image view, or
	 * returns the default next arrow drawable if no indicator url is set.
	 * 
	 * @param row
	 *            the row
	 * @param image
	 *            the image
	 * @return the drawable
	 */
	protected Drawable getDiscIndicator(Item row, ImageView image) {
		Drawable nextarrowDrawable = null;
		int rowDiscIndicatorImgWidth = getDiscIndicatorWidth(row, image);
		String discInd = row.getDisclosureUrl();
		// The URL is resolved row first, then menu, then app domain. A blank value at the row or
		// menu level counts as unset.
		if (discInd == null || discInd.trim().length() == 0) {
			discInd = menuSettings.getChildrenDiscInd();
		}
		if (discInd == null || discInd.trim().length() == 0) {
			discInd = appDomainSettings.getChildrenDiscInd();
		}
		if (discInd != null) {
			ImageLoader il = providerForImageLoader.get();
			// The width setting is in dp and is converted to pixels before the display options are
			// chosen.
			il.displayImage(discInd, image,
					getOptions((int) convertDpToPixel(rowDiscIndicatorImgWidth)), animateFirstListener);
		} else {
			// This drawable is returned to the caller, which applies it to the image.
			nextarrowDrawable = LibraryApplication.context.getResources().getDrawable(
					AppDomain.getResID(LibraryApplication.context, "com_nextarrow", "drawable"));
		}
		return nextarrowDrawable;
	}

	/*
	 * Gets the width of the disclosure indicator.
	 */
	private int getDiscIndicatorWidth(Item cellRow, ImageView nextarrow) {
		int rowDiscIndicatorImgWidth = 0;
		// -124 means unset. The width is taken from the menu, then the app domain, then the arrow
		// view's layout width. It stays 0 when both settings are unset and nextarrow is null.
		if (menuSettings.getChildrenDiscWidth() != -124) {
			rowDiscIndicatorImgWidth = menuSettings.getChildrenDiscWidth();
		} else if (appDomainSettings.getChildrenDiscWidth() != -124) {
			rowDiscIndicatorImgWidth = appDomainSettings.getChildrenDiscWidth();
		} else if (nextarrow != null) {
			if (menuSettings.getChildrenDiscWidth() != -124) {
				rowDiscIndicatorImgWidth = menuSettings.getChildrenDiscWidth();
			} else if (appDomainSettings.getChildrenDiscWidth() != -124) {
				rowDiscIndicatorImgWidth = appDomainSettings.getChildrenDiscWidth();
			} else {
				// Reached only when both settings are -124.
				rowDiscIndicatorImgWidth = nextarrow.getLayoutParams().width;
			}
		}
		return rowDiscIndicatorImgWidth;
	}

	/**
	 * Converts DP to pixels.
	 * 
	 * @param dp
	 *            the dp
	 * @return the float
	 */
	public float convertDpToPixel(float dp) {
		Resources resources = LibraryApplication.context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Android treats 160 dpi as the baseline. For example, at 320 dpi the factor is 2.0, so 24
		// dp gives 48 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * sets up the row height based on settings logic.
	 * 
	 * @param view
	 *            the view
	 * @param cellRow
	 *            the cell row
	 * @param holder
	 *            the holder
	 * @return the view
	 */
	protected View setupRowHeight(View view, Item cellRow, RowHolder holder) {
		int cellRowHeight = getRowHeight(cellRow);
		if (cellRowHeight != -124) {
			// The result is rounded to the nearest pixel. For example, 45 dp at density 1.5 gives
			// 67.5 + 0.5, truncated to 68. The field keeps the last value, so a row with no height
			// setting reuses the previous row's height here.
			this.cellRowHeight = (int) (cellRowHeight * LibraryApplication.context.getResources().getDisplayMetrics().density + 0.5f);
			view.setMinimumHeight(this.cellRowHeight);
		}
		// setup icon width here so there is no black flashing
		ImageView icon = holder.getIcon();
		// Receives -124 if no row so far has had a height setting.
		adjustIconDimensions(icon, this.cellRowHeight);
		return view;
	}

	/**
	 * Gets the cell row height determined by settings logic.
	 * 
	 * @return the cell row height
	 */
	protected int getCellRowHeight() {
		return this.cellRowHeight;
	}

	/**
	 * Sets the cell row height.
	 * 
	 * @param cellRowHeight
	 *            the new cell row height
	 */
	protected void setCellRowHeight(int cellRowHeight) {
		this.cellRowHeight = cellRowHeight;
	}

	/**
	 * Adjusts the icon width/height according to settings.
	 * 
	 * @param icon
	 *            the icon
	 * @param cellRowHeight
	 *            the cell row height
	 */
	protected void adjustIconDimensions(ImageView icon, int cellRowHeight) {
		// set width here so there is no black flashing when it was started
		// earlier
		if (icon != null) {

			// set defaults
			int globalIconWidth = -124;
			// This may still be -124 (unset), which later steps check for.
			float rowHeightPx = cellRowHeight;
			float scale = LibraryApplication.context.getResources().getDisplayMetrics().density;
			// getDimension already returns pixels scaled for the device, so it is not multiplied
			// by scale again. A value of 0 means the resource sets no width.
			float iconWidth = LibraryApplication.context.getResources().getDimension(R.dimen.menu_icon_width);
			// override with setting if present
			globalIconWidth = appDomainSettings.getChildrenMenuIconWidth();
			ViewGroup.LayoutParams params = icon.getLayoutParams();
			if (params == null) {
				// create params if nothing specified
				params = new ViewGroup.LayoutParams((int) iconWidth, cellRowHeight);
				icon.setLayoutParams(params);
			}
			// The resource width wins over the app-domain setting. The height is changed only in
			// the next branch.
			if (iconWidth != 0) {
				// if width specified in resources use that
				params.width = (int) iconWidth;
			} else if (globalIconWidth != -124) {
				// if width specified anywhere else
				params.width = (int) ((globalIconWidth * scale) + 0.5f);
				if (rowHeightPx != -124) {
					params.height = (int) rowHeightPx;
				}
			} else {
				// fall back to using the row height
				if (rowHeightPx > 0) {
					// For example, at density 2 with a 96 px row the padding is 12 px, giving an
					// 84 px wide icon.
					int paddingInPixel = (int) ((CELL_PADDING * scale) + 0.5f);
					params.width = (int) (rowHeightPx - paddingInPixel);
				}
			}
		}
	}

	/**
	 * Gets the color of the row text by selecting the appropriate color setting
	 * using the the row text color logic.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @return the text color, 0 will mean not set
	 */
	public int getTextColor(Item cellRow) {
		// The color is resolved row first, then menu, then app domain, with -124 meaning unset at
		// each level. It returns 0 when none is set.
		int txtColor = 0;
		if (cellRow != null && cellRow.getCellTxtColor() != -124) {
			txtColor = cellRow.getCellTxtColor();
		} else if (menuSettings != null && menuSettings.getChildrenTextColor() != -124) {
			txtColor = menuSettings.getChildrenTextColor();
		} else if (appDomainSettings != null && appDomainSettings.getChildrenTextColor() != -124) {
			txtColor = appDomainSettings.getChildrenTextColor();
		}
		return txtColor;
	}

	/**
	 * Gets the color of the row background by selecting the appropriate color
	 * setting using the the row background color logic. Zero means "unset"
	 * 
	 * @param cellRow
	 *            the cell row
	 * @return the bkgd color, 0 will mean not set
	 */
	protected int getBkgColor(Item cellRow) {
		int bkgdColor = 0;
		if (cellRow != null && cellRow.getCellBkgColor() != -124) {
			bkgdColor = cellRow.getCellBkgColor();// if color setting on row use
													// that
		} else if (menuSettings != null && menuSettings.getChildrenBkgColor() != -124) {
			bkgdColor = menuSettings.getChildrenBkgColor();// if color setting
															// on menu use that
		} else if (appDomainSettings != null && appDomainSettings.getChildrenBkgColor() != -124) {
			bkgdColor = appDomainSettings.getChildrenBkgColor();// if color
																// setting of
																// screen use
																// that
		}
		return bkgdColor;
	}

	/**
	 * Gets the color of the selected row background by selecting the
	 * appropriate color setting.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @return the selected bkgd color
	 */
	protected int getSelectedBkgColor(Item cellRow) {
		// Falls back to opaque grey (100,100,100) when no level sets a selected color.
		int selectedColor = DEFAULT_SELECTED_COLOR_BKG;
		if (cellRow != null && cellRow.getSelectedCellBkgColor() != -124) {
			selectedColor = cellRow.getSelectedCellBkgColor();
		} else if (menuSettings != null && menuSettings.getChildrenSelectedBkgColor() != -124) {
			selectedColor = menuSettings.getChildrenSelectedBkgColor();
		} else if (appDomainSettings != null && appDomainSettings.getChildrenSelectedBkgColor() != -124) {
			selectedColor = appDomainSettings.getChildrenSelectedBkgColor();
		}
		return selectedColor;
	}

	/**
	 * Gets the height of the row using the the row height logic.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @return the row height
	 */
	private int getRowHeight(Item cellRow) {
		int heightSetting = -124;
		// For heights, both -124 and 0 count as unset, and -124 is returned when no level has a
		// value.
		if (cellRow != null && cellRow.getCellHeight() != -124 && cellRow.getCellHeight() != 0) {
			heightSetting = cellRow.getCellHeight();
		} else if (menuSettings != null && menuSettings.getChildrenRowHeight() != -124
				& menuSettings.getChildrenRowHeight() != 0) {
			heightSetting = menuSettings.getChildrenRowHeight();
		} else if (appDomainSettings != null && appDomainSettings.getChildrenRowHeight() != -124
				&& appDomainSettings.getChildrenRowHeight() != 0) {
			heightSetting = appDomainSettings.getChildrenRowHeight();
		}
		return heightSetting;
	}

	/**
	 * Setup colors using the MenuFormatter.
	 */
	public void setupColors() {
		// A new MenuFormatter is built from rootItem on every call, so the settings follow the
		// current root.
		MenuFormatter formatter = new MenuFormatter(rootItem);
		menuSettings = formatter.getMenuSettings();
		appDomainSettings = formatter.getGlobalSettings();
	}

	/**
	 * Gets the cell type string using settings logic to choose background type.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @return the cell type
	 */
	private String getCellType(Item cellRow) {
		// Fills in the settings when colors have not yet been set up, for example when init has
		// not been called.
		if (appDomainSettings == null) {
			setupColors();
		}

		String cellTypeStr = null;

		// set cell type
		if (cellRow != null && cellRow.getCellType() != null && cellRow.getCellType() != null
				&& (cellRow.getCellType().equals("itembar") || cellRow.getCellType().equals("color"))) {
			// if row specifies itembar use that
			cellTypeStr = cellRow.getCellType();
		} else if (menuSettings != null && menuSettings.getCellType() != null
				&& (menuSettings.getCellType().equals("itembar") || menuSettings.getCellType().equals("color"))) {
			// if wasn't set on cell but was set on menu use that
			cellTypeStr = menuSettings.getCellType();
		} else if (appDomainSettings != null && appDomainSettings.getCellType() != null) {
			// if wasn't set on the folder or the item, then try to use the appdomainsetting
			cellTypeStr = appDomainSettings.getCellType();
		}
		return cellTypeStr;
	}

	/**
	 * Setup the cell background using the cell type string.
	 * 
	 * @param view
	 *            the view
	 * @param cellRow
	 *            the cell row
	 * @param cellTypeStr
	 *            the cell type str
	 * @return the view
	 */
	@SuppressWarnings("deprecation")
	private View setupCellBackground(View view, Item cellRow, String cellTypeStr) {

		int screenWidth = DeviceInfo.getScreenWidth();
		// In multi-domain builds the itembar_default drawable, when found, replaces all cell-type
		// logic for every row.
		if (LibraryApplication.context.getResources().getBoolean(R.bool.has_multiple_domains)) {
			Drawable itemBar = LibraryApplication.context.getResources().getDrawable(
					AppDomain.getResID(LibraryApplication.context, "itembar_default", "drawable"));
			if (itemBar != null) {
				view.setBackgroundDrawable(itemBar);
				return view;
			}
		}
		// A null or "none" type leaves the background untouched, so a recycled view keeps whatever
		// background it had before.
		if (cellTypeStr != null && !cellTypeStr.equals("none")) {
			if (cellTypeStr.equals("itembar")) {// check for background image
				Drawable drawable = getBackgroundDrawable(cellRow, screenWidth);
				Drawable selectedDrawable = getSelectedBackgroundDrawable(cellRow, screenWidth);

				// With no normal-state image the background is left unchanged, even if a selected
				// image exists.
				if (drawable != null) {
					StateListDrawable drawableBackground = new StateListDrawable();
					if (selectedDrawable != null) {
						// StateListDrawable uses the first state that matches. Pressed rows are
						// also enabled, so the pressed state must be added before the enabled one.
						drawableBackground.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
					}
					drawableBackground.addState(new int[] { android.R.attr.state_enabled }, drawable);

					view.setBackgroundDrawable(drawableBackground);
				}

			} else if (cellRow != null && cellTypeStr.equals("color")) {
				// use colors for the normal and pressed states
				StateListDrawable drawableBackground = new StateListDrawable();
				// The pressed color is added first for the same first-match reason.
				drawableBackground.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(
						getSelectedBkgColor(cellRow)));
				drawableBackground
						.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(getBkgColor(cellRow)));

				view.setBackgroundDrawable(drawableBackground);

			}
		}
		return view;
	}

	/**
	 * Gets the background drawable.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @param screenSize
	 *            the screen size
	 * @return the background drawable
	 */
	private Drawable getBackgroundDrawable(Item cellRow, int screenSize) {
		String imgPath = null;
		String imgName = null;
		Drawable drawable = null;
		if (cellRow != null && cellRow.getCellBkgImagePath() != null) {
			imgPath = cellRow.getCellBkgImagePath();
			// The name is the text after the last '/'. For example, "img/bar.png" gives "bar.png",
			// and a path with no slash gives the whole path.
			imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
		} else if (menuSettings.getChildrenBkgImagePath() != null) {
			imgPath = menuSettings.getChildrenBkgImagePath();
			imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
		} else if (appDomainSettings.getChildrenBkgImagePath() != null) {
			imgPath = appDomainSettings.getChildrenBkgImagePath();
			imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
		}
		if (imgPath != null && imgName != null) {
			drawable = ImageFinder.getDrawable(imgName, imgPath, screenSize);
		}
		return drawable;
	}

	/**
	 * Gets the selected background drawable.
	 * 
	 * @param cellRow
	 *            the cell row
	 * @param screenSize
	 *            the screen size
	 * @return the selected background drawable
	 */
	private Drawable getSelectedBackgroundDrawable(Item cellRow, int screenSize) {
		String imgPath = null;
		String imgName = null;
		Drawable drawable = null;
		if (cellRow != null && cellRow.getSelectedCellBkgImagePath() != null) {
			imgPath = cellRow.getSelectedCellBkgImagePath();
			imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
		} else if (menuSettings.getChildrenSelectedBkgImagePath() != null) {
			imgPath = menuSettings.getChildrenSelectedBkgImagePath();
			imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
		} else if (appDomainSettings.getChildrenSelectedBkgImagePath() != null) {
			imgPath = appDomainSettings.getChildrenSelectedBkgImagePath();
			imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
		}
		if (imgPath != null && imgName != null) {
			drawable = ImageFinder.getDrawable(imgName, imgPath, screenSize);
		}
		return drawable;
	}

	/**
	 * set up the html header for the page.
	 * 
	 * @param view
	 *            the view
	 * @param headerRow
	 *            the header row
	 * @return the view
	 */
	@SuppressWarnings("deprecation")
	protected View setupHeader(View view, Item headerRow) {
		// Lists mix row kinds, so a recycled view is reused only when it already holds a header
		// holder; otherwise a new one is inflated.
		if (view == null || !(view.getTag() instanceof HeaderViewHolder)) {
			view = mInflater.inflate(R.layout.cell_header, null);
			HeaderViewHolder headerHolder = new HeaderViewHolder();
			headerHolder.webview = (WebView) view.findViewById(R.id.webview);
			view.setTag(headerHolder);
		}
		HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
		// The factory's returned WebView replaces the one stored in the holder.
		holder.webview = headerFactory.setupHtmlHeader(ctx, holder.webview, headerRow);
		return view;
	}

	/**
	 * Setup image header.
	 * 
	 * @param view
	 *            the view
	 * @param headerRow
	 *            the header row
	 * @param parent
	 *            the parent
	 * @return the view
	 */
	@SuppressWarnings("deprecation")
	protected View setupImageHeader(View view, Item headerRow, ViewGroup parent) {

		if (view == null || !(view.getTag() instanceof ImageHeaderViewHolder)) {
			// Passing the parent with false gives layout params from the list without attaching
			// the view; the list attaches the returned view itself.
			view = mInflater.inflate(R.layout.cell_image_header, parent, false);
			ImageHeaderViewHolder headerHolder = new ImageHeaderViewHolder();
			headerHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
			view.setTag(headerHolder);
		}

		ImageHeaderViewHolder holder = (ImageHeaderViewHolder) view.getTag();
		holder.imageView = headerFactory.setupImageHeader(holder.imageView, headerRow);
		return view;
	}

	/**
	 * Gets the mInflater.
	 * 
	 * @return the mInflater
	 */
	public LayoutInflater getInflater() {
		return mInflater;
	}

	/**
	 * Sets the mInflater.
	 * 
	 * @param inflater
	 *            the new mInflater
	 */
	public void setInflater(LayoutInflater inflater) {
		this.mInflater = inflater;
	}

	/**
	 * Gets the ctx.
	 * 
	 * @return the ctx
	 */
	public Context getContext() {
		return ctx;
	}

	/**
	 * Gets the root id.
	 * 
	 * @return the root id
	 */
	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootIdentifier) {
		rootId = rootIdentifier;
	}

	/**
	 * Gets the root item.
	 * 
	 * @return the root item
	 */
	public Item getRootItem() {
		return rootItem;
	}

	/**
	 * The Class MenuViewHolder.
	 */
	public static class MenuViewHolder implements RowHolder {

		/** The icon. */
		public ImageView icon;

		/** The nextarrow. */
		public ImageView nextarrow;

		/** The text. */
		public TextView text;

		/** The link. */
		public TextView link;

		/** The favorite. */
		public ToggleButton favorite;

		/* (non-Javadoc)
		 * @see com.zenvevia.amp.lib.base.AmpAdapter.RowHolder#getIcon()
		 */
		@Override
		public ImageView getIcon() {
			return this.icon;
		}
	}

	/**
	 * The Class HeaderViewHolder.
	 */
	public static class HeaderViewHolder {

		/** The webview. */
		public WebView webview;
	}

	/**
	 * The Class ImageHeaderViewHolder.
	 */
	public static class ImageHeaderViewHolder {

		/** The imageview. */
		public ImageView imageView;
	}

	/**
	 * The Interface RowHolder.
	 */
	public interface RowHolder {
		/**
		 * Gets the icon.
		 * 
		 * @return the icon
		 */
		public ImageView getIcon();
	}
}
