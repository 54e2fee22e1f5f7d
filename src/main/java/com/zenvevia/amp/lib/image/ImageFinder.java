/*
 * Reads an image file from the app's images folder, or downloads the URL and optionally saves the
 * bytes under that name. It then decodes the bytes with power-of-two downsampling so that large
 * images need less memory.
 */
package com.zenvevia.amp.lib.image;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.http.HttpAmpService;
import com.zenvevia.amp.lib.web.WebViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Finds an image by file name among the saved images, else downloads it from its path.
 */
public class ImageFinder
{
	private static final String TAG = "ImageFinder";

	/**
	 * @param name file name the image is saved under
	 * @param path URL of the image
	 * @param width the width, with height, that the image is scaled down to fit
	 * @param save whether a downloaded image is kept for the next call
	 * @return the image, or null when it is neither saved nor reachable
	 */
	public static Drawable getDrawable(String name, String path, int width, int height, boolean save)
	{
		File file = getImageFile(name);
		try
		{
			byte[] bytes;
			// A saved file wins even if the URL now serves something else; the name alone decides.
			if(file.exists())
			{
				bytes = HttpAmpService.readAll(new FileInputStream(file));
			}
			else
			{
				bytes = HttpAmpService.readAll(new URL(path).openStream());
				if(save)
				{
					// The bytes are saved before decoding, so a download that does not decode is
					// still kept and is read from disk next time.
					FileOutputStream out = new FileOutputStream(file);
					out.write(bytes);
					out.close();
				}
			}
			return decode(bytes, width, height);
		}
		catch(IOException e)
		{
			Log.e(TAG, "could not get image " + name + " from " + path, e);
			return null;
		}
	}

	/** The image scaled down to fit a width, kept for the next call. */
	public static Drawable getDrawable(String name, String path, int width)
	{
		// Height 1 leaves the height check almost always true, so only the width decides how far
		// the image is downsampled.
		return getDrawable(name, path, width, 1, true);
	}

	/** The image at the URL, kept for the next call. */
	public static Drawable getDrawable(String url)
	{
		// Width and height 0 skip downsampling, so the image decodes at full size.
		return getDrawable(WebViewManager.getMD5ImagePath(url), url, 0, 0, true);
	}

	public static File getImageFile(String name)
	{
		File dir = new File(LibraryApplication.context.getFilesDir(), "images");
		dir.mkdirs();
		return new File(dir, name);
	}

	private static Drawable decode(byte[] bytes, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size while one more halving still leaves both sides at least the
		// target. For 1000x800 into 200x150 it goes 1, 2, 4 and stops because 1000/8 is 125,
		// giving 250x200. If the bounds decode fails, outWidth is -1 and nothing is scaled.
		while(width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
		{
			options.inSampleSize *= 2;
		}
		android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		return bitmap == null ? null : new BitmapDrawable(LibraryApplication.context.getResources(), bitmap);
	}
}
