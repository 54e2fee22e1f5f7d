/*
 * Runs queued table downloads on a two-thread pool: addServiceToSync queues url and table pairs,
 * startSync hands a snapshot of the queue to worker threads, and each worker calls sync, records a
 * failed table, counts down and posts the remaining count to the delegate. The queue and failed
 * list are guarded by this object's lock; the countdown has its own lock.
 */
package com.zenvevia.amp.lib;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvevia.amp.lib.http.HttpAmpService;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads web services into tables of the main database. Each queued service answers a JSON
 * object whose member named after the table holds its rows; a table is replaced only by a complete
 * download. The delegate hears, on the main thread, how many downloads remain after each one.
 */
public class SyncCallableService
{
	private static final String TAG = "SyncCallableService";
	/**
	 * Each entry is {url, tableName}.
	 */
	private final List<String[]> queue = new ArrayList<String[]>();
	private final List<String> failedTables = new ArrayList<String>();

	public interface CallableDelegate
	{
		void updateProgress(int callablesRemaining);
	}

	/**
	 * @param lastSyncTime time of the table's last sync; the services answer every row, so callers
	 *            pass 0
	 */
	public synchronized void addServiceToSync(String url, String tableName, long lastSyncTime)
	{
		queue.add(new String[] {url, tableName});
	}

	public synchronized List<String> getFailedTables()
	{
		// A copy, so a caller can read it while workers may still be adding failures.
		return new ArrayList<String>(failedTables);
	}

	public synchronized void startSync(final CallableDelegate delegate)
	{
		// Taking a snapshot and clearing the queue means services added while this run works wait
		// for the next startSync.
		final List<String[]> services = new ArrayList<String[]>(queue);
		queue.clear();
		// Failures of an earlier run are dropped.
		failedTables.clear();
		final Handler mainThread = new Handler(Looper.getMainLooper());
		if(services.isEmpty())
		{
			// With nothing queued the delegate hears 0 at once, on the calling thread rather than
			// through the handler.
			delegate.updateProgress(0);
			return;
		}
		// A one-element array so the anonymous workers can share and change the count.
		final int[] remaining = {services.size()};
		// Two threads, so at most two downloads run at once.
		ExecutorService executor = Executors.newFixedThreadPool(2);
		for(final String[] service : services)
		{
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					if(!sync(service[0], service[1]))
					{
						synchronized(SyncCallableService.this)
						{
							// Recorded before the countdown, so when the delegate hears 0 the
							// failure list already holds every failed table.
							failedTables.add(service[1]);
						}
					}
					final int left;
					synchronized(remaining)
					{
						// Each worker gets a distinct count, e.g. with 7 services the delegate
						// receives each of 6 down to 0 exactly once.
						left = --remaining[0];
					}
					mainThread.post(new Runnable()
					{
						@Override
						public void run()
						{
							delegate.updateProgress(left);
						}
					});
				}
			});
		}
		// Stops new tasks from being accepted; queued ones still run and the threads end
		// afterwards.
		executor.shutdown();
	}

	/** The database a table is kept in: the main one. */
	protected DatabaseService getDatabase(String tableName)
	{
		// Every table goes to the main database; an override can route a table elsewhere.
		return DatabaseManager.getMainDatabase();
	}

	private boolean sync(String url, String tableName)
	{
		try
		{
			DatabaseService database = getDatabase(tableName);
			// Download and parsing finish before the lock, so a network or JSON failure never
			// touches the table.
			JsonObject answer = JsonParser.parseString(new String(HttpAmpService.readAll(new URL(url).openStream()), "UTF-8"))
					.getAsJsonObject();
			database.lock();
			database.beginTransaction();
			try
			{
				// Old rows go first, then every downloaded row is inserted, in one transaction.
				database.deleteAll(tableName);
				// A missing member makes getAsJsonArray return null and the loop throw, which
				// fails this table.
				for(JsonElement row : answer.getAsJsonArray(tableName))
				{
					ContentValues values = new ContentValues();
					for(Map.Entry<String, JsonElement> column : row.getAsJsonObject().entrySet())
					{
						// Every value is stored as its string form and JSON null as SQL null; a
						// value with no string form throws and fails the table.
						values.put(column.getKey(), column.getValue().isJsonNull() ? null : column.getValue().getAsString());
					}
					if(database.insert(tableName, values) == -1)
					{
						// A row that insert refuses stops the table here, before the transaction
						// is marked successful.
						throw new IllegalStateException("row not stored: " + values);
					}
				}
				database.setTransactionSuccessful();
			}
			finally
			{
				// Runs on every path, so the transaction always ends and the lock is always
				// released, even after a throw.
				database.endTransaction();
				database.unlock();
			}
			return true;
		}
		catch(Exception e)
		{
			Log.e(TAG, "could not sync " + tableName + " from " + url, e);
			return false;
		}
	}
}
