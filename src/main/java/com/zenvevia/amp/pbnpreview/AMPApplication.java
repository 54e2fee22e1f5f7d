/*
 * Application class that adds nothing: construction and onCreate go straight to
 * LibraryApplication.
 */
package com.zenvevia.amp.pbnpreview;

import com.zenvevia.amp.lib.LibraryApplication;

public class AMPApplication extends LibraryApplication 
{
	@SuppressWarnings("unused")
	private final String TAG = AMPApplication.class.getSimpleName();
	
	public AMPApplication()
	{
		super();	
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();		
	}	
}
