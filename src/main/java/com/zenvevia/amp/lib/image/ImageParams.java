/*
 * Turns a width, a height and a bounds flag into Universal Image Loader options: memory and disc
 * caching, a power-of-two or exact scale type, and, for a positive width, a post-processor that
 * resizes each bitmap to the dp size.
 */
package com.zenvevia.amp.lib.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.zenvevia.amp.lib.LibraryApplication;

/**
 * How an image is shown: scaled to a width in dp (height -1 or WRAP_CONTENT keeps its aspect),
 * within the view's bounds or exactly.
 */
public class ImageParams
{
	private final int width;
	private final int height;
	private final boolean withinBounds;

	public ImageParams(int width, int height, boolean withinBounds)
	{
		this.width = width;
		this.height = height;
		this.withinBounds = withinBounds;
	}

	public int getWidth()
	{
		return width;
	}

	public DisplayImageOptions createNewOptions()
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.imageScaleType(withinBounds ? ImageScaleType.IN_SAMPLE_POWER_OF_2 : ImageScaleType.EXACTLY);
		if(width > 0)
		{
			builder.postProcessor(new BitmapProcessor()
			{
				@Override
				public Bitmap process(Bitmap bitmap)
				{
					float density = LibraryApplication.context.getResources().getDisplayMetrics().density;
					int widthPx = Math.round(width * density);
					// Sizes are dp times density. Width 100 at density 2 is 200 px, and with no
					// positive height a 400x300 bitmap gets 300*200/400 = 150 px; Math.max keeps a
					// very flat result at least 1 px high.
					int heightPx = height > 0 ? Math.round(height * density) : bitmap.getHeight() * widthPx / bitmap.getWidth();
					return Bitmap.createScaledBitmap(bitmap, widthPx, Math.max(heightPx, 1), true);
				}
			});
		}
		return builder.build();
	}
}
