package com.zenvevia.amp.lib.persistance;

import android.content.ContentValues;
import android.database.Cursor;

import java.sql.ResultSet;
import java.util.Map;

/**
 * An interface that contains methods to interact with a database.
 * The methods generally mirror the android.database.sqlite.SQLiteDatabase Interface.
 *
 */
public interface DatabaseService
{
	/**
	 * Android's CursorAdapter requires a column with this exact name. insertOrUpdate without a
	 * where clause matches existing rows on this column.
	 */
	public final static String ID_COLUMN_NAME = "_id";

	/**
	 * Locks the database.
	 */
	void lock();

    /**
     * Tells the database to hold itself open until finishHoldOpen() is
     * called. This method may be called multiple times in which case this
     * many calls to finishHoldOpen() must be made before the database
     * actually closes.
     */
    void holdOpen();

    /**
     * Removes a hold on this database's being closed due to inactivity.
     */
    void finishHoldOpen();

	/**
	 * Unlocks the database.
	 */
	void unlock();

	/**
	 * Returns the name of the database.
	 * @return the name of the database.
	 */
	String getDatabaseName();

	/**
	 * Will wait for the database to be initialized.
	 * This is generally called when a thread accesses a database
	 * but the initial call is still running. Once the database initialization,
	 * in its thread is finished, it will notify all threads waiting on this
	 * object and the current thread holding up the execution will continue.
	 */
	void waitForDatabaseReady();

    /**
     * If called on an attached database then the database will be invalidated
     * and closed.  Otherwise the database will be deleted from the file system.
     */
    void deleteDatabase();

	/**
	 * Query the given table, returning a {@link Cursor} over the result set.
	 * @param table The table name to compile the query against.
	 * @param columns the list of columns to include in the result or null
	 * @return cursor A {@link Cursor} object, which is positioned before the first entry.
	 */
	Cursor query(String table, String[] columns);

	/**
	 * Query the given table, returning a {@link Cursor} over the result set.
	 * @param table The table name to compile the query against.
	 * @param columns
	 *            A list of which columns to return. Passing null will return all columns.
	 * @param selection 
	 * 			  The predicate that will be used to retrieve the recordSet.
	 * @param selectionArgs 
	 * 			  An array of strings that will be placed in the selection (where clause) where '?' is typed.
	 * 			  Use this to protect against sql injection of a where clause.
	 * @return cursor A {@link Cursor} object, which is positioned before the first entry.
	 */
	Cursor query(String table, String[] columns, String selection, String... selectionArgs);

	/**
	 * Query the given table, returning a {@link Cursor} over the result set.
	 * @param table The table name to compile the query against.
	 * @param columns
	 *            A list of which columns to return. Passing null will return all columns.
	 * @param selection
	 *            A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself). Passing null will return all rows.
	 * @param selectionArgs
	 *            You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection. The values will be bound as Strings.
	 * @param sortOrder
	 *            How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, 
	 *            which may be unordered.
	 * @return cursor A {@link Cursor} object, which is positioned before the first entry.
	 */
	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder);
        
	/**
	 * Query the given table, returning a {@link Cursor} over the result set.
	 * @param table The table name to compile the query against.
	 * @param columns
	 *            A list of which columns to return. Passing null will return all columns.
	 * @param selection
	 *            A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself). Passing null will return all rows.
	 * @param selectionArgs
	 *            You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection. The values will be bound as Strings.
	 * @param sortOrder
	 *            How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, 
	 *            which may be unordered.
         * @param distinct
         *            Return only distinct(different) values.
	 * @return cursor A {@link Cursor} object, which is positioned before the first entry.
	 */
	Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit);
        
	/**
	 * Query the given table, returning a {@link Cursor} over the result set.
	 * @param table The table name to compile the query against.
	 * @param columns
	 *            A list of which columns to return. Passing null will return all columns.
	 * @param selection
	 *            A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself). Passing null will return all rows.
	 * @param selectionArgs
	 *            You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection. The values will be bound as Strings.
	 * @param sortOrder
	 *            How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, 
	 *            which may be unordered.
	 * @return cursor A {@link Cursor} object, which is positioned before the first entry.
	 */
	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit);

	/**
	 * Runs the provided SQL and returns a {@link Cursor} over the result set.
	 * @param sql the SQL query. The SQL string must not be ; terminated.
	 * @param selectionArgs You may include ?s in where clause in the query, which will be replaced by the values from selectionArgs. The values will be bound as Strings.
	 * @return A {@link Cursor} object, which is positioned before the first entry.
	 */
	Cursor rawQuery(String sql, String... selectionArgs);

	/**
	 * Runs the provided SQL and returns a {@link Cursor} over the result set.
	 * Used when using a sprocs.
	 * NO Parameters can be used.
	 * @param sql the SQL query. The SQL string must not be ; terminated.
	 * You may not include ?s in where clause in the query.
	 * @return A {@link Cursor} object, which is positioned before the first entry.
	 */
	Cursor rawQuery(String sql);

	/**
	 * Convenience method for inserting a row into the database.
	 * @param table the table to insert the row into.
	 * @param values this map contains the initial column values for the row. The keys should be the column names and the values the column values
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	long insert(String table, ContentValues values);
        
	/**
	 * Convenience method for replacing a row in the database.
	 * @param table the table to replace the row in.
	 * @param values this map contains the initial column values for the row. The keys should be the column names and the values the column values
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	long replace(String table, ContentValues values);

	/**
	 * Convenience method for updating rows in the database.
	 * @param table the table to update in
	 * @param values a map from column names to new column values. null is a valid value that will be translated to NULL.
	 * @param whereClause the optional WHERE clause to apply when updating. Passing null will update all rows.
	 * @return the number of rows affected
	 */
	int update(String table, ContentValues values, String whereClause, String... whereArgs);

	/**
	 * Convenience method for updating rows in the database.
	 * @param table the table to update in
	 * @param values a map from column names to new column values. null is a valid value that will be translated to NULL.
	 * @param whereClause the optional WHERE clause to apply when updating. Passing null will update all rows.
	 * @return the number of rows affected
	 */
	int update(String table, ContentValues values, String whereClause);
	
	
	/**
	 * Convenience method for deleting rows in the database.
	 * @param table the table to delete from
	 * @param whereClause the optional WHERE clause to apply when deleting. Passing null will delete all rows.
	 * @param whereArgs
	 * 			  You may include ?s in where clause in the query, 
	 * 			  which will be replaced by the values from whereArgs. 
	 * 			  The values will be bound as Strings.
	 * @return the number of rows affected if a whereClause is passed in, 0 otherwise. To remove all rows and get a count pass "1" as the whereClause.
	 */
	int delete(String table, String whereClause, String... whereArgs);
	
	/**
	 * Convenience method for deleting rows in the database.
	 * @param table the table to delete from
	 * @param whereClause the optional WHERE clause to apply when deleting. Passing null will delete all rows.
	 * @return the number of rows affected if a whereClause is passed in, 0 otherwise. To remove all rows and get a count pass "1" as the whereClause.
	 */
	int delete(String table, String whereClause);
        
        /**
	 * Convenience method to delete All rows form a table.
         * This will be performed in a transaction.
	 * @param table the table to delete from
	 * @return the number of rows affected
	 */
	int deleteAll(String table);

	/**
	 * Inserts the row into the database with the given string
	 * in that column in that table
	 * @param table the table to insert into
	 * @param column the column name
	 * @param value the value to be inserted
	 */
	public void insert(String table, String column, String value);
	
	/**
	 * Inserts the row into the database with the given int
	 * in that column in that table
	 * @param table the table to insert into
	 * @param column the column name
	 * @param value the value to be inserted
	 */
	public void insert(String table, String column, int value);
	
	/**
	 * Inserts the row into the database with the given double
	 * in that column in that table
	 * @param table the table to insert into
	 * @param column the column name
	 * @param value the value to be inserted
	 */
	public void insert(String table, String column, double value);
	
	/**
	 * Convenience method for updating a row in the database or inserting it if it was not already created.
	 * @param table the table to update in
	 * @param values a map from column names to new column values. null is a valid value that will be translated to NULL.
	 * @param whereClause the optional WHERE clause to apply when updating. Passing null will update all rows.
	 * @return row ID
	 */
	public long insertOrUpdate(String table, ContentValues values, String whereClause);
	
	/**
	 * Convenience method for updating a row in the database or inserting it if it was not already created.
	 * Assumes the the table's whereClause is that table's ID_COLUMN_NAME = ?
	 * 
	 * @param table the table to update in
	 * @param values a map from column names to new column values. null is a valid value that will be translated to NULL.
	 * @return row ID
	 */
	public long insertOrUpdate(String table, ContentValues values);
	
	/**
	 * Marks the current transaction as successful. Do not do any more database work between calling this and calling endTransaction.
	 */
	public void setTransactionSuccessful();
        
	/**
	 * Starts a transaction in EXCLUSIVE mode.
	 */
	public void beginTransaction();

	/**
	 * Ends a transaction, this must be called after 
	 * a successful transaction to be done. 
	 * An exception will occur otherwise.
	 */
	public void endTransaction();

	/**
	 * Union this database connection with the one that is passed in.
	 * 
	 * @param database
	 */
	public void attachDatabase(String database);

	/**
	 * Replaces this database connection's representation of the passed in db
	 * with the one that is passed in.
	 * @param database
	 */
	public void attachDatabase(DatabaseService database);

	/**
	 * Detaches the database connection from this connection.
	 * @param databaseName the path to the attached database
	 */
	public void detachDatabase(String databaseName);

	/**
	 * Detaches the database connection from this connection.
	 * @param database
	 */
	public void detachDatabase(DatabaseService database);
	
	/**
	 * { "ExtraProperty1": "ExtraValue1", "ExtraProperty2" : "ExtraValue2" }
	 * Gets the extra properties of Content table
	 * @param itemId Content Id
	 * @param sharedPreferences SharedPreferences key
	 * @return map of the item's ExtraProperty names to values
	 */
	public Map<String, String> getItemExtraProperties(int itemId, Object sharedPreferences);
	
	/**
	 * { "ExtraProperty1": "ExtraValue1", "ExtraProperty2" : "ExtraValue2" }
	 * Gets the extra properties of Content table
	 * @param itemId Content Id
	 * @return map of the item's ExtraProperty names to values
	 */
	public Map<String, String> getItemExtraProperties(int itemId);
	
	/**
	 * { "ExtraProperty1": "ExtraValue1", "ExtraProperty2" : "ExtraValue2" }
	 * Gets the extra property of Content table
	 * @param itemId Content Id
	 * @param extraPropertyName name of the ExtraProperty
	 * @return String value of the requested ExtraProperty
	 */
	public String getItemExtraProperty(int itemId, String extraPropertyName);
	
	/**
	 * Gets the extra property of Content table, or the given default.
	 * @param itemId Content Id
	 * @param extraPropertyName name of the ExtraProperty
	 * @param defaultValue the value used when the property isn't found
	 * @return String value of the requested ExtraProperty
	 */
	public String getItemExtraProperty(int itemId, String extraPropertyName, String defaultValue);
	
	/**
	 * Gets an app domain setting.
	 * @param settingName name of the setting
	 * @return the setting's value
	 */
	public String getAppDomainSetting(String settingName);
	
	/**
	 * Returns every app domain setting as a name-to-value map. getAppDomainSetting reads a single
	 * one by name.
	 */
	public Map<String, String> getAppDomainSettings();

    /**
     * Gives a JDBC ResultSet instead of an Android Cursor. Callers step through it with next() and
     * read columns with the java.sql getters rather than the Cursor API.
     */
    public ResultSet rawQueryWithResultSet(String sql);
}
