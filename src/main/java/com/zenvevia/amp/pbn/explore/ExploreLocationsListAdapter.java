/*
 * Renders the rows of the explore locations list. Header rows are handed to the parent's image or
 * plain header builders, chosen by the row's "headertype" extra property. Every other row is
 * inflated from cell_location and cached in a view holder. It is filled with the item's name, its
 * location keywords and its distance, looked up in the fragment's location map by item id.
 * Location data appears only after the init overload that takes a fragment has run. With the other
 * overload the fragment stays null, so no location is found and the distance stays hidden.
 */
package com.zenvevia.amp.pbn.explore;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.menu.MenuAdapter;
import com.zenvevia.amp.lib.web.AmpWebViewClient;
import com.zenvevia.amp.pbn.lib.R;

import java.text.DecimalFormat;
import java.util.List;

import javax.inject.Inject;

public class ExploreLocationsListAdapter extends MenuAdapter{
	
	public static final String TAG = "ExploreLocationListAdapter";
	private ExploreLocationsListFragment fragment;
	
	@Inject
	public ExploreLocationsListAdapter(Context context) {
		super(context);
	}
	
	public void init(Activity activity, ExploreLocationsListFragment fragment, Item menu, List<Item> menuItems, MenuType menuType){
		Log.d(TAG, "init called");
		// Both init overloads pass cell_location as the row layout, so every non-header row uses
		// the same holder fields.
		super.init(activity,  menu, menuItems, menuType, R.layout.cell_location);
		this.fragment = fragment;
		webClient = new AmpWebViewClient();
	}

	@Override
	public void init(Activity activity, Item menu, List<Item> menuItems, MenuType menuType){
		super.init(activity, menu, menuItems, menuType,  R.layout.cell_location);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocViewHolder menuHolder;
		Item row = items.get(position);
		// The "Header" check ignores case, while the "url" check further down is case-sensitive.
		boolean isHeader = row.getItemType().equalsIgnoreCase("Header");
		if(isHeader){
		  String headerType = row.getItemExtraProps().get("headertype");
	      if(headerType != null && headerType.equalsIgnoreCase("image")){
	    	  convertView = super.setupImageHeader(convertView, row, parent);
	      } else{
		      convertView = super.setupHeader(convertView, row);
	      }
	    } else{ 
		// A null convertView means nothing can be recycled, so the row is inflated and its child
		// views are cached once in the tag.
		if(convertView == null){
            convertView = getInflater().inflate(getLayoutId(), parent, false);
            menuHolder = new LocViewHolder();
            menuHolder.text = (TextView)convertView.findViewById(R.id.name);
            menuHolder.nextarrow = (ImageView)convertView.findViewById(R.id.nextarrow);
            menuHolder.distance = (TextView)convertView.findViewById(R.id.distance);
            menuHolder.keywords = (TextView)convertView.findViewById(R.id.activities);
            convertView.setTag(menuHolder);
        }
        else{
            // Get holder back...much faster than inflate
            menuHolder = (LocViewHolder)convertView.getTag();
        }
       
        menuHolder.text.setText(row.getName());
        
        setDisclosureInd(row, menuHolder.icon);
        // The arrow is made visible only when a drawable is present.
        if(menuHolder.nextarrow.getDrawable() != null){
            menuHolder.nextarrow.setVisibility(View.VISIBLE);
        }

          int rowId = row.getId();
          // A "url" item points at another item: the tree id parsed from its content URL is mapped
          // to the target item's id, so the location is looked up for the linked item rather than
          // the link row.
          if (row.getItemType().equals("url") && fragment != null)
          {
        	  String treeId = ExploreLocationsListFragment.getTreeIdFromUrl(row.getContent());
        	  Integer urlId = Integer.valueOf(treeId);
        	  rowId = fragment.getUrlTargetItemId(urlId);
          } 
          
          AmpLocation loc = null;
          if(fragment != null)
        	  loc = fragment.getLocations().get(rowId);
          
          float distance = 0;
          // Cleared first because a recycled view may still show the previous row's keywords.
          menuHolder.keywords.setText("");
          
          if(loc != null){
        	  List<String> keywords = loc.getKeywords();
        	  if(keywords.size() > 0){
        		  // List.toString gives "[hiking, fishing]", and dropping the first and last
        		  // characters leaves "hiking, fishing".
        		  String keywordLabel = keywords.toString();
        		  menuHolder.keywords.setText(keywordLabel.subSequence(1, keywordLabel.length()-1));
        	  }
        	  distance = loc.getDistance();
          }
          
          // "#.0" has no required integer digit: 12 formats as "12.0", 0.34 as ".3", and 0 as
          // ".0".
          DecimalFormat df = new DecimalFormat("#.0");
          String distanceStr = df.format(distance);
          menuHolder.distance.setText(distanceStr + " miles");
          
          // Hides the distance when it rounds to zero (text ".0 miles") or equals -1, which would
          // otherwise show as "-1.0 miles".
          if(menuHolder.distance.getText().toString().equals(".0 miles") || distance == -1){
        	  menuHolder.distance.setVisibility(View.GONE);
          } else {
        	  menuHolder.distance.setVisibility(View.VISIBLE);
          }
          
          
	    }
		return(convertView);
	}
	
	class LocViewHolder extends AmpAdapter.MenuViewHolder{
		TextView keywords;
		TextView distance;
	}
}
