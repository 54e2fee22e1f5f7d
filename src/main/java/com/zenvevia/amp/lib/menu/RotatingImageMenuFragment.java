/*
 * Shows a menu list below a header image that cycles through URLs. onResume rebuilds the URL list
 * from the arguments and starts a Runnable that shows the next image and posts itself again after
 * the configured delay; onPause removes it, so the loop runs only while the fragment is resumed.
 * Subclasses supply the defaults used when an argument is missing.
 */
package com.zenvevia.amp.lib.menu;

import android.os.Handler;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.image.ImageParams;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu under a header image that changes every few seconds: the images are the menu item's
 * "rotatingimages" (URLs split by commas). Its settings, with the app's defaults:
 * "maxmenuitems", "menuiconwidth" and "headerimagewidth" (dp), "imagerotationseconds".
 */
public abstract class RotatingImageMenuFragment extends AbstractMenuFragment
{
	@Inject
	private Provider<ImageLoader> imageLoader;
	private final Handler handler = new Handler();
	private final List<String> images = new ArrayList<String>();
	/**
	 * Not reset on resume, so the cycle continues where it stopped; the modulo wraps it, so with 3
	 * images indexes 0,1,2,3 show images 0,1,2,0.
	 */
	private int imageIndex;

	public abstract int getMaxMenuItemCount();

	public abstract int getMenuIconWidthDefault();

	public abstract int getImageRotationSecondsDefault();

	public abstract int getHeaderImageWidthDefault();

	private final Runnable rotation = new Runnable()
	{
		@Override
		public void run()
		{
			// getView is only valid while the fragment's view exists, which is why the loop is
			// tied to onResume and onPause.
			ImageView header = (ImageView)getView().findViewById(R.id.rotating_image);
			if(!images.isEmpty())
			{
				int width = SettingsManager.getIntegerSetting(getArguments(), "headerimagewidth", getHeaderImageWidthDefault());
				imageLoader.get().displayImage(images.get(imageIndex++ % images.size()), header,
						new ImageParams(width, -1, false).createNewOptions());
			}
			// Reposts even with no images, so URLs added on a later resume are picked up; 5
			// seconds gives a 5000 ms delay.
			handler.postDelayed(this, 1000L * SettingsManager.getIntegerSetting(getArguments(), "imagerotationseconds",
					getImageRotationSecondsDefault()));
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Cleared first so a resume does not append the URLs a second time.
		images.clear();
		String urls = getArguments().getString("rotatingimages");
		if(urls != null)
		{
			for(String url : urls.split(","))
			{
				images.add(url.trim());
			}
		}
		handler.post(rotation);
	}

	@Override
	public void onPause()
	{
		handler.removeCallbacks(rotation);
		super.onPause();
	}

	@Override
	public List<Item> populateMenuItems(int id)
	{
		List<Item> items = ItemManager.getMenuItems(id);
		int max = SettingsManager.getIntegerSetting(getArguments(), "maxmenuitems", getMaxMenuItemCount());
		// Copies the first max items: 10 items with max 6 gives a new list of 6, and shorter lists
		// are returned as they are.
		return items.size() > max ? new ArrayList<Item>(items.subList(0, max)) : items;
	}

	@Override
	public void setListAdapter()
	{
		// The base adapter must exist before its parameters are set.
		super.setListAdapter();
		int iconWidth = SettingsManager.getIntegerSetting(getArguments(), "menuiconwidth", getMenuIconWidthDefault());
		getAdapter().setParams(iconWidth, -1, false);
	}

	@Override
	public void handleItemClick(long id, int position)
	{
		// Looks up the clicked item by position in the same list populateMenuItems returned.
		Factory.getNavigationManager().handleItemClickAndLoadActivity(getActivity(), getMapId(), getMenuItems().get(position));
	}
}
