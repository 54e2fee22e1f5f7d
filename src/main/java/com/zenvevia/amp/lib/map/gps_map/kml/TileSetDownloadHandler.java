/*
 * A caller queues one job per tile with addCallable, then calls execute once. Jobs run on a
 * two-thread pool; each fetches the tile's data sets and stores one KmlTrailTile per trail under
 * the tile, in a map guarded by this object. The job that finishes last posts a single callback to
 * the main thread: the cancelled one if cancel was called, otherwise the completed one with a
 * snapshot of the tiles.
 */
package com.zenvevia.amp.lib.map.gps_map.kml;

import android.os.Handler;
import android.os.Looper;

import com.zenvevia.amp.lib.map.gps_map.tile.Tile;
import com.zenvevia.amp.lib.map.gps_map.tile.ZoomLevelTileBounds;
import com.zenvevia.amp.lib.map.gps_map.trail.NavigationDataSet;
import com.zenvevia.amp.lib.map.gps_map.trail.NavigationStyle;
import com.zenvevia.amp.lib.map.gps_map.trail.Trail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets the features of a set of KML tiles off the main thread; the listener hears on the main
 * thread when all are in, unless the set was cancelled.
 */
public class TileSetDownloadHandler
{
	private final OnTilesDownloadCompleteListener listener;
	private final KmlDataManager dataManager;
	private final Map<Tile, List<KmlTrailTile>> tiles = new HashMap<Tile, List<KmlTrailTile>>();
	private final List<Runnable> downloads = new ArrayList<Runnable>();
	/**
	 * Volatile, so pool threads and the main thread see cancel without locking.
	 */
	private volatile boolean cancelled;

	public interface OnTilesDownloadCompleteListener
	{
		void onDownloadStarted();
		void onDownloadCancelled();
		void onDownloadComplete(Map<Tile, List<KmlTrailTile>> tiles);
	}

	public TileSetDownloadHandler(OnTilesDownloadCompleteListener listener, KmlDataManager dataManager)
	{
		this.listener = listener;
		this.dataManager = dataManager;
	}

	public void addCallable(final Tile tile, final ZoomLevelTileBounds bounds, final String templateUrl,
			final Map<String, NavigationStyle> styles, final int x, final int y)
	{
		downloads.add(new Runnable()
		{
			@Override
			public void run()
			{
				List<KmlTrailTile> features = new ArrayList<KmlTrailTile>();
				// A null result counts as no data, so the tile is still stored, with an empty
				// list.
				List<NavigationDataSet> dataSets = dataManager.getDataSets(x, y, bounds.getZoomLevel(), templateUrl, true, false);
				for(NavigationDataSet dataSet : dataSets == null ? new ArrayList<NavigationDataSet>() : dataSets)
				{
					for(Trail trail : dataSet.getTrails())
					{
						features.add(new KmlTrailTile(trail, styles == null ? null : styles.get(trail.getStyleId())));
					}
				}
				addTiles(tile, features);
			}
		});
	}

	public synchronized void addTiles(Tile tile, List<KmlTrailTile> features)
	{
		tiles.put(tile, features);
	}

	public synchronized Map<Tile, List<KmlTrailTile>> getTiles()
	{
		return new HashMap<Tile, List<KmlTrailTile>>(tiles);
	}

	public void cancel()
	{
		cancelled = true;
	}

	public void execute()
	{
		// With no jobs it returns without calling the listener at all.
		if(downloads.isEmpty())
		{
			return;
		}
		final Handler mainThread = new Handler(Looper.getMainLooper());
		final ExecutorService executor = Executors.newFixedThreadPool(2);
		final List<Runnable> pending = new ArrayList<Runnable>(downloads);
		// A one-element array serves as a counter the jobs share, locked on itself: with three
		// jobs it goes 2, 1, 0, and only the job reaching 0 posts.
		final int[] remaining = {pending.size()};
		for(final Runnable download : pending)
		{
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					// Jobs after cancel skip their fetch but still count down, so the callback
					// still comes.
					if(!cancelled)
					{
						download.run();
					}
					synchronized(remaining)
					{
						if(--remaining[0] > 0)
						{
							return;
						}
					}
					mainThread.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Checked again on the main thread, so a cancel after the last job but
							// before this runs still reports cancelled.
							if(cancelled)
							{
								listener.onDownloadCancelled();
							}
							else
							{
								listener.onDownloadComplete(getTiles());
							}
						}
					});
				}
			});
		}
		executor.shutdown();
	}
}
