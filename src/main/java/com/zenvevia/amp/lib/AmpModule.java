/*
 * Guice bindings for the library: configure runs configureStandard, which calls each bind hook in
 * turn and then adds the map controller and the tile plugin. A subclass overrides a hook to bind
 * its own class, or overrides configureStandard to add bindings after calling it. The image loader
 * is supplied on request and set up on first use. The image loader setup reads
 * LibraryApplication.context, so that context must already be set when the injector first asks for
 * an ImageLoader.
 */
package com.zenvevia.amp.lib;

import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvevia.amp.lib.map.gps_map.controller.GoogleMapController;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;
import com.zenvevia.amp.lib.nav.NavigationManagerImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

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
		bindServiceToTableMap();
		bindServiceManager();
		bindContentSyncer();
		bindLoadingService();
		bindLocationManager();
		bindMapLifecycleHelper();
		bindMapStateDelegate();
		bindMapSettings();
		bindSliderPlugin();
		bindFacebookHelper();
		// Every map screen that asks for a MapController receives a GoogleMapController.
		bind(MapController.class).to(GoogleMapController.class);
		// The MapTiles-annotated key resolves to TileMapPlugin itself, so an app can rebind only
		// that annotated key to its own plugin.
		bind(TileMapPlugin.class).annotatedWith(MapTiles.class).to(TileMapPlugin.class);
	}

	protected void bindNavigationManager()
	{
		// One navigation manager is shared by the whole app; Factory.getNavigationManager returns
		// this same instance.
		bind(NavigationManager.class).to(NavigationManagerImpl.class).in(Singleton.class);
	}

	protected void bindServiceToTableMap()
	{
		// A single map instance is shared, so every syncer sees the same table lists.
		bind(ServiceToTableMap.class).in(Singleton.class);
	}

	// The hooks below have no library default: the library's classes need no binding, and each
	// app binds its own content syncer and loading service.
	protected void bindServiceManager()
	{
	}

	protected void bindContentSyncer()
	{
	}

	protected void bindLoadingService()
	{
	}

	protected void bindLocationManager()
	{
	}

	protected void bindMapLifecycleHelper()
	{
	}

	protected void bindMapStateDelegate()
	{
	}

	protected void bindMapSettings()
	{
	}

	protected void bindSliderPlugin()
	{
	}

	protected void bindFacebookHelper()
	{
	}

	/** The tile layer of a map screen. */
	@BindingAnnotation
	@Retention(RetentionPolicy.RUNTIME)
	public @interface MapTiles
	{
	}

	/**
	 * Not scoped here, but ImageLoader.getInstance already returns one shared loader, so every
	 * injection gets the same object.
	 */
	@Provides
	ImageLoader provideImageLoader()
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The default configuration is applied only the first time; later calls return the loader
		// as it is.
		if(!imageLoader.isInited())
		{
			imageLoader.init(ImageLoaderConfiguration.createDefault(LibraryApplication.context));
		}
		return imageLoader;
	}
}
