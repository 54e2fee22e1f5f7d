/*
 * Adds a reset entry to the activity menu for preview builds. Choosing it shows a confirmation;
 * confirming deletes the main and user databases through the overridable resetDatabases. It then
 * clears the PreviewPrefs preferences holding the saved code and environment and returns the user
 * to CodeEntryActivity. PreviewModule binds this class as the BaseActivityHelper.
 */
package com.zenvevia.amp.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenvevia.amp.lib.base.BaseActivityHelper;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.google.inject.Inject;

public class PreviewBaseActivityHelper extends BaseActivityHelper
{
	private static final String TAG = "PreviewBaseActivityHelper";
	/**
	 * Id given to the reset entry and compared in onOptionsItemSelected; any other menu entry with
	 * the same id would also be taken for reset.
	 */
	public static final int RESET_ID = 73738;
	/**
	 * Kept so dialogs, strings and activity starts can use it outside the constructor.
	 */
	private Activity activity;
	
	@Inject
	public PreviewBaseActivityHelper(Activity activity) 
	{
		super(activity);
		this.activity = activity;
		
	}
	
	@Override
	public boolean addCommonOptions(Menu menu)
	{
		super.addCommonOptions(menu);
		MenuItem item = menu.add(Menu.NONE, RESET_ID, Menu.NONE, activity.getString(R.string.reset_name));
		// The reset entry stays in the overflow menu rather than on the action bar.
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		// Returns true whatever the base call returned.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		if(item.getItemId() == RESET_ID)
		{
			showResetAlert();
			handled = true;
		}
		else
		{
			// Every other item goes to the base helper, and its result is passed through.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
		Log.d(TAG, "handleActivityResult");
    	// Only a result code of 100 counts as handled; the request code and data are not examined
    	// and the base class is not called.
    	if(resultCode == 100)
    	{
    		return true;
    	}
    	return false;      	
    }

	public void showResetAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.restore_content_title);
		builder.setMessage(R.string.restore_content_message);
		builder.setPositiveButton(R.string.continue_dialog,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handleResetButton();				
			}
		});
		
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
			}
		});
		
		builder.show();
	}	
	
	protected void handleResetButton()
	{
		resetDatabases();
		
		//go back to code entry screen
		Intent intent = new Intent(activity, CodeEntryActivity.class);
		
		SharedPreferences settings = activity.getSharedPreferences("PreviewPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// clear drops both the preview code and the environment prefix, so PreviewLoadingActivity
		// next finds no code and routes to code entry. commit writes synchronously, so the cleared
		// values are stored before this activity finishes.
		editor.clear();
		editor.commit();
		
		//start activity with intent and then finish so user can't go back
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * Overridden by PbnPreviewBaseActivityHelper, which calls this first and then deletes its own
	 * databases.
	 */
	protected void resetDatabases()
	{
		DatabaseService oldMainDatabase = DatabaseManager.getMainDatabase();
		oldMainDatabase.deleteDatabase();
		
		DatabaseService oldUserDatabase = DatabaseManager.getUserDatabase();
		oldUserDatabase.deleteDatabase();
	}
}
