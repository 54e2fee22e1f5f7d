/*
 * Stand-in for the etsy AndroidStaggeredGrid's StaggeredGridView, whose served release has no
 * setItemMargin(int): a plain list of the tiles, one under another, with the item margin as the
 * space between them.
 */
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StaggeredGridView extends ListView {
	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemMargin(int margin) {
		setDividerHeight(margin);
	}
}
