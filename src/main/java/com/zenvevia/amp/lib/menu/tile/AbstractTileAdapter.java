/*
 * Base adapter for menu tiles: init stores a formatter and the tile spacing, and subclasses call
 * setupTile to size a tile's icon, color and fill its title, load its image and style the title
 * bar. init must run before any tile is set up, because every styling step reads the formatter or
 * the title height and alignment copied from it. setupRowHeight stores the formatter's tile height
 * as the cell row height, and setupTile then reads that height for the icon. Images load through
 * the injected image loader. Unless the formatter asks for fixed heights, each loaded image
 * resizes its view and the view's parent to keep its aspect ratio.
 */
package com.zenvevia.amp.lib.menu.tile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.billing.BillingManager;
import com.zenvevia.amp.lib.image.AnimateFirstDisplayListener;
import com.zenvevia.amp.lib.item.Item;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

public abstract class AbstractTileAdapter extends AmpAdapter
{
	private static final String TAG = AbstractTileAdapter.class.getSimpleName();
	private AbstractTileFormatter formatter;
	private int titleHeight, tileSpacing;
	private boolean titleAlignTop;
	@Inject private BillingManager billingManager;
	
	@Inject
	public AbstractTileAdapter(Context context) 
	{
		super(context);
	}
	
	/**
	 * Returns the position itself rather than an item; subclasses look items up in their own
	 * lists.
	 */
	@Override
	public Object getItem(int position) 
	{
		return position;
	}
	
	/**
	 * Two view types: both subclasses return 0 from getItemViewType for header items and 1 for
	 * everything else.
	 */
	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}

	/**
	 * Must be called before tiles are shown. The title height and top alignment are copied out of
	 * the formatter once here, so later formatter changes are not seen.
	 */
	public void init(Activity act, Item root, int tileSpacing, AbstractTileFormatter formatter) 
	{	
		super.init(root);
		this.tileSpacing = tileSpacing;
		this.formatter = formatter;
		setTitleProperties();
	}

	private void setTitleProperties() 
	{
		titleHeight = formatter.getTitleHeight();
		titleAlignTop = formatter.alignTitleTop();
	}

	protected int getTileSpacing() 
	{
		return tileSpacing;
	}

	/**
	 * The icon takes the cell row height last stored by setupRowHeight, so a row sized before this
	 * call gets the formatter's tile height.
	 */
	protected void setupTile(MenuViewHolder menuHolder, Item item, int position)
	{
		adjustIconHeight(menuHolder.icon, getCellRowHeight());
		setTextColor(item, menuHolder);
		setupRow(item, menuHolder, position);
		setupTitleBackground(menuHolder.text, item);
	}
	
	protected void adjustIconHeight(ImageView icon, int height)
	{
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		params.height = height;
	}

	/**
	 * When the title aligns to the top, the bottom rule is removed (0 clears a RelativeLayout
	 * rule), so the title is not stretched between both edges.
	 */
	private void setupTitleBackground(TextView text, Item item) 
	{
		text.setBackgroundColor(formatter.getTitleBackgroundColor());
		text.setHeight(titleHeight);
		if (titleAlignTop)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)text.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		}
	}

	/**
	 * Stores the formatter's tile height for setupTile. For -124 the height is still stored, but
	 * no minimum height is set on the row.
	 */
	@Override
	protected View setupRowHeight(View v, Item row, RowHolder rowHolder)
	{
		int height = this.formatter.getTileHeight();
		setCellRowHeight(height);
		if(height != -124)
		{
			v.setMinimumHeight(height);
		}
		return v;
	}

	/**
	 * Items with an AndroidProductId extra that is not purchased get a grey title at alpha 200 of
	 * 255. NoItems rows get the no-items look instead of an icon.
	 */
	protected void setupRow(Item row, MenuViewHolder menuHolder, int position) 
	{
		menuHolder.text.setText(row.getName());
		menuHolder.text.setTextColor(this.formatter.getTitleColor());
		String productId = row.getItemExtraProperty("AndroidProductId");
		if(productId != null && !billingManager.isPurchased(productId))
		{
			menuHolder.text.setTextColor(Color.argb(200, 136, 136, 136));
		}
		
		if(row.getItemType().equalsIgnoreCase("NoItems"))
		{
			this.setupNoItemsRow(menuHolder.icon, menuHolder.nextarrow);
		}
		else
		{
			setupIcon(row.getImageUrl(), menuHolder.icon, position);
		}
	}

	@Override
	public void loadIcon(final int position, String thumbImageUrl, int defaultResourceId, final ImageView imageView)
	{
		DisplayImageOptions options = getOptions(defaultResourceId);
		providerForImageLoader.get().displayImage(thumbImageUrl, imageView, options, new AnimateFirstDisplayListener() 
		{
			@Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{
				// An image that arrives before the tile is laid out has no width to scale by, so
				// it keeps the row's height.
				if(!formatter.useFixedHeight() && view.getWidth() > 0)
				{
					// scale the image and its parent to keep the image's aspect ratio
					double ratio = (double)view.getWidth() / (double)loadedImage.getWidth();
					// Example: a view 300 px wide and a 600×400 bitmap give a ratio of 0.5, so
					// both the image view and its parent get a height of 200.
					int newHeight = (int) (loadedImage.getHeight() * ratio);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = newHeight;
					ViewGroup v = (ViewGroup) view.getParent();
					params = v.getLayoutParams();
					params.height = newHeight;
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			// Cancel, failure and start are overridden with empty bodies, so nothing happens on
			// those events here.
			@Override
			public void onLoadingCancelled(String imageUri, View view) 
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,	FailReason failReason) 
			{
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) 
			{
			}			
		 });
	}
	
	/**
	 * The icon height is set by adjustIconHeight in setupTile instead.
	 */
	@Override
	protected void adjustIconDimensions(ImageView icon, int cellRowHeightPixels) 
	{
		// no-op
	}
	
	protected boolean useFixedHeight()
	{
		return formatter.useFixedHeight();
	}
	
	/**
	 * Subclasses supply these. getItemViewType must return only 0 or 1 to match getViewTypeCount.
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent);
	public abstract int getCount();
	public abstract int getItemViewType(int index);
}
