/*
 * Routes sync writes for parks-only tables to the parks database and all other tables to the
 * library's default.
 */
package com.zenvevia.amp.pbn;

import com.google.inject.Inject;
import com.zenvevia.amp.lib.SyncCallableService;
import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.zenvevia.amp.pbn.persistance.PbnDatabaseManager;

/**
 * Keeps the parks app's own tables in the parks database.
 */
public class PbnSyncCallableService extends SyncCallableService
{
	@Inject
	private PbnServiceToTableMap serviceToTableMap;

	@Override
	protected DatabaseService getDatabase(String tableName)
	{
		// Looks the name up in getPbnTables: "GeoLocation" goes to the parks main database, and
		// any other name falls through to super. Matching is exact, case included.
		return serviceToTableMap.getPbnTables().contains(tableName) ? PbnDatabaseManager.getPbnMainDatabase() : super.getDatabase(tableName);
	}
}
