/*
 * Keeps one database open per holder and reopens it when needed. getDatabaseInstance returns the
 * current DatabaseServiceImpl unless none exists or it is closed. It also reopens a main database
 * in a multi-domain app when the live domain differs from the one it was opened for.
 * createDatabase then closes the old service, deletes its file when a main database changed
 * domain, and opens a fresh one. Both methods are synchronized on the holder, so a lookup never
 * sees a half-finished reopen.
 */
package com.zenvevia.amp.lib.persistance;

import android.util.Log;

import com.zenvevia.amp.lib.AppDomain;

import java.io.IOException;

/**
 * Holds one database of the app: its name prefix, schema version and whether it holds user data.
 * A main database is recreated when the app domain changes in a multi-domain app.
 */
public class DatabaseHolder
{
	private static final String TAG = "DatabaseHolder";
	private final String namePrefix;
	private final int version;
	private final boolean isUserDb;
	private DatabaseServiceImpl databaseService;
	/**
	 * Domain ID read when the current service was created; compared with the live domain to decide
	 * whether to reopen and wipe.
	 */
	private String startedDomain;

	public DatabaseHolder(String namePrefix, int version, boolean isUserDb)
	{
		this.namePrefix = namePrefix;
		this.version = version;
		this.isUserDb = isUserDb;
	}

	public synchronized DatabaseService getDatabaseInstance(boolean isMultiDomain)
	{
		try
		{
			if(databaseService == null || !databaseService.isOpen()
					|| (isMultiDomain && !isUserDb && !AppDomain.getAppDomainID().equals(startedDomain)))
			{
				return createDatabase();
			}
			return databaseService;
		}
		catch(IOException e)
		{
			Log.e(TAG, "could not open " + getDBName(), e);
			throw new IllegalStateException(e);
		}
	}

	DatabaseService getDatabaseService()
	{
		return databaseService;
	}

	String getDBName()
	{
		return namePrefix + DatabaseManager.getDBName();
	}

	/**
	 * Opens the database anew. A main database opened before for another app domain starts empty;
	 * a user database keeps its data.
	 */
	synchronized DatabaseService createDatabase() throws IOException
	{
		String domain = AppDomain.getAppDomainID();
		if(databaseService != null)
		{
			databaseService.close();
			if(!isUserDb && !domain.equals(startedDomain))
			{
				databaseService.deleteDatabase();
			}
		}
		startedDomain = domain;
		databaseService = new DatabaseServiceImpl(getDBName(), version, isUserDb);
		return databaseService;
	}
}
