/*
 * Small fragment with a legend button and a user-guide button, each opening an item whose id is
 * read from the map's settings. init(mapId) must run before the buttons are clicked. Without it
 * both ids stay 0 and the clicks do nothing. The view starts hidden, and callers reveal or hide it
 * with show and hide once it has been created.
 */
package com.zenvevia.amp.pbn.explore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.pbn.lib.R;

public class MapLegendWidget extends Fragment
{
    private final String TAG = getClass().getSimpleName();
    private static final String LEGEND_ID_SETTING = "legendid";
    private static final String USER_GUIDE_ID_SETTING = "userguideid";
    private int legendItemId;
    private int userGuideItemId;
    
    public void init(int mapId)
    {
    	// A default of 0 marks the item as not configured, and the click handlers test for it.
    	this.legendItemId = SettingsManager.getIntegerSetting(mapId, LEGEND_ID_SETTING, 0);
    	this.userGuideItemId = SettingsManager.getIntegerSetting(mapId, USER_GUIDE_ID_SETTING, 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.map_legend_widget, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        View legendButton = view.findViewById(R.id.btn_legend);
        View userGuideButton = view.findViewById(R.id.btn_user_guide);

        legendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The item is looked up fresh on each click. Navigation happens only for a found
            	// item with a positive id, and it passes 0 as the map id.
            	if(MapLegendWidget.this.legendItemId != 0)
            	{
            		Item item = ItemManager.getItemForId(MapLegendWidget.this.legendItemId);
                	if(item != null && item.getId() > 0)
                		Factory.getNavigationManager().handleItemClickAndLoadActivity(MapLegendWidget.this.getActivity(), 0, item);
            	}
            }
        });
        userGuideButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              	if(MapLegendWidget.this.userGuideItemId != 0)
            	{
            		Item item = ItemManager.getItemForId(MapLegendWidget.this.userGuideItemId);
                	if(item != null && item.getId() > 0)
                		Factory.getNavigationManager().handleItemClickAndLoadActivity(MapLegendWidget.this.getActivity(), 0, item);
            	}
            }
        });

        // start hidden
        hide();
    }

    public void hide()
    {
        // getView() is null before onCreateView has run and after the view is destroyed, so show
        // and hide may only be called while the view exists.
        getView().setVisibility(View.GONE);
    }

    public void show()
    {
        getView().setVisibility(View.VISIBLE);
    }
}
