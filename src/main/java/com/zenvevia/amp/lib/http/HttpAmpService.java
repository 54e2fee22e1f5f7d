/*
 * Sends requests to one URL through HttpURLConnection with 30-second connect and read timeouts.
 * send does the work for posts and gets, keeping the status, headers and whole body of the last
 * answer in fields that isSuccess, getResponseStream, getResponseHeader and getErrorMessage then
 * read. getReader is a separate GET path that records only the status. The JSON helpers put Gson
 * or org.json parsing on top of post or send. Each request overwrites the previous answer, and
 * none of these fields is synchronized.
 */
package com.zenvevia.amp.lib.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One JSON request to one service URL. Failures are logged and answered with null.
 */
public class HttpAmpService
{
	private static final String TAG = "HttpAmpService";
	private static final int TIMEOUT = 30000; // ms
	private final String url;
	private int statusCode;
	private final Map<String, String> requestHeaders = new HashMap<String, String>();
	private Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
	private byte[] responseBody;

	public HttpAmpService(String url)
	{
		this.url = url;
	}

	/**
	 * Posts the object as JSON and reads the answer into the given class.
	 */
	public Object getJsonForPost(Object body, Class<?> responseClass)
	{
		Gson gson = new Gson();
		try
		{
			String response = post(gson.toJson(body));
			// A null from post means a non-2xx status or no answer at all; both end in null here,
			// as does a body Gson cannot parse.
			return response == null ? null : gson.fromJson(response, responseClass);
		}
		catch(JsonParseException e)
		{
			Log.e(TAG, "bad answer from " + url, e);
		}
		return null;
	}

	/**
	 * Gets the URL; the status is kept for getStatusCode.
	 * @return the answer to read as JSON, or null when there is none
	 */
	public JsonReader getReader() throws ConnectTimeoutException
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			statusCode = connection.getResponseCode();
			// Integer division keeps only the status class: 204 / 100 is 2 and passes, while 302 /
			// 100 is 3 and returns null with the status still kept.
			if(statusCode / 100 != 2)
			{
				return null;
			}
			// readAll reads the whole body into memory and closes the connection's stream before
			// the reader is made, so the caller never holds the network stream.
			return new JsonReader(new InputStreamReader(new ByteArrayInputStream(readAll(connection.getInputStream())), "UTF-8"));
		}
		catch(SocketTimeoutException e)
		{
			// SocketTimeoutException is an IOException too, so this catch must come first to turn
			// timeouts into the declared ConnectTimeoutException instead of a logged null.
			throw new ConnectTimeoutException(url + " timed out");
		}
		catch(IOException e)
		{
			Log.e(TAG, "get " + url + " failed", e);
			// Reset so that a failed connection reads as 0, not as a code left over from an
			// earlier call.
			statusCode = 0;
			return null;
		}
	}

	public void addHeader(String name, String value)
	{
		requestHeaders.put(name, value);
	}

	/**
	 * Sends the request and keeps the answer for isSuccess, getResponseStream and
	 * getResponseHeader; a request with no answer is tried again.
	 * @param body what a POST sends, as JSON
	 * @param contentType the POST's content type, JSON when null
	 * @param tries how often to try at most
	 * @param post POST rather than GET
	 * @param compressed whether the answer is asked for gzip-compressed (it is kept so)
	 */
	public void sendRequestOnly(Object body, String contentType, int tries, boolean post, boolean compressed)
	{
		send(post ? new Gson().toJson(body) : null, contentType, tries, compressed);
	}

	/** A POST of the JSON text, or a GET when there is none. */
	private void send(String json, String contentType, int tries, boolean compressed)
	{
		// Cleared up front so that a run where every try fails leaves status 0 and a null body
		// rather than the previous answer.
		statusCode = 0;
		responseBody = null;
		// Repeats only while statusCode is still 0, that is, while every try so far threw before a
		// response code came. Any HTTP answer, even 500, ends the loop, and with tries 0 nothing
		// is sent.
		for(int attempt = 0; attempt < tries && statusCode == 0; attempt++)
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				for(Map.Entry<String, String> header : requestHeaders.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				if(compressed)
				{
					connection.setRequestProperty("Accept-Encoding", "gzip");
				}
				if(json != null)
				{
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(json.getBytes("UTF-8"));
					out.close();
				}
				statusCode = connection.getResponseCode();
				responseHeaders = connection.getHeaderFields();
				// Statuses of 400 and up take their body from the error stream, which may be null;
				// an empty array then stands for no body, so getErrorMessage returns "" rather
				// than null.
				InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
				responseBody = in == null ? new byte[0] : readAll(in);
			}
			catch(IOException e)
			{
				Log.e(TAG, "request to " + url + " failed", e);
			}
		}
	}

	/** Posts the object as JSON and keeps the answer. */
	public void sendRequestOnly(Object body)
	{
		sendRequestOnly(body, null, 1, true, false);
	}

	public int getResponseStatus()
	{
		return statusCode;
	}

	/** @return the text of the answer to a request that failed */
	public String getErrorMessage()
	{
		return responseText();
	}

	private String responseText()
	{
		try
		{
			return responseBody == null ? null : new String(responseBody, "UTF-8");
		}
		catch(IOException e)
		{
			return null;
		}
	}

	public boolean isSuccess()
	{
		return statusCode / 100 == 2;
	}

	public InputStream getResponseStream()
	{
		return responseBody == null ? null : new ByteArrayInputStream(responseBody);
	}

	/** @return the answer's header, or null when it has none */
	public Header getResponseHeader(String name)
	{
		for(Map.Entry<String, List<String>> header : responseHeaders.entrySet())
		{
			// getHeaderFields keys the status line under null, hence the null check. Names are
			// compared ignoring case, and only the first value is returned.
			if(header.getKey() != null && header.getKey().equalsIgnoreCase(name) && !header.getValue().isEmpty())
			{
				return new BasicHeader(header.getKey(), header.getValue().get(0));
			}
		}
		return null;
	}

	/** Gets the URL and reads the answer into the class; null when there is none. */
	public Object getJsonForGet(Class<?> responseClass, Gson gson)
	{
		sendRequestOnly(null, null, 1, false, false);
		try
		{
			// Any non-2xx answer yields null without parsing, even when its body holds JSON.
			return isSuccess() ? gson.fromJson(responseText(), responseClass) : null;
		}
		catch(JsonParseException e)
		{
			Log.e(TAG, "bad answer from " + url, e);
			return null;
		}
	}

	/** @return the HTTP status of the last request, or 0 when there was no answer */
	public int getStatusCode()
	{
		return statusCode;
	}

	/** Posts the JSON text and reads the answer as a JSON object; null on failure. */
	public JSONObject getJsonForPost(String json)
	{
		try
		{
			String response = post(json);
			return response == null ? null : new JSONObject(response);
		}
		catch(JSONException e)
		{
			Log.e(TAG, "bad answer from " + url, e);
		}
		return null;
	}

	/** @return the text of a successful answer to the JSON posted, else null */
	private String post(String json)
	{
		// One try only and no compression, so the body can be decoded straight to text.
		send(json, null, 1, false);
		if(!isSuccess())
		{
			Log.d(TAG, url + " answered " + statusCode);
			return null;
		}
		return responseText();
	}

	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while((read = in.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, read);
		}
		// Closes the stream it was given on success, so callers must not reuse it. When a read
		// throws, the stream is left open.
		in.close();
		return bytes.toByteArray();
	}
}
