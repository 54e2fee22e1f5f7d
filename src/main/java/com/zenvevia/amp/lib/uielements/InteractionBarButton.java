/*
 * Button that draws an icon above its text.
 */
package com.zenvevia.amp.lib.uielements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of an interaction bar: its text with an icon above it.
 */
public class InteractionBarButton extends Button
{
	public InteractionBarButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDrawable(Drawable drawable)
	{
		// Top slot only, sized to the drawable's own bounds; passing null removes the icon.
		setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}
}
