/*
 * Builds the rotating image menu from the rotating_image_menu layout, then wires up to three
 * footer buttons from the fragment arguments. For each index it reads a label and an item id,
 * finds the view named footer_button1 to footer_button3 by resource name, and hands them to
 * setupFooterButton. That method sets the label and a click that passes the matching Item to the
 * navigation manager.
 */
package com.zenvevia.amp.pbn.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.RotatingImageMenuFragment;
import com.zenvevia.amp.pbn.PackageInfo;
import com.zenvevia.amp.pbn.lib.R;

public class PbnRotatingImageMenuFragment extends RotatingImageMenuFragment
{
	public static final int MAX_MENU_ITEM_COUNT = 10;
	public static final String TROPHY_CASE_BUTTON_NAME = "Trophy Case";
	/**
	 * Must match the length of both key arrays in setupFooterButtons, because the loop indexes
	 * them up to this count.
	 */
	public static final int FOOTER_BUTTON_COUNT = 3;
	/**
	 * Suffixed with 1, 2 or 3 to form view id names looked up at runtime, so the layout must
	 * declare ids with exactly these names.
	 */
	public static final String FOOTER_BUTTON_BASE_NAME = "footer_button";

	public static final String FOOTER_BUTTON1_TEXT_IEP = "buttononetext";
	public static final String FOOTER_BUTTON1_ITEM_ID_IEP = "buttononeitemid";
	public static final String FOOTER_BUTTON2_TEXT_IEP = "buttontwotext";
	public static final String FOOTER_BUTTON2_ITEM_ID_IEP = "buttontwoitemid";
	public static final String FOOTER_BUTTON3_TEXT_IEP = "buttonthreetext";
	public static final String FOOTER_BUTTON3_ITEM_ID_IEP = "buttonthreeitemid";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		// The base class must inflate the layout first, because setupFooterButtons searches this
		// returned view for the buttons.
		View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.rotating_image_menu);
		
		setupFooterButtons(v);
		
		return v;
	}
	
	@Override
	public int getMaxMenuItemCount()
	{
		return MAX_MENU_ITEM_COUNT;
	}	
	
	@Override
	public int getMenuIconWidthDefault()
	{
		return 100;
	}
	
	@Override
	public int getImageRotationSecondsDefault()
	{
		return 10;
	}	
	
	@Override
	public int getHeaderImageWidthDefault()
	{
		return 200;
	}
    
	
	private void setupFooterButtons(View v)
	{
		String[] buttonTextIeps = new String[] { FOOTER_BUTTON1_TEXT_IEP, FOOTER_BUTTON2_TEXT_IEP, FOOTER_BUTTON3_TEXT_IEP };
		String[] buttonItemIdIeps = new String[] { FOOTER_BUTTON1_ITEM_ID_IEP, FOOTER_BUTTON2_ITEM_ID_IEP, FOOTER_BUTTON3_ITEM_ID_IEP };
		
		for(int i = 0; i < FOOTER_BUTTON_COUNT; i++)
		{
			// getArguments() must return a Bundle here; a key that is missing just yields null.
			String buttonText = getArguments().getString(buttonTextIeps[i]);
			String buttonItemId = getArguments().getString(buttonItemIdIeps[i]);
			
			//get actual button
			int resourceId = getActivity().getResources().getIdentifier(FOOTER_BUTTON_BASE_NAME + (i + 1), "id", getActivity().getPackageName());
			// getIdentifier returns 0 when no id has that name, so a layout with fewer footer
			// buttons simply skips the rest.
			if(resourceId > 0)
			{
				Button button = (Button) v.findViewById(resourceId);
				setupFooterButton(button, buttonText, buttonItemId);
			}
		}
		
	}
	
	private void setupFooterButton(Button button, String buttonText, final String buttonItemId)
	{
		if(button != null)
		{
			if(buttonText != null)
			{
				// When the store check in PackageInfo is true, a button labelled
				// TROPHY_CASE_BUTTON_NAME in any letter case is hidden and gets no listener.
				if(PackageInfo.installedFromAmazonAppStore() && buttonText.equalsIgnoreCase(TROPHY_CASE_BUTTON_NAME))
				{
					button.setVisibility(View.GONE);
					return;
				}
				button.setText(buttonText);
			}
			
			try
			{
				// A null or non-numeric id makes Integer.valueOf throw NumberFormatException,
				// which is caught below, so the button keeps its label but gets no click; an id
				// with no Item also gets no click.
				final Item buttonItem = ItemManager.getItemForId(Integer.valueOf(buttonItemId));
				if(buttonItem != null)
				{
					button.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							Factory.getNavigationManager().handleItemClickAndLoadActivity(getActivity(), 0, buttonItem);
							
						}
					});
				}
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	
}
