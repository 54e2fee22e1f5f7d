/*
 * Keeps one lazily created holder for the main database, with no name prefix, and one for the
 * per-user database, with the "user_" prefix. Each holder is built with a schema version read from
 * the sql properties raw resource. getMainDatabase and getUserDatabase return an instance chosen
 * by the multi-domain resource flag. getDatabase hands back the holder's existing service or
 * creates it, recreating the main database when the app domain id differs from the last one
 * started and the user database when its name no longer matches the current domain's db_name. All
 * state is static and shared by every caller.
 */
package com.zenvevia.amp.lib.persistance;

import android.content.Context;
import android.content.res.Resources;

import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager
{
    // module constants
	private static final String USER_DATABASE_PREFIX = "user_";
	/**
	 * Keys read from the sql raw resource: the main database uses sql.version and the user
	 * database uses sql.user.version.
	 */
	public static final String SQL_VERSION_PROPERTY = "sql.version";
	public static final String SQL_USER_VERSION_PROPERTY = "sql.user.version";

    /**
     * Null until first requested; once set, a holder is kept and only the database it owns is
     * recreated.
     */
    private static DatabaseHolder mainDatabase;
    private static DatabaseHolder userDatabase;

    /**
     * Lazily builds the holder, then lets it pick the instance by the multi-domain flag; unlike
     * getDatabase, no domain-change check is made here.
     */
    public static DatabaseService getUserDatabase()
    {
        // populate variable if needed
        if (userDatabase == null)
        {
            userDatabase = new DatabaseHolder(USER_DATABASE_PREFIX, getSqlProperty(R.raw.sql, SQL_USER_VERSION_PROPERTY), true);
        }

        return userDatabase.getDatabaseInstance(isMultiDomain());
    }

    public static DatabaseService getMainDatabase()
    {
        if (mainDatabase == null)
        {
            mainDatabase = new DatabaseHolder("", getSqlProperty(R.raw.sql, SQL_VERSION_PROPERTY), false);
        }

        return mainDatabase.getDatabaseInstance(isMultiDomain());
    }

	/**
	 * Shares the class lock with both create methods, so only one thread at a time runs any of
	 * these paths.
	 */
	public synchronized static DatabaseService getDatabase(boolean isUserDatabase) throws IOException
	{
            // The current domain id string is parsed to an integer; a non-numeric id throws
            // NumberFormatException here.
            Integer appDomainId = Integer.valueOf(AppDomain.getAppDomainID());
		// the app domain changed since the main database was started, so recreate it
		if(!isUserDatabase && DatabaseServiceImpl.lastDomainStarted != null && appDomainId != DatabaseServiceImpl.lastDomainStarted.get())
		{
            // The check is skipped while lastDomainStarted is null. When it fires, the new domain
            // is recorded before recreating: last started 3, now 5, so 5 is stored and a following
            // call for domain 5 passes the check.
            DatabaseServiceImpl.lastDomainStarted = new AtomicInteger(appDomainId.intValue());
			return createMainDatabase();
		}
		
        DatabaseService database;
        if(isUserDatabase)
        {
        	// The user database is reused only while its name still equals "user_" plus the
        	// current db_name; switching to a domain with another db_name forces
        	// createUserDatabase.
        	if(userDatabase != null && userDatabase.getDatabaseService() != null && userDatabase.getDBName().equals(getUserDbName()))
        		database = userDatabase.getDatabaseService();
        	else
        		database = createUserDatabase();
        }
        else
        {
        	if(mainDatabase != null && mainDatabase.getDatabaseService() != null)
        		database = mainDatabase.getDatabaseService();
        	else
        		database = createMainDatabase();
        }

        return database;
    }

    public static String getDBName()
    {
        // The resource id is resolved by name at run time through AppDomain.getResID rather than
        // taken from a fixed R constant.
        int dbName = AppDomain.getResID(LibraryApplication.context, "db_name");
        return LibraryApplication.context.getResources().getString(dbName);
    }

    public static String getUserDbName()
    {
        String name = DatabaseManager.getDBName();
        // For a db_name of "app" this returns "user_app", the same prefix the user holder is built
        // with.
        name = USER_DATABASE_PREFIX + name;
        return name;
    }

    private synchronized static DatabaseService createUserDatabase() throws IOException
    {
        if (userDatabase == null)
        {
            userDatabase = new DatabaseHolder(USER_DATABASE_PREFIX, getSqlProperty(R.raw.sql, SQL_USER_VERSION_PROPERTY), true);
        }

        // Always asks the holder to create the database, even when the holder already existed.
        return userDatabase.createDatabase();
    }

    private synchronized static DatabaseService createMainDatabase() throws IOException
    {
        if (mainDatabase == null)
        {
            mainDatabase = new DatabaseHolder("", getSqlProperty(R.raw.sql, SQL_VERSION_PROPERTY), false);
        }

        return mainDatabase.createDatabase();
    }

    private static boolean isMultiDomain()
    {
        Context curContext = LibraryApplication.context;
        // Read from the has_multiple_domains boolean resource on every call.
        return curContext.getResources().getBoolean(R.bool.has_multiple_domains);
    }

    /**
     * Gets the integer value of the property specified by the given propertyName propName.
     *
     * @param nSqlPropertiesId Raw resource id of the properties file
     * @param propName Name of the property
     * @return The int value of the specified property, or 0 if it can't be read.
     */
    public static int getSqlProperty(int nSqlPropertiesId, String propName)
    {
        Resources resources = LibraryApplication.context.getResources();
        try
        {
            InputStream fis = resources.openRawResource(nSqlPropertiesId);

            Properties properties = new Properties();
            properties.load(fis);
            fis.close();

            // A missing property passes null to parseInt, which throws NumberFormatException, so
            // both missing and non-numeric values return 0; read errors are printed and also
            // return 0.
            return Integer.parseInt(properties.getProperty(propName));
        }
        catch (NumberFormatException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return 0;
    }
}
