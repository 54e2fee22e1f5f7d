package com.zenvevia.amp.lib.map.gps_map.kml;

import android.content.Context;

import com.zenvevia.amp.lib.FileService;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.connect.ConnectivityService;
import com.zenvevia.amp.lib.http.HttpAmpService;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.map.gps_map.tile.Tile;
import com.zenvevia.amp.lib.map.gps_map.tile.TileManager;
import com.zenvevia.amp.lib.map.gps_map.tile.ZoomLevelTileBounds;
import com.zenvevia.amp.lib.map.gps_map.trail.NavigationDataSet;
import com.zenvevia.amp.lib.map.gps_map.trail.NavigationStyle;
import com.zenvevia.amp.lib.map.gps_map.trail.TrailManager;
import com.zenvevia.amp.lib.web.WebViewManager;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;

/**
 * Loads KML trail tiles and their styles, looking first in local storage, then in the cache, then
 * in bundled assets, then on the server.
 */
public class KmlDataManager
{	
	public static final String TAG = "GisDataManager";
	public static final String STYLE_FILENAME = "styles.kml";
	public static final String KML_FOLDER_PATH = "kmlTiles/";
	
	private Map<String, NavigationStyle> styles;
	private volatile boolean getTrailsCancelled = false;
	private TileSetDownloadHandler handler;
	private TileSetDownloadHandler.OnTilesDownloadCompleteListener listener;
	private List<String> waitingRequests = new ArrayList<String>();

	/**
	 * Turns the visible map bounds into an inclusive range of tile x and y at one zoom level.
	 */
	public ZoomLevelTileBounds getBounds(MapBounds bounds, int zoom)
	{
		//the southern latitude gives the larger tile y, so it is used for maxY
		int maxY = TileManager.tileYForLatitude(bounds.southwest.latitude, zoom, true);
		// Tile y grows southward, so the northern edge gives the smallest y.
		int minY = TileManager.tileYForLatitude(bounds.northeast.latitude, zoom, true);
		int minX = TileManager.tileXForLongitude(bounds.southwest.longitude, zoom);
		int maxX = TileManager.tileXForLongitude(bounds.northeast.longitude, zoom);
		
		return new ZoomLevelTileBounds(zoom, minX, maxX, minY, maxY, true);
	}
	
	public void cancelGetTrails()
	{
		getTrailsCancelled = true;
		if(handler != null)
		{
			handler.cancel();
		}
		if(listener != null)
			listener.onDownloadCancelled();
	}
	
	/**
	 * Styles are loaded once and kept. If nothing is stored and the download fails, this returns
	 * null and the next call tries again.
	 */
	private synchronized Map<String, NavigationStyle> getStyles(String templateUrl)
	{
		if(styles != null)
			return styles;
		else
		{
			String md5 = WebViewManager.getMD5ImagePath(templateUrl);
			String stylePath = KML_FOLDER_PATH + md5 + "/";
			HttpAmpService service = new HttpAmpService(templateUrl + STYLE_FILENAME);
			//if the file is already stored then just check it and use the etag
			File f = new File(LibraryApplication.context.getFilesDir() + "/" + stylePath + STYLE_FILENAME);
			if(f.exists())
			{
				//if the etag doesn't exist the file is corrupt so don't do anything
				File e = new File(LibraryApplication.context.getFilesDir() + "/" + stylePath + STYLE_FILENAME + ".etag");
				//if the etag is there then check the downloaded etag to see if it has changed
				if(e.exists())
					downloadFileIfChanged(service, stylePath, STYLE_FILENAME, getEtagForFile(stylePath + STYLE_FILENAME));
			}
			else
			{
				downloadFileAndEtag(service, stylePath, STYLE_FILENAME);
			}
			
			//we either have the styles file now or still don't have it
			f = new File(LibraryApplication.context.getFilesDir() + "/" + stylePath + STYLE_FILENAME);
			// Any stored copy is read here, whether or not its etag file exists.
			if(f.exists())
			{
				String kml = FileService.readFile(f);
				styles = TrailManager.getNavigationStyle(kml);
			}

			return styles;
		}
	}
	
	/**
	 * Just download the style data so we can focus on tile download helps with simple downloads
	 * @param templateUrl
	 */
	public void downloadStyleData(String templateUrl)
	{
		// Unlike getStyles, this keeps the parsed styles in memory only and never writes them to
		// disk. The response body must be gzip.
		if(styles == null && ConnectivityService.networkAvailable())
		{
			String url = templateUrl + STYLE_FILENAME;
			HttpAmpService service = new HttpAmpService(url);
			service.sendRequestOnly(null, null, 4, false, true);
			if(service.isSuccess())
			{
				InputStream is = service.getResponseStream();
				try
				{
					String kml = FileService.getStringForInputStream(new GZIPInputStream(is));
					styles = TrailManager.getNavigationStyle(kml);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * This will take a list of tile co-ordinates and go out and retrieve them from the server
	 * @param zoomLevelTileBounds
	 * @param templateUrl
	 * @param tileBounds
	 * @param currentVisibleTrails
	 * @param currentQueuedTrails
	 * @param listener
	 */
	public synchronized void getTiles(ZoomLevelTileBounds zoomLevelTileBounds, String templateUrl, MapBounds tileBounds, 
			Map<Tile, List<KmlTrailTile>> currentVisibleTrails, Map<Tile, List<KmlTrailTile>> currentQueuedTrails,
			TileSetDownloadHandler.OnTilesDownloadCompleteListener listener)
	{
		// Only one tile set loads at a time: starting a new request cancels the previous handler.
		this.listener = listener;
		if(handler != null)
			handler.cancel();
		
		handler = new TileSetDownloadHandler(listener, this);
		boolean noTrails = true;
		
		// Cleared before the loop so that an earlier cancelCancel doesn't affect this request.
		getTrailsCancelled = false;
		
		Map<String, NavigationStyle> tileStyles = getStyles(templateUrl);
		
		//download files or get them from cache where possible
		for(int y = zoomLevelTileBounds.getMinYTile(); y <= zoomLevelTileBounds.getMaxYTile(); y++)
		{
			for(int x = zoomLevelTileBounds.getMinXTile(); x <= zoomLevelTileBounds.getMaxXTile(); x++)
			{
				//stop when cancelled; cancelGetTrails has already called the callback
				if(getTrailsCancelled)
					return;
				
				Tile tile = new Tile(x, y, zoomLevelTileBounds.getZoomLevel());
				
				boolean tileInBounds = tileInBounds(tile, tileBounds);

				if(tileInBounds)
				{
					//tiles in the queued trails are already stored and don't need downloading
					if(!currentQueuedTrails.containsKey(tile))
					{
						if(noTrails)
						{
							noTrails = false;
							//first tile to download so notify that downloading has started
							listener.onDownloadStarted();
						}
						
						handler.addCallable(tile, zoomLevelTileBounds, templateUrl, tileStyles, x, y);
					}
					else
					{
						// Tiles already held are handed straight to the handler, so they are part
						// of the completion result without a download.
						List<KmlTrailTile> markers = currentQueuedTrails.get(tile);
						handler.addTiles(tile, markers);
					}
				}
			}
		}
		
		// execute all tasks, it should call the callback when its complete
		handler.execute();
		
		// If no tile needed downloading, completion is reported at once with only the tiles that
		// were already held.
		if(noTrails)
		{
			listener.onDownloadComplete(handler.getTiles());
		}
	}
	
	/**
	 * Keeps a tile when its extent overlaps the bounds on both axes, not only when it lies fully
	 * inside them.
	 */
	private boolean tileInBounds(Tile tile, MapBounds tileBounds)
	{
		boolean inBounds = true;
		
		boolean westBound = TileManager.tileLonEnd(tile.getX(), tile.getZoom()) >= tileBounds.getWestBound();
		boolean eastBound = TileManager.tileLonStart(tile.getX(), tile.getZoom()) <= tileBounds.getEastBound();
		boolean northBound = TileManager.tileLatEnd(tile.getY(), tile.getZoom(), true) <= tileBounds.getNorthBound();
		boolean southBound = TileManager.tileLatStart(tile.getY(), tile.getZoom(), true) >= tileBounds.getSouthBound();
		
		inBounds = westBound && eastBound && northBound && southBound;
		
		return inBounds;
	}
	
	/**
	 * This calls delete files which is recursive to delete extra files
	 */
	
	public void deleteExpiredCache(int expiredDays)
	{
		File file = new File(LibraryApplication.context.getFilesDir() + "/" + KML_FOLDER_PATH + "cache/");
		// The 24L makes the product a long, e.g. 7 days gives 604800000 ms before now. Only files
		// under the cache folder are looked at.
		long expiredTime = System.currentTimeMillis() - (expiredDays * 24L * 60 * 60 * 1000);
		
		deleteFiles(file, expiredTime);
	}
	
	/**
	 * Recursively deletes files older than the expired time and removes empty directories
	 * @param file
	 * @param expiredTime
	 */
	
	private void deleteFiles(File file, long expiredTime)
	{
		if(file.exists())
		{
			if(file.isDirectory())
			{
				File[] files = file.listFiles();
				// A directory is removed only if it was already empty, so folders emptied during
				// this pass are removed on a later run.
				if(files.length == 0)
					file.delete();
				else
				{
					for(File f : files)
					{
						deleteFiles(f, expiredTime);
					}
				}
			}
			else
			{
				//we want to delete this file
				if(file.lastModified() < expiredTime)
					file.delete();
			}
		}
	}
	
	/**
	 * These helpers are synchronized so that every access to waitingRequests happens under this
	 * object's lock.
	 */
	private synchronized boolean alreadyQueued(String path)
	{
		return waitingRequests.contains(path);
	}
	
	private synchronized void removeWaitingRequest(String path)
	{
		this.waitingRequests.remove(path);
	}
	
	private synchronized void addWaitingRequest(String path)
	{
		waitingRequests.add(path);
	}
	
	/**
	 * This will get the dataset for multiple urls, does not have a list rather
	 * it adds everything as an extra entry
	 * @param x
	 * @param y
	 * @param zoom
	 * @param templateUrls
	 */
	public void getDataSets(int x, int y, int zoom, List<String> templateUrls, boolean inCache, boolean remoteCheck)
	{
		for(String templateUrl : templateUrls)
		{
			getDataSets(x, y, zoom, templateUrl, inCache, remoteCheck);
		}
	}
	
	/**
	 * This is just used to pull back a single data set
	 * @param x
	 * @param y
	 * @param zoom
	 * @param templateUrl
	 * @return list of navigation datasets
	 */
	public List<NavigationDataSet> getDataSets(int x, int y, int zoom, String templateUrl, boolean inCache, boolean remoteCheck)
	{
		String directoryPath;
		String savePath = null;
		List<NavigationDataSet> dataSets = null;
		String md5Url = WebViewManager.getMD5ImagePath(templateUrl);
		directoryPath = KML_FOLDER_PATH + md5Url + "/" + zoom + "/" + x;
		String cachePath = KML_FOLDER_PATH + "cache/" + md5Url + "/" + zoom + "/" + x;
		
		String etag = null;

		// Lookup order: stored folder, then the cache when inCache is set, then bundled assets.
		// The first hit supplies both the data and its etag.
		dataSets = getDataSetFromFiles(directoryPath + "/" + y + ".kml");
		//if the data set was found then get it's etag
		if(dataSets != null)
		{
			//set the save path
			savePath = directoryPath;
			etag = getEtagForFile(directoryPath + "/" + y + ".kml");
		}
		
		//if the file was not found in the store
		if(dataSets == null && inCache)
		{
			dataSets = getDataSetFromFiles(cachePath + "/" + y + ".kml");
			if(dataSets != null)
			{
				savePath = cachePath;
				etag = getEtagForFile(cachePath + "/" + y + ".kml");
			}
		}
		
		//if the data set was not found in cache
		if(dataSets == null)
		{
			try
			{
				//look it up in the assets
				String assetPath = KML_FOLDER_PATH + md5Url + "/" + zoom + "/" + x + "/" + y + ".kml";
				InputStream stream =  LibraryApplication.context.getAssets().open(assetPath);
				dataSets = TrailManager.getNavigationDataSet(stream);
				if(dataSets != null)
				{
					String etagPath = assetPath + ".etag";
					InputStream etagStream = LibraryApplication.context.getAssets().open(etagPath);
					etag = FileService.getStringForInputStream(etagStream);
				}
			} 
			catch (IOException e){}
		}
		
		//if no stored file was found then pick where to save it
		if(savePath == null)
		{
			if(inCache)
				savePath = cachePath;
			else
				savePath = directoryPath;
		}

		//if we have connectivity re-download always 
		if(ConnectivityService.networkAvailable())
		{
			// The server is asked only when nothing was found locally or remoteCheck is set.
			// Offline, the local result is returned as it is.
			if(dataSets == null || remoteCheck)
			{
				dataSets = getRemoteDataSet(templateUrl, x, y, zoom, etag, dataSets, savePath);
			}
		}

		return dataSets;
	}
	
	/**
	 * If the download doesn't succeed, or the same URL is already in flight, the dataSets passed
	 * in are returned unchanged.
	 */
	public List<NavigationDataSet> getRemoteDataSet(String templateUrl, int x, int y, int zoom, String etag, List<NavigationDataSet> dataSets, String directoryPath)
	{
		String filename = y + ".kml";
		String remoteUrl = templateUrl + zoom + "/" + x + "/" + filename;
		
		//make sure it's not already in a waiting list so that it won't run this if
		//multiple requests were made for the same file
		if(!alreadyQueued(remoteUrl))
		{
			
			//add that the request was in process
			addWaitingRequest(remoteUrl);
			
			HttpAmpService service = new HttpAmpService(remoteUrl);
			boolean success = false;
			
			//check if this file is already stored
			if(dataSets != null && etag != null)
			{
				success = downloadFileIfChanged(service, directoryPath, filename, etag);
			}
			else
			{
				success = downloadFileAndEtag(service, directoryPath, filename);
			}	
	
			//if it was successful get the data set from file and return it
			if(success)
			{
				dataSets = getDataSetFromFiles(directoryPath + "/" + filename);
			}
			
			//the request has been finished and can be removed
			removeWaitingRequest(remoteUrl);
		}
		
		return dataSets;
	}
	
	/**
	 * Will add the etag to the http header and then download the file, this means 
	 * that if the file was not changed it won't have to be downloaded. Saves battery res when downloading
	 * @param service
	 * @param directoryPath
	 * @param filename
	 * @param etag
	 * @return true if success and downloaded changed file
	 */
	private boolean downloadFileIfChanged(HttpAmpService service, String directoryPath, String filename, String etag)
	{
		//trim etag
		String etagTmp = etag.trim();
		//check if the last character is a quote
		if(etagTmp.charAt(etagTmp.length() - 1) == '\"')
		{
			etagTmp = etagTmp.substring(0, etagTmp.length() - 1);
		}
		//now check the start
		if(etagTmp.charAt(0) == '\"')
		{
			etagTmp = etagTmp.substring(1);
		}
		service.addHeader("If-None-Match", etagTmp);
		return downloadFileAndEtag(service, directoryPath, filename);
	}
	
	/**
	 * Download designated file from server, extract it from the gzip and save it. Also then take what the etag value
	 *  was for that file and save it to a second file with the etag extension
	 * @param service the connection to the server
	 * @param directoryPath where the file is to be downloaded to
	 * @param filename what the file is going to be named
	 * @returns true if successful and downloaded and etag set
	 */
	private boolean downloadFileAndEtag(HttpAmpService service, String directoryPath, String filename)
	{
		// The response body must be gzip; it is unpacked before being saved.
		boolean success = false;
		service.sendRequestOnly(null, null, 4, false, true);
		//if it was successful, write file
		if(service.isSuccess())
		{
			InputStream is = service.getResponseStream();
			
			//check to see if there is an etag header, should consider if file should be
			//retrieved if notag available?
			Header header = service.getResponseHeader("etag");
			if(header != null)
			{
				InputStream etagInputStream = null;
				try
				{	
					etagInputStream = new ByteArrayInputStream(header.getValue().getBytes("UTF8"));
				}
				catch (UnsupportedEncodingException e){}
				
				if(etagInputStream != null)
				{
					FileService.save(directoryPath, etagInputStream, filename + ".etag");
				}
			}
			
			//save the file
			try
			{
				
				success = FileService.save(directoryPath, new GZIPInputStream(is), filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
	public static String getEtagForFile(String filepath)
	{
		String etagTxt = null;
		File e = new File(LibraryApplication.context.getFilesDir() + "/" + filepath + ".etag");
		if(e.exists())
			etagTxt = FileService.readFile(e);
		
		return etagTxt;
	}
	
	
	public static List<NavigationDataSet> getDataSetFromFiles(String filepath)
	{
		List<NavigationDataSet> dataSets = null;
		try
		{
			File f = new File(LibraryApplication.context.getFilesDir() + "/" + filepath);
			if(f.exists())
			{
				InputStream is = new FileInputStream(f);
				dataSets = TrailManager.getNavigationDataSet(is);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		return dataSets;
	}
	
	/**
	 * This will retrieve the reference zoom levels
	 * @param templateUrl
	 * @return
	 */
	public Map<Integer, Integer> getReferenceZoomLevels(String templateUrl)
	{
		
		boolean networkAvailable = true;
		try
		{
			Context context = LibraryApplication.context;
			networkAvailable = ConnectivityService.networkAvailable();
		}
		catch (NoClassDefFoundError cnfe){}

		if(networkAvailable)
		{
			HttpAmpService service = new HttpAmpService(templateUrl + "metadata.txt");
			KmlMetadataTo metadataTo = (KmlMetadataTo) service.getJsonForGet(KmlMetadataTo.class, new Gson());
			if(metadataTo != null)
			{
				return metadataTo.getReferenceLevels();
			}
		}
		
		return null;
	}	
}
