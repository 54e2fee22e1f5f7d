/*
 * Guice module that replaces the shared library's service, navigation, map, location and social
 * bindings with this app's implementations by overriding the base module's binding hooks. Some
 * bindings are singleton-scoped so every injection point shares one instance. Where several
 * implementations of one interface coexist, such as the map lifecycle helpers, the nested binding
 * annotations select between them at the injection point.
 */
package com.zenvevia.amp.pbn;

import com.zenvevia.amp.lib.AmpModule;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.PostLoadingService;
import com.zenvevia.amp.lib.ServiceManager;
import com.zenvevia.amp.lib.ServiceToTableMap;
import com.zenvevia.amp.lib.SyncCallableService;
import com.zenvevia.amp.lib.locations.AmpLocationManager;
import com.zenvevia.amp.lib.map.gps_map.MapLifecycleHelper;
import com.zenvevia.amp.lib.map.gps_map.MapSettings;
import com.zenvevia.amp.lib.map.gps_map.MapStateDelegate;
import com.zenvevia.amp.lib.map.gps_map.slider.SliderPlugin;
import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;
import com.zenvevia.amp.lib.sn.facebook.FacebookHelper;
import com.zenvevia.amp.lib.sync.AbstractContentSyncer;
import com.zenvevia.amp.pbn.explore.ExploreMapLifecycleHelper;
import com.zenvevia.amp.pbn.explore.ExploreMapSliderPlugin;
import com.zenvevia.amp.pbn.map.cached.SelectMapLifecycleHelper;
import com.zenvevia.amp.pbn.map.gps_map.PbnLifecycleHelper;
import com.zenvevia.amp.pbn.map.gps_map.PbnMapSettings;
import com.zenvevia.amp.pbn.map.gps_map.PbnMapStateDelegate;
import com.zenvevia.amp.pbn.map.gps_map.tile.CycleTilePlugin;
import com.zenvevia.amp.pbn.sn.PbnFacebookHelper;
import com.zenvevia.amp.pbn.sync.PbnLoadingService;
import com.google.inject.BindingAnnotation;
import com.google.inject.Singleton;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PbnModule extends AmpModule 
{
	@Override
	public void configureStandard()
	{
		// The base standard bindings are made first, then the three below are added on top.
		super.configureStandard();
		bind(SyncCallableService.class).to(PbnSyncCallableService.class);
		bind(PostLoadingService.class).to(PbnPostLoadingService.class);
		bind(TileMapPlugin.class).annotatedWith(CycleTiles.class).to(CycleTilePlugin.class);
	}
	
	@Override
	protected void bindNavigationManager() 
	{
		bind(NavigationManager.class).to(PbnNavigationManagerImpl.class).in(Singleton.class);
		
	}
	
	@Override
	protected void bindServiceToTableMap() 
	{
		bind(ServiceToTableMap.class).to(PbnServiceToTableMap.class).in(Singleton.class);
	}

	@Override
	protected void bindServiceManager() 
	{
		bind(ServiceManager.class).to(PbnServiceManager.class);
	}
	
	@Override
	protected void bindContentSyncer() 
	{
		bind(AbstractContentSyncer.class).to(PbnContentSyncer.class);
	}
	
	@Override
	protected void bindLoadingService() 
	{
		// Binds the concrete service to itself, so every injection of PbnLoadingService yields one
		// shared instance.
		bind(PbnLoadingService.class).in(Singleton.class);
	}
	
	@Override
	protected void bindLocationManager() 
	{
		bind(AmpLocationManager.class).to(PbnLocationManager.class).in(Singleton.class);
	}
	
	@Override
	protected void bindMapLifecycleHelper() 
	{
		// Three lifecycle helpers share one interface and are told apart only by their
		// annotations; an unannotated MapLifecycleHelper is not bound here.
		bind(MapLifecycleHelper.class).annotatedWith(PbnLifecycle.class).to(PbnLifecycleHelper.class);
		bind(MapLifecycleHelper.class).annotatedWith(ExploreMap.class).to(ExploreMapLifecycleHelper.class);
		
		try
		{
			// Probes whether the Google Maps add-on classes are present; the SelectMapLifecycle
			// binding is made the same way whether or not the probe succeeds.
			Class.forName("com.google.android.maps.MapActivity");
			bind(MapLifecycleHelper.class).annotatedWith(SelectMapLifecycle.class).to(SelectMapLifecycleHelper.class);
		}
		catch (ClassNotFoundException e)
		{
			bind(MapLifecycleHelper.class).annotatedWith(SelectMapLifecycle.class).to(SelectMapLifecycleHelper.class);
		}
	}
	
	@Override
	protected void bindMapStateDelegate()
	{
		bind(MapStateDelegate.class).to(PbnMapStateDelegate.class);
	}
	
	@Override
	protected void bindMapSettings() {
		bind(MapSettings.class).to(PbnMapSettings.class);
	}
	
	@Override
	protected void bindSliderPlugin() 
	{
		bind(SliderPlugin.class).annotatedWith(ExploreMap.class).to(ExploreMapSliderPlugin.class);
	}
	
	@Override
	protected void bindFacebookHelper() 
	{
		bind(FacebookHelper.class).to(PbnFacebookHelper.class).in(Singleton.class);
		// With the concrete class also scoped as a singleton, the FacebookHelper binding links to
		// that same instance, so both keys inject one object.
		bind(PbnFacebookHelper.class).in(Singleton.class);
	}

	
	/**
	 * Runtime retention and the BindingAnnotation marker are both required for Guice to treat
	 * these as binding qualifiers; ExploreMap qualifies both a lifecycle helper and a slider
	 * plugin.
	 */
	@BindingAnnotation
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PbnLifecycle {}
	
	@BindingAnnotation
	@Retention(RetentionPolicy.RUNTIME)
	public @interface SelectMapLifecycle {}
	
	@BindingAnnotation
	@Retention(RetentionPolicy.RUNTIME)
	public @interface CycleTiles {}
	
	@BindingAnnotation
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ExploreMap {}
}
