/*
 * The overlay reads bitmaps with getTile, which prefers the visible map over the LRU cache.
 * cacheImages loads tiles from disk on a background task into the cache, then asks the overlay to
 * redraw. Both maps are guarded by the provider's lock.
 */
package com.zenvevia.amp.lib.map.gps_map.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The tile images of a tiled map's folder (zoom/x/y.png) for the Amazon map's overlay, kept in a
 * cache of the last ones drawn.
 */
public class KindleTileProvider
{
	private final File folder;
	private KindleTilesOverlay overlay;
	private int cacheSize = 16;
	/**
	 * Access order true makes this an LRU in which each get counts as use. removeEldestEntry drops
	 * one entry per put, so shrinking cacheSize from 16 to 4 trims one entry per later put, not
	 * all at once.
	 */
	private final Map<Tile, Bitmap> cache = new LinkedHashMap<Tile, Bitmap>(16, 0.75f, true)
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<Tile, Bitmap> eldest)
		{
			return size() > cacheSize;
		}
	};
	/**
	 * Has no size limit; it holds tiles until clearVisibleTiles or clearAllCaches.
	 */
	private final Map<Tile, Bitmap> visible = new HashMap<Tile, Bitmap>();

	public KindleTileProvider(File folder)
	{
		this.folder = folder;
	}

	public void setOverlay(KindleTilesOverlay overlay)
	{
		this.overlay = overlay;
	}

	public void setCacheSize(int cacheSize)
	{
		this.cacheSize = cacheSize;
	}

	public synchronized Bitmap getTile(Tile tile)
	{
		return visible.containsKey(tile) ? visible.get(tile) : cache.get(tile);
	}

	public synchronized void addToVisibleCache(Tile tile, Bitmap bitmap)
	{
		visible.put(tile, bitmap);
	}

	public synchronized void clearVisibleTiles()
	{
		visible.clear();
	}

	public synchronized void clearAllCaches()
	{
		visible.clear();
		cache.clear();
	}

	/** Loads the tiles' images off the main thread, then has the overlay drawn again. */
	public void cacheImages(final Set<Tile> tiles)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... nothing)
			{
				for(Tile tile : tiles)
				{
					// Tile x 3, y 5 at zoom 4 is read from 4/3/5.png under the folder.
					File file = new File(folder, tile.getZoom() + "/" + tile.getX() + "/" + tile.getY() + ".png");
					// A missing or undecodable file is skipped, and getTile keeps returning null
					// for that tile.
					Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
					if(bitmap != null)
					{
						synchronized(KindleTileProvider.this)
						{
							cache.put(tile, bitmap);
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing)
			{
				// Runs on the main thread, even when nothing was loaded.
				requestRedraw();
			}
		}.execute();
	}

	public void requestRedraw()
	{
		if(overlay != null)
		{
			overlay.requestRedrawNoCache();
		}
	}
}
