/*
 * Extends the preview reset so it also deletes the Pbn main and user databases after the base
 * class has deleted the shared ones. PbnPreviewModule binds this class as the BaseActivityHelper,
 * so the reset menu entry from PreviewBaseActivityHelper reaches this override.
 */
package com.zenvevia.amp.pbnpreview;

import android.app.Activity;

import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.zenvevia.amp.pbn.persistance.PbnDatabaseManager;
import com.zenvevia.amp.preview.PreviewBaseActivityHelper;
import com.google.inject.Inject;

public class PbnPreviewBaseActivityHelper extends PreviewBaseActivityHelper 
{
	@Inject
	public PbnPreviewBaseActivityHelper(Activity activity) 
	{
		super(activity);
	}	
	
	@Override
	protected void resetDatabases()
	{		
		super.resetDatabases();
		
		DatabaseService oldPbnMainDatabase = PbnDatabaseManager.getPbnMainDatabase();
		oldPbnMainDatabase.deleteDatabase();
		
		DatabaseService oldPbnUserDatabase = PbnDatabaseManager.getPbnUserDatabase();
		oldPbnUserDatabase.deleteDatabase();
	}
}
