package com.zenvevia.amp.lib.menu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.item.Item;
import com.google.inject.Inject;

import java.util.List;

//Loads menu items in the background and switches between the progress view and the list.
public class MenuManager {
	public final static String TAG = "MenuManager"; 
	
	/**
	 * Stays null until the background load assigns it. hasMenuItems relies on this.
	 */
	protected List<Item> menuItems = null;

	private Activity activity;
	private View view;
	private Bundle arguments;
	private boolean mListShown;
	private boolean initialized;
	private int menuId;
	private MenuDataSource source;
	private DownloadMenuItems menuTask;
	private Item staticHeader;
	
    private View mProgressContainer;
    private View mListContainer;
	
	@Inject
	private StaticHeaderManager staticHeaderManager;
	
	/**
	 * Must be called before startMenuDownload, which reads menuId and source.
	 */
	public void init(Activity activity, int id, MenuDataSource source, Bundle arguments) {
		this.activity = activity;
		this.menuId = id;
		this.source = source;
		this.arguments = arguments;

		initialized = true;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
    public View onCreateView(View root) {
    	int INTERNAL_EMPTY_ID = 0x00ff0001;
    	
    	if((root != null) && (root.findViewById(R.id.internalEmpty) != null)) {
    		root.findViewById(R.id.internalEmpty).setId(INTERNAL_EMPTY_ID);
    	}
    	
        mListContainer = root.findViewById(R.id.list_container);
        mProgressContainer = root.findViewById(R.id.progressContainer);
        // Setting the opposite state first means the following call is not skipped by the
        // unchanged-state check, so the progress view shows until items arrive and not after.
        mListShown = menuItems == null;
        setListShown(menuItems != null);
        view = root;
        return root;
    }

	public void onDestroy() {		
		if(menuTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so the source is not called back
			// after destroy.
			menuTask.cancel(true);
		}
	}

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     * 
     * @param shown Whether the list is being displayed.
     * @param animate Whether the state change should be animated.
     */
    public void setListShown(boolean shown, boolean animate) {
        // Repeating the current state does nothing, so animations are not replayed.
        if (mListShown == shown) {
        	Log.d(TAG, "mListShown == shown. returning");
            return;
        }
        
        mListShown = shown;
        if (shown) {
            if (animate && activity != null) {
            	if(mProgressContainer != null) {
            		mProgressContainer.startAnimation(AnimationUtils.loadAnimation(activity,
             				android.R.anim.fade_out));
            	}
                if(mListContainer != null) {
                	 mListContainer.startAnimation(AnimationUtils.loadAnimation(activity,
                			 android.R.anim.fade_in));
                }
               
            }
            if(mProgressContainer != null) {
            	 mProgressContainer.setVisibility(View.GONE);
            }
            if(mListContainer != null) {
            	 mListContainer.setVisibility(View.VISIBLE);
            }
            
        } else {
            if (animate && activity != null) {
            	
            	if(mProgressContainer != null) {
            		mProgressContainer.startAnimation(AnimationUtils.loadAnimation(activity,
            				android.R.anim.fade_in));
            	}
                if(mListContainer != null) {
                	mListContainer.startAnimation(AnimationUtils.loadAnimation(activity,
                			android.R.anim.fade_out));
                }
               
            }
            if(mProgressContainer != null) {
            	mProgressContainer.setVisibility(View.VISIBLE);
            }
            if(mListContainer != null) {
            	// INVISIBLE rather than GONE keeps the list's space in the layout while the
            	// progress view shows.
            	mListContainer.setVisibility(View.INVISIBLE);
            }
           
        }
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }
    
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }
	
	public boolean hasMenuItems(){
		return (menuItems != null ? true : false);
	}
	
	public List<Item> getMenuItems(){
		return menuItems;
	}
	
	public void setMenuItems(List<Item> items){
		this.menuItems = items;
	}
	
	public void startMenuDownload() {
		// Each call creates a new task and replaces the reference, so onDestroy cancels only the
		// latest one.
		menuTask = new DownloadMenuItems(menuId);
		menuTask.execute();
	}
	
	public Item getItem(int position){
		return menuItems.get(position);
	}
	
	public void executePostItemDownloadTasks() {
		source.setupListAdapter();
		
		// view is null if onCreateView has not run yet. In that case the adapter is still set up,
		// but the list stays as it is.
		if(view != null) {
			setListShown(true, true);
			
			if(staticHeader != null) {
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.linear_list_container);
                staticHeaderManager.setupStaticHeader(activity, layout, staticHeader);
			}
		}
	}

    private void prepareStaticHeader(){
    	// An empty menu has no header to take out.
    	if(menuItems.isEmpty()) {
    		return;
    	}
    	if(LibraryApplication.context.getResources().getBoolean(R.bool.has_stationary_headers) &&
    			arguments.getBoolean("isTab", false)) {
    		// Takes the first item out of menuItems, so the list adapter never shows it.
    		staticHeader = menuItems.remove(0);    		
    	} else {
    	  	boolean useStaticHeader = Boolean.parseBoolean(arguments.getString("StaticHeader"));
        	if(useStaticHeader) {
        		staticHeader = menuItems.remove(0);
        	}
    	}
    }

	public interface MenuDataSource {
		void onFinishedLoading();
		void setupListAdapter();
		List<Item> populateMenuItems(int id);
	}
	
	private class DownloadMenuItems extends AsyncTask<Void, Void, Void>{
		private int id;
		
		public DownloadMenuItems(int id){
			this.id = id;
		}
		
	    protected Void doInBackground(Void... Void) {
			Log.d(TAG, "populating menuItems");

    		// Runs off the main thread. menuItems is read again on the main thread in
    		// onPostExecute.
    		menuItems = source.populateMenuItems(id);
    		prepareStaticHeader();
			Log.d(TAG, "menu items of size:"+ menuItems.size());
			return null;
			
	    }

	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    	// The adapter is set up and the list shown before onFinishedLoading, which expects
	    	// both the items and the view to be ready.
	    	executePostItemDownloadTasks();
	    	source.onFinishedLoading();
	    	Log.d(TAG, "finished loading");
	    }

	}
}
