/*
 * Installs and reads a tiled map stored as folders. DownloadMapTask streams the zip from mapPath,
 * unpacks it into a sibling folder ending in ".part" and renames that to the map folder only when
 * the whole unpack has succeeded, so isMapInstalled never sees a half-written map. Both tasks end
 * in scan, which walks zoom, column and row folders into a TileMapInfo and hands it to the
 * delegate on the main thread. Call isMapInstalled to choose between the two tasks.
 */
package com.zenvevia.amp.lib.map.tiled;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.zenvevia.amp.lib.LibraryApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A tiled map: a zip package of zoom/x/y.png tiles (rows counted from the south) at its path,
 * unpacked into files/maps/&lt;package name&gt;/. Processing finds its zoom levels and the tiles
 * of each and tells the delegate.
 */
public class TileFactory
{
	private static final String TAG = "TileFactory";
	private final Activity activity;
	private final ProcessMapDelegate delegate;
	private final int mapId;
	private final String mapPath;

	public interface ProcessMapDelegate
	{
		void finishedProcessingMap(TileMapInfo result);
	}

	public TileFactory(Activity activity, ProcessMapDelegate delegate, int mapId, String mapPath)
	{
		this.activity = activity;
		this.delegate = delegate;
		this.mapId = mapId;
		this.mapPath = mapPath;
	}

	public String getMapFolderName()
	{
		// Takes the last path segment and drops ".zip": a path ending in "/tiles/city.zip" gives
		// "city".
		String name = mapPath.substring(mapPath.lastIndexOf('/') + 1);
		return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
	}

	private File getMapFolder()
	{
		return new File(new File(LibraryApplication.context.getFilesDir(), "maps"), getMapFolderName());
	}

	public boolean isMapInstalled()
	{
		return getMapFolder().isDirectory();
	}

	public ProcessMapTask createNewProcessMapTask()
	{
		return new ProcessMapTask();
	}

	public DownloadMapTask createNewDownloadMapTask()
	{
		return new DownloadMapTask();
	}

	/**
	 * Reads only names, not images: a file 12/3205/1570.png adds column 3205 and row 1570 to zoom
	 * 12.
	 */
	private TileMapInfo scan()
	{
		TileMapInfo info = new TileMapInfo();
		File[] zoomFolders = getMapFolder().listFiles();
		// listFiles returns null for a missing folder, so an absent map scans as empty, leaving
		// minZoom at Integer.MAX_VALUE and maxZoom at Integer.MIN_VALUE.
		for(File zoomFolder : zoomFolders == null ? new File[0] : zoomFolders)
		{
			File[] columns = zoomFolder.listFiles();
			// Only folders with all-digit names count as zoom levels, so stray files are skipped.
			if(!zoomFolder.getName().matches("\\d+") || columns == null)
			{
				continue;
			}
			ZoomInfo zoom = new ZoomInfo();
			for(File column : columns)
			{
				String[] rows = column.list();
				for(String row : rows == null ? new String[0] : rows)
				{
					zoom.include(Integer.parseInt(column.getName()), Integer.parseInt(row.substring(0, row.indexOf('.'))));
				}
			}
			int level = Integer.parseInt(zoomFolder.getName());
			info.zoomLevels.put(level, zoom);
			info.minZoom = Math.min(info.minZoom, level);
			info.maxZoom = Math.max(info.maxZoom, level);
		}
		return info;
	}

	public class ProcessMapTask extends AsyncTask<Void, Void, TileMapInfo>
	{
		@Override
		protected TileMapInfo doInBackground(Void... nothing)
		{
			return scan();
		}

		@Override
		protected void onPostExecute(TileMapInfo info)
		{
			// Called even when the scan found no levels.
			delegate.finishedProcessingMap(info);
		}
	}

	/** Downloads and unpacks the map's package, then processes it. */
	public class DownloadMapTask extends AsyncTask<Void, Void, TileMapInfo>
	{
		@Override
		protected TileMapInfo doInBackground(Void... nothing)
		{
			File folder = getMapFolder();
			File partial = new File(folder.getPath() + ".part");
			try
			{
				ZipInputStream zip = new ZipInputStream(new URL(mapPath).openStream());
				try
				{
					byte[] buffer = new byte[8192];
					for(ZipEntry entry; (entry = zip.getNextEntry()) != null; )
					{
						File file = new File(partial, entry.getName());
						// Entries whose canonical path lies outside the ".part" folder are
						// skipped, as are directory entries, since parents are made as files are
						// written.
						if(entry.isDirectory() || !file.getCanonicalPath().startsWith(partial.getCanonicalPath()))
						{
							continue;
						}
						file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file);
						for(int read; (read = zip.read(buffer)) != -1; )
						{
							out.write(buffer, 0, read);
						}
						out.close();
					}
				}
				finally
				{
					zip.close();
				}
				// renameTo fails when the target already exists, which ends the task as an error.
				if(!partial.renameTo(folder))
				{
					throw new IOException("could not install " + folder);
				}
				return scan();
			}
			catch(IOException e)
			{
				Log.e(TAG, "could not download map " + mapId + " from " + mapPath, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(TileMapInfo info)
		{
			// On failure the delegate is not called, so the error shows only in the log.
			if(info != null && activity != null)
			{
				delegate.finishedProcessingMap(info);
			}
		}
	}

	public static class TileMapInfo
	{
		/**
		 * These sentinels stay in place for a map with no zoom folders.
		 */
		private int minZoom = Integer.MAX_VALUE;
		private int maxZoom = Integer.MIN_VALUE;
		private final SparseArray<ZoomInfo> zoomLevels = new SparseArray<ZoomInfo>();

		public int getMinZoom()
		{
			return minZoom;
		}

		public int getMaxZoom()
		{
			return maxZoom;
		}

		public SparseArray<ZoomInfo> getZoomLevels()
		{
			return zoomLevels;
		}
	}

	/** The tiles a zoom level has, as the range of their columns and rows. */
	public static class ZoomInfo
	{
		/**
		 * The ranges start inverted so the first include sets both ends.
		 */
		private int minXTile = Integer.MAX_VALUE;
		private int maxXTile = Integer.MIN_VALUE;
		private int minYTile = Integer.MAX_VALUE;
		private int maxYTile = Integer.MIN_VALUE;

		void include(int x, int y)
		{
			minXTile = Math.min(minXTile, x);
			maxXTile = Math.max(maxXTile, x);
			minYTile = Math.min(minYTile, y);
			maxYTile = Math.max(maxYTile, y);
		}

		public int getMinXTile()
		{
			return minXTile;
		}

		public int getMaxXTile()
		{
			return maxXTile;
		}

		public int getMinYTile()
		{
			return minYTile;
		}

		public int getMaxYTile()
		{
			return maxYTile;
		}
	}
}
