/*
 * Turns an rss feed into a scrollable menu and opens a detail screen for a tapped article.
 * populateMenuItems reads the fragment's "Content" argument, fetches the articles through
 * RssReader and builds one Item per article, keeping the Article list beside it. setListAdapter
 * then may put the header item in front and hands both lists, with image and color settings, to
 * the nested RssMenuAdapter. A header that is not static sits at index 0 of the menu items but has
 * no article, so the adapter and handleItemClick both shift positions by one whenever the two
 * lists differ in length.
 */
package com.zenvevia.amp.lib.rss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.menu.AbstractMenuFragment;
import com.zenvevia.amp.lib.menu.MenuAdapter;
import com.google.inject.Inject;
import com.tmm.android.rssreader.reader.RssReader;
import com.tmm.android.rssreader.util.Article;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;

/**
 * Fragment for showing the user the rss feed
 */
public class LocalRssMenuFragment extends AbstractMenuFragment
{
    private final String TAG = "LocalRssMenuFragment";
    private static final String DISPLAY_IMAGE = "DisplayRssImage";
    private static final String DEFAULT_IMAGE = "RssStandardImagePage";
    private static final String LAYOUT = "RssLayout";
    private static final String TITLE_COLOR = "RssTitleColor";
    private static final String DESCRIPTION_COLOR = "RssDescriptionColor";
    /**
     * Fallback color string, parsed by ColorService, used only when neither the fragment arguments
     * nor the app domain setting give a title color.
     */
    private static final String DEFAULT_TITLE_COLOR =  "51,51,51,1";
    private static final String DEFAULT_DESCRIPTION_COLOR = "215,215,215,1";
    /**
     * The parsed colors are kept here by setListAdapter so that handleItemClick can pass the same
     * colors to the detail activity; they stay 0 until setListAdapter runs.
     */
    private int titleColor;
    private int descriptionColor;

    @Inject
    private RssMenuAdapter adapter;
    /**
     * Filled at the end of populateMenuItems and read by setupHeader, so populating must happen
     * before the adapter is set.
     */
    private Item headerItem;
    /**
     * Articles in feed order, index-aligned with the non-header menu items; the adapter and the
     * click handler read dates, links and descriptions from here rather than from the Items.
     */
    private List<Article> rssItems;

    /**
     * Populate the list of items
     */
    @Override
    public List<Item> populateMenuItems(int menuId)
    {
    	// A fresh list on every call, so repopulating does not append a second copy of the feed.
    	setMenuItems(new ArrayList<Item>());

    	Bundle args = getArguments();
		String content = args.getString("Content");
		rssItems = new ArrayList<Article>();

        rssItems = RssReader.getLatestRssFeed(content);

        for(Article job : rssItems) {
        	Item item  = new Item();
        	item.setName(job.getTitle());
        	// The description may hold HTML; Jsoup parses it and text() keeps only the visible
        	// text, so rows show plain words without tags.
        	item.setContent(Jsoup.parse(job.getDescription()).text());
        	String imagePath = job.getImageUrl();
        	if(imagePath != null) {
        		// The file name is everything after the last slash, e.g. "img/news/photo.jpg"
        		// gives "photo.jpg"; with no slash lastIndexOf returns -1 and the whole path is
        		// kept.
        		item.setImageFileName(imagePath.substring(imagePath.lastIndexOf("/") + 1));
        		item.setImageUrl(imagePath);
        	}

        	item.setItemType("RssPage");
        	getMenuItems().add(item);
        }

        // The header is fetched after the article items exist but is not added here; setupHeader
        // decides later whether it joins the list.
        headerItem = getHeaderItem();

        return getMenuItems();
    }

    /**
     * Setup the header item if there is one
     */
    private void setupHeader()
    {
        if(headerItem != null) {
    		LinearLayout headerLayout = (LinearLayout)getView().findViewById(R.id.linear_list_container);
    		// A static header is handled in the list container and stays out of the list;
    		// otherwise it becomes row 0, and the list is then one longer than rssItems.
    		boolean isStatic = checkAndHandleStaticHeader(headerItem, headerLayout);

            if(!isStatic) {
                getMenuItems().add(0, headerItem);
            }
        }
    }

    /**
     * Setup the adapter and set it up to the view
     */
    @Override
    public void setListAdapter()
    {
        // Must run before adapter.init, which compares list sizes to decide whether row 0 is a
        // header.
        setupHeader();
	    // Each setting is looked up in the fragment arguments first, with the app domain setting
	    // as fallback; images are shown when neither source gives DisplayRssImage.
	    final String defaultImage = SettingsManager.getStringSetting(getArguments(), DEFAULT_IMAGE, LibraryApplication.getAppDomainSetting(DEFAULT_IMAGE));
	    final boolean displayImage = SettingsManager.getBooleanSetting(getArguments(), DISPLAY_IMAGE, LibraryApplication.getAppDomainSettingBoolean(DISPLAY_IMAGE, true));
    	final String layout = SettingsManager.getStringSetting(getArguments(), LAYOUT);
        // Only the value "banner", in any letter case, selects the banner cell layout; a missing
        // setting gives the extended menu layout.
        boolean isBanner = (layout != null && layout.equalsIgnoreCase("banner"));

        final String titleColorString = SettingsManager.getStringSetting(getArguments(), TITLE_COLOR, LibraryApplication.getAppDomainSetting(TITLE_COLOR, DEFAULT_TITLE_COLOR));
	    this.titleColor = ColorService.getColorInt(titleColorString);
		
	    final String descriptionColorString = SettingsManager.getStringSetting(getArguments(), DESCRIPTION_COLOR, LibraryApplication.getAppDomainSetting(DESCRIPTION_COLOR, DEFAULT_DESCRIPTION_COLOR));
	    this.descriptionColor = ColorService.getColorInt(descriptionColorString);

	    final RssSettings rssSettings = new RssSettings(defaultImage, displayImage, titleColor, descriptionColor);
	    adapter.init(getActivity(), getRootItem(), getMenuItems(), rssItems, isBanner, rssSettings);
        
        setListAdapter(adapter);
    }
    
    @Override
    public void handleItemClick(long id, int position) {
    	int itemplacement = position;
    	// With a header row there is one more menu item than articles, so the tapped position
    	// moves back by one; with a header and five articles, tapping row 3 opens article 2.
    	if(getMenuItems().size() > rssItems.size())
    	{
    		itemplacement--;
    	}

    	final Article selectedItem = rssItems.get(itemplacement);
    	// The detail activity gets the article's raw description, not the tag-stripped row text,
    	// plus its link, the menu name from the arguments and the colors resolved in
    	// setListAdapter.
    	final Intent rss = new Intent(LibraryApplication.context, LocalRssActivity.class);
    	rss.putExtra("RssTitle", selectedItem.getTitle());
        rss.putExtra("Content", selectedItem.getDescription());
        rss.putExtra("Link", selectedItem.getUrl().toString());
        rss.putExtra("Name", this.getArguments().getString("Name"));
    	rss.putExtra("TitleColor", this.titleColor);
    	rss.putExtra("DescriptionColor", this.descriptionColor);
    	rss.putExtra("ImagePath", selectedItem.getImageUrl());
    	startActivity(rss);
    }
    
    /**
     * Custom adapter for rss items
     *
     */
    protected static class RssMenuAdapter extends MenuAdapter
    {
    	/**
    	 * Copied from the init arguments and RssSettings and read by getView and setupRow, so init
    	 * must run before the adapter is used.
    	 */
    	private boolean isBannerView = false;
    	private List<Article> rssItems;
    	private String defaultImage;
        private boolean displayImage;
        private int titleColor, descriptionColor;
        private boolean hasHeader;

        private class ExtendedMenuHolder extends MenuViewHolder
    	{
            TextView description, details;
        }

		@Inject
        public RssMenuAdapter(Context ctx)
        {
            super(ctx); 
        }

        /**
         * Initialize the adapter
         * @param activity
         * @param rootItem
         * @param menuItems
         * @param rssItems
         * @param isBannerView
         * @param rssSettings
         */
        public void init(Activity activity, Item rootItem, List<Item> menuItems, List<Article> rssItems, boolean isBannerView, RssSettings rssSettings)
        {
            final int layoutId = isBannerView ? R.layout.cell_rss_banner : R.layout.cell_extended_menu;
            super.init(activity, rootItem, menuItems, MenuType.ITEM, layoutId);
        	this.rssItems = rssItems;
        	this.isBannerView = isBannerView;

            // Any size difference is taken as a header row at position 0, matching what
            // setupHeader inserts.
            if(rssItems.size() != menuItems.size()) {
                this.hasHeader = true;
            } else {
                this.hasHeader = false;
            }

            this.defaultImage = rssSettings.defaultImage;
            this.displayImage = rssSettings.displayImage;
            this.titleColor = rssSettings.titleColor;
            this.descriptionColor = rssSettings.descriptionColor;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	final Item row = items.get(position);
            
            // Header rows use the base class helpers: an image header when the "headertype" extra
            // is "image" in any letter case, a text header otherwise.
            if(row.getItemType().equalsIgnoreCase("Header")) {
            	String headerType = row.getItemExtraProps().get("headertype");
            	if(headerType != null && headerType.equalsIgnoreCase("image")) {
                    convertView = setupImageHeader(convertView, row, parent);
            	} else {
                    convertView = setupHeader(convertView, row);
            	}
            } else {
            	ExtendedMenuHolder holder;
                // A new view caches its child views in an ExtendedMenuHolder stored as its tag,
                // and a recycled view reuses that holder. Either layout chosen in init must
                // therefore define the name, image, description and details ids.
                if(convertView == null) {
                    convertView = getInflater().inflate(getLayoutId(), null);
                    holder = new ExtendedMenuHolder();
                    holder.text = (TextView) convertView.findViewById(R.id.name);
                    holder.icon = (ImageView) convertView.findViewById(R.id.image);
                    holder.description  = (TextView) convertView.findViewById(R.id.description);
                    holder.details = (TextView) convertView.findViewById(R.id.details);
    		        convertView.setTag(holder);
                } else {
                	holder = (ExtendedMenuHolder) convertView.getTag();
                }
                
                convertView = setupRowHeight(convertView, row, holder);
                // Colors are set on every bind because a recycled view may come from any row.
                holder.text.setTextColor(titleColor);
                holder.description.setTextColor(descriptionColor);
                holder.details.setTextColor(descriptionColor);
                setupRow(row, holder, position);
                convertView = setBackground(row, convertView);
            }
            return convertView;
        }

        /**
         * Setup the row
         */
        @Override
        protected void setupRow(Item row, MenuViewHolder menuHolder, int position)
        {
        	// the header row has no matching rss article
        	int rssPosition = position;
        	if(hasHeader) {
        		rssPosition--;
        	}

        	final ExtendedMenuHolder holder = (ExtendedMenuHolder) menuHolder;
        	holder.text.setText(row.getName());
            handleRssIcon(row, holder.icon, position);
        	holder.description.setText(row.getContent());
			
        	// The article list has no header entry, so rssPosition, not position, picks the
        	// article whose publish date fills the details line.
        	final String pubdate = rssItems.get(rssPosition).getPubDate();
        	// Parsed with US day and month names in the form: day name, day, month name, year,
        	// 24-hour time, zone. The output uses the device locale with a 12-hour clock and an
        	// AM/PM marker.
        	final SimpleDateFormat inputDF  = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss zzz", Locale.US);
        	try {
        		Date inputDate = inputDF.parse(pubdate);
        		final SimpleDateFormat outputDF = new SimpleDateFormat("MMM d yyyy h:mm aa");
        		holder.details.setText(outputDF.format(inputDate));
            } catch (ParseException e) {
                // If parsing fails, the row shows no date.
                e.printStackTrace();
                holder.details.setText("");
            }
        }

        private void handleRssIcon(Item row, ImageView icon, int position)
        {
            // Order: the article image, then the default image. Otherwise the icon is hidden in
            // banner mode or when images are off. In any other case its visibility is left
            // unchanged, with no image.
            if(row.getImageUrl() != null && displayImage) {
                icon.setVisibility(View.VISIBLE);
                setupIcon(row.getImageUrl(), icon, position);
            } else if(defaultImage != null && displayImage) {
                icon.setVisibility(View.VISIBLE);
                setupIcon(defaultImage, icon, position);
            } else if(isBannerView || !displayImage) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageDrawable(null);
            }
        }

        /**
         * Overridden with an empty body, so no icon dimension adjustment runs for rss rows through
         * this method.
         */
        @Override
        protected void adjustIconDimensions(ImageView icon, int rowHeightPx)
        {
        }
    }

    /**
     * Display settings for the rss adapter
     */
    private class RssSettings
    {
        /**
         * Holder for the four display values passed from setListAdapter to the adapter's init,
         * which copies each into its own field.
         */
        String defaultImage;
        boolean displayImage;
        int titleColor, descriptionColor;

        public RssSettings (String defaultImage, boolean displayImage, int titleColor,
                            int descriptionColor)
        {
            this.defaultImage = defaultImage;
            this.displayImage = displayImage;
            this.titleColor = titleColor;
            this.descriptionColor = descriptionColor;
        }
    }
}
