package com.zenvevia.amp.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvevia.amp.lib.nav.NavigationManagerImpl;

/**
 * The library's bindings. An app's module extends it: configureStandard adds its own bindings
 * after these, and the bind hooks swap in its own classes.
 */
public class AmpModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		configureStandard();
	}

	public void configureStandard()
	{
		bindNavigationManager();
	}

	protected void bindNavigationManager()
	{
		bind(NavigationManager.class).to(NavigationManagerImpl.class).in(Singleton.class);
	}

	@Provides
	ImageLoader provideImageLoader()
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited())
		{
			imageLoader.init(ImageLoaderConfiguration.createDefault(LibraryApplication.context));
		}
		return imageLoader;
	}
}
