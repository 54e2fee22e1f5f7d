/*
 * Hooks into the library's sync cycle: when content finishes syncing, the injected loading service
 * loads the parks app's own content.
 */
package com.zenvevia.amp.pbn;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.sync.AbstractContentSyncer;
import com.zenvevia.amp.pbn.sync.PbnLoadingService;

/**
 * Once the content is in, the parks app loads its own part of it.
 */
public class PbnContentSyncer extends AbstractContentSyncer
{
	/**
	 * This is field-injected, so the syncer must come from the injector; an instance made with new
	 * would hit null in contentSynced.
	 */
	@Inject
	private PbnLoadingService loadingService;

	@Override
	public void contentSynced()
	{
		loadingService.load();
	}
}
