/*
 * Hands out the parks app's main and user databases. Each comes from a DatabaseHolder that is
 * built on the first request and kept in a static field for later calls. Both getters are static
 * synchronized, so they share the class lock and two threads can't build two holders. Every call
 * asks the holder for an instance, with the multi-domain flag read again from resources.
 */
package com.zenvevia.amp.pbn.persistance;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.persistance.DatabaseHolder;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;

/**
 * The parks app's own main and user databases beside the library's, named with "pbn_" and
 * "pbn_user_" in front of the database name.
 */
public class PbnDatabaseManager
{
	private static DatabaseHolder pbnMainDatabase;
	private static DatabaseHolder pbnUserDatabase;

	public static synchronized DatabaseService getPbnMainDatabase()
	{
		if(pbnMainDatabase == null)
		{
			pbnMainDatabase = new DatabaseHolder("pbn_", DatabaseManager.getSqlProperty(R.raw.sql, DatabaseManager.SQL_VERSION_PROPERTY), false);
		}
		return pbnMainDatabase.getDatabaseInstance(isMultiDomain());
	}

	public static synchronized DatabaseService getPbnUserDatabase()
	{
		if(pbnUserDatabase == null)
		{
			pbnUserDatabase = new DatabaseHolder("pbn_user_", DatabaseManager.getSqlProperty(R.raw.sql, DatabaseManager.SQL_USER_VERSION_PROPERTY), true);
		}
		return pbnUserDatabase.getDatabaseInstance(isMultiDomain());
	}

	private static boolean isMultiDomain()
	{
		return LibraryApplication.context.getResources().getBoolean(R.bool.has_multiple_domains);
	}
}
