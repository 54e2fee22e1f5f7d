/*
 * Menu fragment that adds a rotating homepage banner above its list, using two stacked image
 * views. A Handler loop started in onResume and stopped in onPause fades the front view out step
 * by step. The front view then takes the next picture at full opacity while the back view loads
 * the one after. Menu items come from ItemManager for the given id and are shown through an
 * ImageMenuAdapter. A clicked item becomes an Intent via the navigation manager and is started.
 */
package com.zenvevia.amp.lib.menu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;

import java.util.List;

public class ImageMenuFragment extends AbstractMenuFragment {

	private final String TAG = "ImageMenuFragment";

	private ImageView frontImage;
	private ImageView backImage;
	/**
	 * Fade counter; values from 255 up act as a delay, because the front image only changes while
	 * it is below 255.
	 */
	private int alpha;

	/**
	 * Index the front view takes at the next swap; starting at 1, the first swap shows the second
	 * drawable and loads the third into the back view.
	 */
	private volatile int homeImageIndex = 1;
	private int[] homeImageImages = new int[] { R.drawable.homepage_image1, R.drawable.homepage_image2,
			R.drawable.homepage_image3, R.drawable.homepage_image4, R.drawable.homepage_image5,
			R.drawable.homepage_image6, };

	private String[] imageDescriptions;

	private Handler mHandler;

	private int MAX_ALPHA_TIMER = 1500;

	public ImageMenuFragment() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState, R.layout.image_menu);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		frontImage = (ImageView) getView().findViewById(R.id.homepage_top);
		backImage = (ImageView) getView().findViewById(R.id.homepage_bottom);
		// Starting at 1500 and dropping 20 every 50 ms, the first value below 255 comes on the
		// 63rd tick (240, about 3.1 s), and 12 more ticks bring it to 0.
		alpha = MAX_ALPHA_TIMER;

		imageDescriptions = getResources().getStringArray(R.array.home_images_description);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mHandler == null) {
			mHandler = new Handler();
		}
		// Removing any pending run first keeps repeated resumes from starting a second loop.
		mHandler.removeCallbacks(mRotateImageTask);
		mHandler.postDelayed(mRotateImageTask, 10);

	}

	@Override
	public void onPause() {
		super.onPause();

		if (mHandler != null) {
			mHandler.removeCallbacks(mRotateImageTask);
		}

	}

	@Override
	public List<Item> populateMenuItems(int id) {
		return ItemManager.getMenuItems(id);
	}

	@Override
	public void setupListAdapter() {

		setListAdapter(new ImageMenuAdapter(getActivity(), getMenuItems()));

		ListView lv = getListView();
		DatabaseService database = DatabaseManager.getMainDatabase();
		String div = null;
		try {
			database.lock();
			// The unlock in finally runs even if the read throws, so the database lock is not left
			// held.
			div = database.getItemExtraProperty(rootId, "separatorrgbstring");
		} finally {
			database.unlock();
		}

		Log.d("MenuActivity", "div is " + div);
		// Zero divider height hides the dividers between rows.
		lv.setDividerHeight(0);
		int cch = AppDomain.getResID(LibraryApplication.context, "cache_color_hint", "drawable");
		Log.d("MenuActivity", "Cache color hint is " + cch);
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
		setupOnItemClickListener();

	}

	// Fades the front image out step by step, then swaps in the next images.
	private Runnable mRotateImageTask = new Runnable() {

		public void run() {
			// Clamping to 0 matters because the swap below only happens when alpha is exactly 0.
			alpha = alpha - 20;
			if (alpha < 0) {
				alpha = 0;
			}

			if (alpha < 255) {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						frontImage.setAlpha(alpha);
						if (alpha == 0) {

							frontImage.setImageResource(homeImageImages[homeImageIndex]);
							frontImage.setContentDescription(imageDescriptions[homeImageIndex]);

							Log.d(TAG, "frontImage height:" + frontImage.getHeight() + " width:"
									+ frontImage.getWidth());

							alpha = MAX_ALPHA_TIMER;
							frontImage.setAlpha(255);
							Log.d(TAG, "set front Image:" + homeImageIndex);
							homeImageIndex++;

							//check the max of the array of images is reached.
							if (homeImageIndex >= homeImageImages.length) {
								homeImageIndex = 0;
							}

							backImage.setImageResource(homeImageImages[homeImageIndex]);
							Log.d(TAG, "set back image:" + homeImageIndex);

						}

					}
				});

			}

			// Reschedules itself every 50 ms until onPause removes it.
			mHandler.postDelayed(this, 50);
		}

	};

	@Override
	public void handleItemClick(long id, int position) {
		Intent intent = new Intent();

		// The click id is used as an index into the menu items.
		Item item = getMenuItems().get((int) id);

		intent = Factory.getNavigationManager().getIntentForItem(item);

		// An item with no navigation target yields a null intent, and the click does nothing.
		if (intent != null) {

			showLoadingDialog(intent.getStringExtra("Name"));

			startActivity(intent);

		}

	}

}
