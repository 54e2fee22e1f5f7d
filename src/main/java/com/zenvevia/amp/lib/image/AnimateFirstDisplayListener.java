/*
 * Runs a 500 ms fade on an ImageView only the first time each URI finishes loading in this
 * process; later loads of the same URI appear without it.
 */
package com.zenvevia.amp.lib.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time it is shown.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener
{
	/**
	 * Static, so every listener shares one record across loader threads. add returns false for a
	 * URI already seen, which skips the fade.
	 */
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		if(loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri))
		{
			FadeInBitmapDisplayer.animate((ImageView)view, 500);
		}
	}
}
