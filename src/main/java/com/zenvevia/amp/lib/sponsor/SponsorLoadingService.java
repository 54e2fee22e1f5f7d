/*
 * Reloads sponsor tables from one remote endpoint: launchSponsorshipSync queues a sync for each
 * table in the service-to-table map, empties those tables, then starts the sync with this object
 * as delegate. When progress reports no callables left, the sponsor service is flagged to
 * reinitialize and the listener, if any, is told. launchSponsorshipSync must run first, since it
 * sets the database, listener and map the other methods read.
 */
package com.zenvevia.amp.lib.sponsor;

import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.ServiceToTableMap;
import com.zenvevia.amp.lib.SyncCallableService;
import com.zenvevia.amp.lib.host.HostProvider;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.google.inject.Inject;

import java.util.Map;

public class SponsorLoadingService implements SyncCallableService.CallableDelegate
{
    private static final String TAG = SponsorLoadingService.class.getSimpleName();

    @Inject
    private HostProvider hostProvider;
    @Inject
    private SyncCallableService callableSvc;
    @Inject
    private SponsorService sponsorService;
    @Inject
    private ServiceToTableMap serviceToTableMap;

    private SponsorsLoadedListener listener;
    private DatabaseService database;
    private Map<String, String> sponsorMap;

    public void launchSponsorshipSync(SponsorsLoadedListener listener)
    {
        this.database = DatabaseManager.getMainDatabase();
        this.listener = listener;

        // Every queued sync gets this same URL; only the table name differs between map entries.
        String sponsorWebService = hostProvider.getDataServiceUrl() + "SponsorService.svc/app/" + AppDomain.getAppDomainID();
        this.sponsorMap = serviceToTableMap.getSponsorMap();
        for (String service : sponsorMap.keySet())
        {
            String tableName = sponsorMap.get(service);
            callableSvc.addServiceToSync(sponsorWebService, tableName, 0);
        }

        deleteSponsorData();
        callableSvc.startSync(this);
    }

    private void deleteSponsorData()
    {
        try
        {
            // Unlocking in finally releases the lock even if a delete throws.
            database.lock();
            for (String table : sponsorMap.values())
                database.deleteAll(table);

        }
        finally
        {
            database.unlock();
        }
    }

	@Override
	public void updateProgress(int callablesRemaining) {
		// Intermediate progress is ignored; only the zero count finishes the load.
		if (callablesRemaining == 0)
			updateSponsorData();
	}

    private void updateSponsorData()
    {
        sponsorService.setReinitialize();

        if (listener != null)
            listener.onSponsorsLoaded();
    }

    public interface SponsorsLoadedListener
    {
        void onSponsorsLoaded();
    }
}
