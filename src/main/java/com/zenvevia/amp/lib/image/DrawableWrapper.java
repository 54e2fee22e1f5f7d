/*
 * Keeps the deprecated setBackgroundDrawable call and its warning suppression in one place.
 */
package com.zenvevia.amp.lib.image;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawableWrapper
{
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, Drawable drawable)
	{
		view.setBackgroundDrawable(drawable);
	}
}
