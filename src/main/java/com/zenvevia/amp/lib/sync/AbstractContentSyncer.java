/*
 * Queues one download per service-to-table entry in SyncCallableService, then starts them all, so
 * the queue must be complete before startSync. Failed tables are read back from the same service
 * afterwards.
 */
package com.zenvevia.amp.lib.sync;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.ServiceToTableMap;
import com.zenvevia.amp.lib.SyncCallableService;
import com.zenvevia.amp.lib.host.HostProvider;
import com.zenvevia.amp.lib.persistance.DatabaseManager;

import java.util.List;
import java.util.Map;

/**
 * Syncs the app domain's content: each content service of the service-to-table map into its
 * table. An app says what else its content needs once synced.
 */
public abstract class AbstractContentSyncer
{
	@Inject
	private HostProvider hostProvider;
	@Inject
	private SyncCallableService callableSvc;
	@Inject
	private ServiceToTableMap serviceToTableMap;

	/** Starts the sync; the delegate hears, on the main thread, how many downloads remain. */
	public void syncContent(SyncCallableService.CallableDelegate delegate)
	{
		// opened here, once, before the downloads write to it
		DatabaseManager.getMainDatabase();
		String appDomainId = AppDomain.getAppDomainID();
		Map<String, String> contentMap = serviceToTableMap.getContentMap();
		for(String service : contentMap.keySet())
		{
			// The URL joins the data service base, the service key and the domain ID with no
			// separator, so the key must carry its own slashes; the map value names the target
			// table, e.g. key Items/ and domain 12 give base + "Items/12".
			callableSvc.addServiceToSync(hostProvider.getDataServiceUrl() + service + appDomainId, contentMap.get(service), 0);
		}
		callableSvc.startSync(delegate);
	}

	/** @return the tables whose download failed in the last sync */
	public List<String> getFailedTables()
	{
		return callableSvc.getFailedTables();
	}

	/** The app's part, once the content is in; runs off the main thread. */
	public abstract void contentSynced();
}
