/*
 * Converts density-independent pixels to screen pixels; e.g. 16 dp at density 2.0 gives 32 px.
 */
package com.zenvevia.amp.lib.util;

import com.zenvevia.amp.lib.LibraryApplication;

public class PxConverter
{
	public static float convertDpToPixel(float dp)
	{
		return dp * LibraryApplication.context.getResources().getDisplayMetrics().density;
	}
}
