/*
 * Wraps one SQLiteDatabase opened through an SQLiteOpenHelper and forwards the DatabaseService
 * calls to it. The constructor first loads the numbered schema statements from a raw properties
 * resource. The helper runs them in key order on a new file, and on a version change it drops
 * every app table and runs them again. The database is then opened for writing at once. Most
 * methods pass straight through; a few add upsert logic, lookups in ItemExtraProperties and
 * AppDomainSettings, ATTACH/DETACH by file name, and a separate JDBC query path.
 */
package com.zenvevia.amp.lib.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A DatabaseService on an SQLite file of the app. The schema is the numbered "sql.main.N" (or
 * "sql.user.N") statements of the raw sql properties; a new version recreates the tables.
 */
public class DatabaseServiceImpl implements DatabaseService
{
	/** App domain whose content the main database was last opened for. */
	static AtomicInteger lastDomainStarted;

	private final String name;
	/**
	 * Taken and released only through lock() and unlock(); nothing else in this class acquires it,
	 * so callers use it to serialise their own work on this database.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private final SQLiteOpenHelper helper;
	/**
	 * Opened once in the constructor and kept for the object's life; close() goes through the
	 * helper, after which isOpen() reports false.
	 */
	private final SQLiteDatabase database;

	DatabaseServiceImpl(String name, int version, final boolean isUserDb) throws IOException
	{
		this.name = name;
		// With no matching keys the map is empty and onCreate creates no tables.
		final Map<Integer, String> schema = readSchema(isUserDb ? "sql.user." : "sql.main.");
		// SQLiteOpenHelper rejects a version below 1, so Math.max turns 0 or a negative version
		// into 1; e.g. version 0 opens as version 1.
		helper = new SQLiteOpenHelper(LibraryApplication.context, name, null, Math.max(version, 1))
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// TreeMap values come out in ascending numeric key order, so statement 2 runs
				// before statement 10.
				for(String statement : schema.values())
				{
					db.execSQL(statement);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
				// Lists every table except SQLite's internal ones and Android's locale table, so
				// the upgrade clears all app tables whatever the old schema held.
				Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
				while(tables.moveToNext())
				{
					// Names are quoted so a table name with spaces or a keyword still drops.
					db.execSQL("DROP TABLE IF EXISTS \"" + tables.getString(0) + "\"");
				}
				tables.close();
				// Rebuilds from the current schema on empty tables, so an upgrade never carries
				// rows across versions, for user databases too.
				onCreate(db);
			}
		};
		// Opening here makes onCreate or onUpgrade run inside the constructor, so a schema SQL
		// failure surfaces from new rather than from a later query.
		database = helper.getWritableDatabase();
		if(!isUserDb)
		{
			// Set only for main databases, and the domain ID is parsed as a decimal integer.
			lastDomainStarted = new AtomicInteger(Integer.parseInt(AppDomain.getAppDomainID()));
		}
	}

	/**
	 * Keeps only keys made of the prefix followed by digits, keyed by that number; e.g. with
	 * prefix sql.main., key sql.main.3 goes in under 3 while sql.main.x and sql.user.3 are
	 * skipped. Keys sql.main.03 and sql.main.3 would both map to 3, so one replaces the other.
	 */
	private static Map<Integer, String> readSchema(String prefix) throws IOException
	{
		InputStream in = LibraryApplication.context.getResources().openRawResource(R.raw.sql);
		Properties properties = new Properties();
		try
		{
			properties.load(in);
		}
		finally
		{
			// Closed in finally so the resource stream is released even when load throws.
			in.close();
		}
		Map<Integer, String> schema = new TreeMap<Integer, String>();
		for(String key : properties.stringPropertyNames())
		{
			if(key.startsWith(prefix) && key.substring(prefix.length()).matches("\\d+"))
			{
				schema.put(Integer.valueOf(key.substring(prefix.length())), properties.getProperty(key));
			}
		}
		return schema;
	}

	void close()
	{
		helper.close();
	}

	boolean isOpen()
	{
		return database.isOpen();
	}

	@Override
	public void lock()
	{
		lock.lock();
	}

	@Override
	public void unlock()
	{
		lock.unlock();
	}

	// The database stays open until it is deleted or reopened, so holds need no count.
	@Override
	public void holdOpen()
	{
	}

	@Override
	public void finishHoldOpen()
	{
	}

	@Override
	public String getDatabaseName()
	{
		return name;
	}

	@Override
	public void waitForDatabaseReady()
	{
		// the database is open once the constructor returns
	}

	@Override
	public void deleteDatabase()
	{
		// Closes through the helper first so the file is not held open when Context.deleteDatabase
		// removes it.
		close();
		LibraryApplication.context.deleteDatabase(name);
	}

	@Override
	public Cursor query(String table, String[] columns)
	{
		return database.query(table, columns, null, null, null, null, null);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String... selectionArgs)
	{
		return database.query(table, columns, selection, selectionArgs, null, null, null);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder)
	{
		return database.query(table, columns, selection, selectionArgs, groupBy, having, sortOrder);
	}

	@Override
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit)
	{
		return database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit)
	{
		return database.query(table, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	@Override
	public Cursor rawQuery(String sql, String... selectionArgs)
	{
		return database.rawQuery(sql, selectionArgs);
	}

	@Override
	public Cursor rawQuery(String sql)
	{
		return database.rawQuery(sql, null);
	}

	@Override
	public long insert(String table, ContentValues values)
	{
		return database.insert(table, null, values);
	}

	@Override
	public long replace(String table, ContentValues values)
	{
		return database.replace(table, null, values);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String... whereArgs)
	{
		return database.update(table, values, whereClause, whereArgs);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause)
	{
		return database.update(table, values, whereClause, null);
	}

	@Override
	public int delete(String table, String whereClause, String... whereArgs)
	{
		return database.delete(table, whereClause, whereArgs);
	}

	@Override
	public int delete(String table, String whereClause)
	{
		return database.delete(table, whereClause, null);
	}

	@Override
	public int deleteAll(String table)
	{
		// The transaction makes the delete all-or-nothing; endTransaction in finally rolls back if
		// delete throws before setTransactionSuccessful.
		database.beginTransaction();
		try
		{
			// The where clause "1" matches every row and makes SQLite report how many rows it
			// removed.
			int deleted = database.delete(table, "1", null);
			database.setTransactionSuccessful();
			return deleted;
		}
		finally
		{
			database.endTransaction();
		}
	}

	@Override
	public void insert(String table, String column, String value)
	{
		ContentValues values = new ContentValues();
		values.put(column, value);
		insert(table, values);
	}

	@Override
	public void insert(String table, String column, int value)
	{
		ContentValues values = new ContentValues();
		values.put(column, value);
		insert(table, values);
	}

	@Override
	public void insert(String table, String column, double value)
	{
		ContentValues values = new ContentValues();
		values.put(column, value);
		insert(table, values);
	}

	@Override
	public long insertOrUpdate(String table, ContentValues values, String whereClause)
	{
		// Updates first with the caller's clause and no arguments, inserting only when no row
		// changed. An update does not yield a row ID, so the result is taken from the values' id
		// column, or -1 when that is absent.
		if(database.update(table, values, whereClause, null) > 0)
		{
			return values.getAsLong(ID_COLUMN_NAME) == null ? -1 : values.getAsLong(ID_COLUMN_NAME);
		}
		return database.insert(table, null, values);
	}

	@Override
	public long insertOrUpdate(String table, ContentValues values)
	{
		String id = values.getAsString(ID_COLUMN_NAME);
		// Without an id value it always inserts. E.g. id "7" matching a row updates it and returns
		// 7; no match falls through to insert, which returns the new row ID or -1 on failure.
		if(id != null && database.update(table, values, ID_COLUMN_NAME + " = ?", new String[] {id}) > 0)
		{
			return Long.parseLong(id);
		}
		return database.insert(table, null, values);
	}

	@Override
	public void setTransactionSuccessful()
	{
		database.setTransactionSuccessful();
	}

	@Override
	public void beginTransaction()
	{
		// Non-exclusive (immediate) mode lets other connections keep reading during the
		// transaction.
		database.beginTransactionNonExclusive();
	}

	@Override
	public void endTransaction()
	{
		database.endTransaction();
	}

	@Override
	public void attachDatabase(String databasePath)
	{
		// The path is a bound argument while the alias is the file's base name, which
		// detachDatabase rebuilds the same way; e.g. a path ending in other.db attaches as
		// "other.db", so its tables are reached as "other.db".TableName.
		database.execSQL("ATTACH DATABASE ? AS \"" + new java.io.File(databasePath).getName() + "\"", new Object[] {databasePath});
	}

	@Override
	public void attachDatabase(DatabaseService other)
	{
		// Resolves the other service's name to its file in the app's database folder, where the
		// helper created it.
		attachDatabase(LibraryApplication.context.getDatabasePath(other.getDatabaseName()).getPath());
	}

	@Override
	public void detachDatabase(String databasePath)
	{
		database.execSQL("DETACH DATABASE \"" + new java.io.File(databasePath).getName() + "\"");
	}

	@Override
	public void detachDatabase(DatabaseService other)
	{
		detachDatabase(LibraryApplication.context.getDatabasePath(other.getDatabaseName()).getPath());
	}

	@Override
	public Map<String, String> getItemExtraProperties(int itemId, Object sharedPreferences)
	{
		// The second argument is ignored; the result comes from this database alone.
		return getItemExtraProperties(itemId);
	}

	@Override
	public Map<String, String> getItemExtraProperties(int itemId)
	{
		Map<String, String> properties = new HashMap<String, String>();
		// Each property name maps to its value; a name on two rows keeps the last one read, and an
		// item with no rows gives an empty map.
		Cursor cursor = database.rawQuery("SELECT PropertyName, Value FROM ItemExtraProperties WHERE ItemId = ?",
				new String[] {Integer.toString(itemId)});
		while(cursor.moveToNext())
		{
			properties.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return properties;
	}

	@Override
	public String getItemExtraProperty(int itemId, String extraPropertyName)
	{
		return getItemExtraProperty(itemId, extraPropertyName, null);
	}

	@Override
	public String getItemExtraProperty(int itemId, String extraPropertyName, String defaultValue)
	{
		return firstValue("SELECT Value FROM ItemExtraProperties WHERE ItemId = ? AND PropertyName = ?", defaultValue,
				Integer.toString(itemId), extraPropertyName);
	}

	@Override
	public String getAppDomainSetting(String settingName)
	{
		return firstValue("SELECT Value FROM AppDomainSettings WHERE Name = ?", null, settingName);
	}

	@Override
	public Map<String, String> getAppDomainSettings()
	{
		Map<String, String> settings = new HashMap<String, String>();
		Cursor cursor = database.rawQuery("SELECT Name, Value FROM AppDomainSettings", null);
		while(cursor.moveToNext())
		{
			settings.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return settings;
	}

	/**
	 * Returns column 0 of the first row, or the default when the query yields no rows; a row whose
	 * value is SQL NULL gives null, not the default. The cursor is closed on both paths.
	 */
	private String firstValue(String sql, String defaultValue, String... args)
	{
		Cursor cursor = database.rawQuery(sql, args);
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Runs the query on a JDBC connection of its own to the same file.
	 */
	@Override
	public ResultSet rawQueryWithResultSet(String sql)
	{
		try
		{
			// Opens the file by its full path through the JDBC SQLite driver, a connection apart
			// from the Android one; SQLException becomes an unchecked IllegalStateException so
			// callers need no throws clause.
			String path = LibraryApplication.context.getDatabasePath(name).getPath();
			return DriverManager.getConnection("jdbc:sqlite:" + path).createStatement().executeQuery(sql);
		}
		catch(SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
