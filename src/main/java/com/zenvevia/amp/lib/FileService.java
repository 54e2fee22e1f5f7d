package com.zenvevia.amp.lib;

import android.util.Log;

import com.zenvevia.amp.lib.http.HttpAmpService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Files the app keeps.
 */
public class FileService
{
	private static final String TAG = "FileService";

	/** @return the file's bytes, or null when it can't be read */
	public static byte[] getBytesForFile(String path)
	{
		File file = new File(path);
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
