/*
 * Reads and writes files as whole byte arrays through HttpAmpService.readAll, turning read and
 * write failures into null or false plus a log line rather than exceptions.
 */
package com.zenvevia.amp.lib;

import android.util.Log;

import com.zenvevia.amp.lib.http.HttpAmpService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files the app keeps.
 */
public class FileService
{
	private static final String TAG = "FileService";

	/** @return the file's text, or null when it can't be read */
	public static String readFile(File file)
	{
		try
		{
			// A missing file throws FileNotFoundException, an IOException, so it also ends in
			// null.
			return getStringForInputStream(new FileInputStream(file));
		}
		catch(IOException e)
		{
			Log.e(TAG, "could not read " + file, e);
			return null;
		}
	}

	/** Reads the stream to its end, as UTF-8, and closes it. */
	public static String getStringForInputStream(InputStream in) throws IOException
	{
		return new String(HttpAmpService.readAll(in), "UTF-8");
	}

	/**
	 * Saves the stream to a file in a folder of the app's files; a partly written file is removed.
	 * @return whether the file was saved
	 */
	public static boolean save(String folder, InputStream in, String fileName)
	{
		// The folder is relative to the app's private files directory, e.g. folder "images" gives
		// files/images.
		File directory = new File(LibraryApplication.context.getFilesDir(), folder);
		// The mkdirs result is ignored; if the folder can't be made, opening the output stream
		// fails and the IOException branch returns false.
		directory.mkdirs();
		File file = new File(directory, fileName);
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(HttpAmpService.readAll(in));
			}
			finally
			{
				// Closing in finally means a failed write still releases the file before the catch
				// deletes it.
				out.close();
			}
			return true;
		}
		catch(IOException e)
		{
			Log.e(TAG, "could not save " + file, e);
			file.delete();
			return false;
		}
	}

	/** @return the file's bytes, or null when it can't be read */
	public static byte[] getBytesForFile(String path)
	{
		File file = new File(path);
		// A missing path or a directory returns null without logging.
		if(!file.isFile())
		{
			return null;
		}
		try
		{
			return HttpAmpService.readAll(new FileInputStream(file));
		}
		catch(IOException e)
		{
			Log.e(TAG, "could not read " + path, e);
			return null;
		}
	}
}
