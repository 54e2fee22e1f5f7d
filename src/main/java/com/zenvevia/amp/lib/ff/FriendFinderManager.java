/*
 * Keeps a local Friends table in the main database in step with a remote friend-finder service
 * that reports each followed PIN's location and profile. Read methods lock the database, walk a
 * cursor over Friends and map each row onto a Friend. Write paths fetch JSON from the service,
 * parse it with Gson into transfer objects, wrap the result in a Friend and upsert it through
 * saveFriend. A comma-separated app-domain setting names static friend PINs, which
 * followStaticFriends adds automatically and which getNonstaticFriends and
 * deleteAllNonStaticFriends leave out. saveFriend takes no lock, so each caller here wraps it in
 * lock and unlock.
 */
package com.zenvevia.amp.lib.ff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.host.HostProvider;
import com.zenvevia.amp.lib.http.HttpAmpService;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class FriendFinderManager {

	private static final String TAG = "FriendFinderManager";
	
	/**
	 * Key of the app-domain setting that holds the comma-separated static friend PINs read by
	 * getStaticFriendIds.
	 */
	public static final String ADS_STATIC_FRIEND_IDS = "staticfriendids";
	
	/**
	 * Filled in by Guice and supplies the friend-finder base URL for both service calls; a manager
	 * built with plain new leaves it null.
	 */
	@Inject
	private HostProvider hostProvider;
	
	/**
	 * Returns the stored Friend for this pin, or null when no row matches; if several rows
	 * matched, the last one wins because each pass replaces friend. The lock is released in
	 * finally even if a column read throws.
	 */
	public Friend getFriend(int pin)
	{	
		DatabaseService database = DatabaseManager.getMainDatabase();
		Friend friend = null;
		
		try {
			database.lock();
			
			Cursor cursor = database.rawQuery("SELECT * FROM Friends WHERE pin=" + pin);
			
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("Name"));
				friend = new Friend(name);
				friend.setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
				friend.setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
				friend.setPin(cursor.getInt(cursor.getColumnIndex("Pin")));
				// SessionTimedOut is read as text and parsed, so only "true" in any case gives
				// true; any other value, null included, gives false.
				friend.setSessionTimedOut(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("SessionTimedOut"))));
				friend.setLogTime(cursor.getString(cursor.getColumnIndex("LogTime")));
				friend.setImageUrl(cursor.getString(cursor.getColumnIndex("IconUrl")));
			}
	
			cursor.close();
		} finally {
			database.unlock();
		}
		
		return friend;
	}
	
	/**
	 * Maps every Friends row the same way getFriend does, in cursor order; an empty table gives an
	 * empty list, not null.
	 */
	public List<Friend> getFriends()
	{
		List<Friend> friends = new ArrayList<Friend>();

		DatabaseService database = DatabaseManager.getMainDatabase();
		
		try {
			database.lock();
			
			Cursor cursor = database.rawQuery("SELECT * FROM Friends");
			
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("Name"));
				Friend friend = new Friend(name);
				
				friend.setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
				friend.setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
				friend.setPin(cursor.getInt(cursor.getColumnIndex("Pin")));
				friend.setSessionTimedOut(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("SessionTimedOut"))));
				friend.setLogTime(cursor.getString(cursor.getColumnIndex("LogTime")));
				friend.setImageUrl(cursor.getString(cursor.getColumnIndex("IconUrl")));
				friends.add(friend);
			}
			
			cursor.close();
		} finally {
			database.unlock();
		}
		 
		return friends;		
	}
	
	/**
	 * Returns a List of all the Integers (PINs) of the Friends being followed.
	 */
	public List<Integer> getFriendIds()
	{
		List<Integer> friendIds = new ArrayList<Integer>();

		DatabaseService database = DatabaseManager.getMainDatabase();
		
		try {
			database.lock();
			
			Cursor cursor = database.rawQuery("SELECT Pin FROM Friends");
			
			while (cursor.moveToNext()) {
				// Column 0 is Pin, the only column selected.
				friendIds.add(cursor.getInt(0));
			}
			
			cursor.close();
		} finally {
			database.unlock();
		}
		 
		return friendIds;		
	}
	
	/**
	 * The static PIN list is read before the lock is taken, and rows whose Pin is in it are
	 * skipped.
	 */
	public List<Friend> getNonstaticFriends(Context context)
	{
		List<Friend> friends = new ArrayList<Friend>();

		DatabaseService database = DatabaseManager.getMainDatabase();
		ArrayList<Integer> staticFriendIds = getStaticFriendIds(context);
		
		try {
			database.lock();
			
			Cursor cursor = database.rawQuery("SELECT * FROM Friends");
			
			while (cursor.moveToNext()) {
				
				int pin = cursor.getInt(cursor.getColumnIndex("Pin"));
				
				if (!staticFriendIds.contains(pin)){
					String name = cursor.getString(cursor.getColumnIndex("Name"));
					Friend friend = new Friend(name);
					friend.setPin(pin);
					friend.setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
					friend.setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
					friend.setSessionTimedOut(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("SessionTimedOut"))));
					friend.setLogTime(cursor.getString(cursor.getColumnIndex("LogTime")));
					// Unlike getFriend and getFriends, IconUrl is read only when the column
					// exists; getColumnIndex returns -1 otherwise, and the image URL stays unset.
					if (cursor.getColumnIndex("IconUrl") != -1) {
						friend.setImageUrl(cursor.getString(cursor.getColumnIndex("IconUrl")));
					}
					friends.add(friend);
				}				
			}
			
			cursor.close();
		} finally {
			database.unlock();
		}
		 
		return friends;		
	}
	
	
	/**
	 * Upserts by PIN: a SELECT checks whether the row exists, then the same values go to update or
	 * insert.
	 */
	public void saveFriend(Friend friend)
	{
		boolean friendExists = false;	
		int pin = friend.getPin();
		DatabaseService database = DatabaseManager.getMainDatabase();
		
		Cursor cursor = database.rawQuery("SELECT Pin FROM Friends WHERE Pin=" + pin);

		while (cursor.moveToNext())
		{
			friendExists = true;
		}
		
		cursor.close();
		
		ContentValues vals = new ContentValues();
		vals.put("Pin", pin);
		vals.put("Name", friend.getName());
		vals.put("Latitude", friend.getLatitude());
		vals.put("Longitude", friend.getLongitude());
		vals.put("SessionTimedOut", friend.getSessionTimedOut());
		// LogTime is stored as epoch milliseconds, while the readers use getString on that column,
		// so setLogTime receives the number as text.
		vals.put("LogTime", friend.getLogDate().getTime());
		
		String imageUrl = friend.getImageUrl();
		// A blank or null URL is left out of vals, so an update keeps any stored icon URL instead
		// of overwriting it.
		if ((imageUrl != null) && (imageUrl.trim().length() > 0))
		{
			vals.put("IconUrl", imageUrl);
		}
		
		if (friendExists)
		{
			database.update("Friends", vals, "Pin=?", Integer.toString(pin));
		}
		else
		{
			database.insert("Friends", vals);
		}
	}
	
	/**
	 * A null reply, or one without a name, means nothing is followed and null is returned. On
	 * success the follow is recorded in analytics and the new Friend is saved under the lock.
	 */
	public Friend followFriend(Context context, int pin){
		FriendStatusTo friendStatusTo = handleFriendStatusUpdate(pin);
		
		boolean validTo = false;
		Friend friend = null;
		
		if (friendStatusTo != null)
		{
			if (friendStatusTo.getName() != null)
				validTo = true;
			
			if (validTo)
			{
				AnalyticsManager.followFriend();

				friend = new Friend(friendStatusTo, pin);
				
				DatabaseService database = DatabaseManager.getMainDatabase();
				try {
					database.lock();
					saveFriend(friend);
				} finally {
					database.unlock();
				}
			}
			
        }
		return friend;
	}
	
	
	/**
	 * Parses the setting. For example, " 12, abc,0,7" gives [12, 7]: entries are trimmed,
	 * non-numbers are dropped by the empty catch, values of zero or below are dropped, and
	 * duplicates are kept. A missing setting gives an empty list, and the logged count includes
	 * entries that are later dropped.
	 */
	public ArrayList<Integer> getStaticFriendIds(Context context){
		String staticFriendsSetting = LibraryApplication.getAppDomainSetting(ADS_STATIC_FRIEND_IDS);
		
		ArrayList<Integer> staticFriendList = new ArrayList<Integer>();
		if(staticFriendsSetting != null)
		{
			String[] staticFriendsArray = staticFriendsSetting.split(",");
			Log.i(TAG, "Found " + staticFriendsArray.length + " static friends.");
			for(String staticFriend : staticFriendsArray){
				try{
					int pin = Integer.parseInt(staticFriend.trim());
					if(pin > 0){
						staticFriendList.add(pin);
					}
				}catch(NumberFormatException ex){
				}
			}
		}
		return staticFriendList;
	}
	
	/**
	 * This method follows a list of static friend only if we are not already following them. 
	 * **/
	public void followStaticFriends(Context context){
		ArrayList<Integer> staticFriendIds = getStaticFriendIds(context);
		List<Integer> allFriendIds = getFriendIds();
		
		if(staticFriendIds != null){
			for(int staticFriendId : staticFriendIds){
				// PINs already stored are skipped, so repeat calls do not refetch them.
				if (!allFriendIds.contains(staticFriendId))
				{
					//Follow Static Friend.
					Friend friend = followFriend(context, staticFriendId);
					if(friend != null){
						//go get their image
						FriendInfoTO fi = handleFriendInfo(staticFriendId, context);
						if (fi != null) {
							friend.setImageUrl(fi.getIconUrl());
						}
						DatabaseService database = DatabaseManager.getMainDatabase();
						try {
							database.lock();
							saveFriend(friend);
						} finally {
							database.unlock();
						}
						
						Log.i(TAG, "Following static friend with PIN " + staticFriendId + ": " + friend.getName());
					} else {
						Log.i(TAG, "Static friend with PIN " + staticFriendId + " not found on remote service!");
					}
				}
				else
				{
					Log.i(TAG, "Static friend not added. Already following PIN " + staticFriendId);
				}
			}
		}
	}
	
	
	
	/**
	 * Requests <ff url>app/<app domain id>/session/<pin>/info and returns null on a connect
	 * timeout. UPPER_CAMEL_CASE maps a field such as iconUrl to the JSON key IconUrl. An app
	 * domain ID that is not an integer makes parseInt throw NumberFormatException out of the
	 * method.
	 */
	public FriendInfoTO handleFriendInfo(int pin, Context context){

		int adid = Integer.parseInt(AppDomain.getAppDomainID());
		String baseService = hostProvider.getFFServiceUrl() + "app/" + adid + "/session/";
		String url = baseService + pin + "/info";
		HttpAmpService httpService = new HttpAmpService(url);
		JsonReader reader;
		try {
			reader = httpService.getReader();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return null;
		}
		GsonBuilder gsonb = new GsonBuilder();
    	gsonb.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
    	Gson parser = gsonb.create();
    	return parser.fromJson(reader, FriendInfoTO.class);
	}
	
	/**
	 * Uses the same URL scheme, ending in /currentlocation. It returns null on a connect timeout,
	 * on any status other than 200, or when getReader threw a RuntimeException; in that last case
	 * the exception is logged, reader stays null and the status is still checked. Only a 200 reply
	 * with a reader is parsed.
	 */
	public FriendStatusTo handleFriendStatusUpdate(int pin) {

		int adid = Integer.parseInt(AppDomain.getAppDomainID());
		String baseService = hostProvider.getFFServiceUrl() + "app/" + adid + "/session/";
		String url = baseService + pin + "/currentlocation";
		HttpAmpService httpService = new HttpAmpService(url);
		
		
		FriendStatusTo to = null;
		JsonReader reader = null;
		try {
			
			reader = httpService.getReader();
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return to;
		} catch (RuntimeException re) {
			Log.d(TAG, "RuntimeException", re);
		}

		if(httpService.getStatusCode() != HttpURLConnection.HTTP_OK){
			Log.d(TAG, "bad status:" + httpService.getStatusCode());
		} else {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
			Gson parser = gsonb.create();
			
			if (reader != null)
				to = parser.fromJson(reader, FriendStatusTo.class);
		}
		
		return to;
	}
    
	/**
	 * For each friend we're currently following, look up its current location
	 * from the FF service, and update the Friends table in the local DB.
	 */
	public void updateFriends()
	{
		DatabaseService database = DatabaseManager.getMainDatabase();
		
		try
		{
			// The lock is held across the whole walk, including one network request per PIN, so
			// other lock users wait until every request finishes.
			database.lock();
			
			Cursor cursor = database.query("Friends", new String[] {"Pin"}, null, null, null, null, null);
			while (cursor.moveToNext())
			{
				Integer pin = cursor.getInt(cursor.getColumnIndex("Pin"));
		    	FriendStatusTo friendStatusTo = handleFriendStatusUpdate(pin);
	    		
		    	// A null status (timeout, non-200 reply or failed read) deletes that friend's row;
		    	// otherwise the row is rewritten with fresh location data.
		    	if (friendStatusTo != null)
		    	{
	    			saveFriend(new Friend(friendStatusTo, pin));
		    	}
		    	else
		    	{
		    		database.delete("Friends", "Pin=" + pin.toString());
		    	}
			}
			
	        cursor.close();
		} finally {
			database.unlock();
		}
	}
	
	/**
	 * With no static PINs, the where clause "1" matches every row. Otherwise, for [12, 7], the
	 * builder first holds "Pin NOT IN (12,7," and the trailing comma becomes ")", giving "Pin NOT
	 * IN (12,7)". Exceptions are printed and swallowed, and unlock still runs.
	 */
	public void deleteAllNonStaticFriends(Context context)
	{	
		DatabaseService database = DatabaseManager.getMainDatabase();
		ArrayList<Integer> staticFriendIds = getStaticFriendIds(context);
		
		try {
			
			database.lock();
			int staticFriendsSize = staticFriendIds.size();
			if (staticFriendsSize == 0){
				Log.d(TAG,"static friends size is 0");
				int rowcount = database.delete("Friends", "1");	
				Log.d(TAG,"removed " + rowcount + " real friends from Friends table");
			}
			else{
				StringBuilder deleteStatement = new StringBuilder("Pin NOT IN (");
				for (Integer integer : staticFriendIds) {
					deleteStatement.append(integer);
					deleteStatement.append(",");
				}
				// The list is non-empty in this branch, so a trailing comma always exists to
				// overwrite.
				deleteStatement.setCharAt(deleteStatement.length()-1, ")".toCharArray()[0]);
				Log.d(TAG,"delete all friends sql where clause: " + deleteStatement.toString());
				int rowcount = database.delete("Friends", deleteStatement.toString());
				Log.d(TAG,"removed " + rowcount + " records from Friends table");			
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.unlock();
		}
	}
	
	
	/**
	 * Returns the first Item whose ItemType matches FriendFinder through LIKE, which SQLite
	 * compares case-insensitively for ASCII. With no match it returns an empty Item, not null.
	 */
	public Item getItemForFriendFinder(){
		Item item = new Item();
		
		String sql = "SELECT * FROM Item WHERE ItemType Like \"FriendFinder\"";
		
		DatabaseService database = DatabaseManager.getMainDatabase();
		
		try {
			database.lock();
			
			Cursor cursor = database.rawQuery(sql);
			if (cursor.moveToNext()) {
				item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				item.setImageFileName(cursor.getString(cursor.getColumnIndex("ImageFileName")));
				item.setImageFolderName(cursor.getString(cursor.getColumnIndex("ImageFolderName")));
				item.setImageId(cursor.getInt(cursor.getColumnIndex("ImageId")));
				item.setImageUrl(cursor.getString(cursor.getColumnIndex("ImageUrl")));
				item.setItemType(cursor.getString(cursor.getColumnIndex("ItemType")));
				item.setName(cursor.getString(cursor.getColumnIndex("Name")));
				item.setContent(cursor.getString(cursor.getColumnIndex("Content")));
			}
		
			cursor.close();
		} finally {
			database.unlock();
		}
		
		return item;
	}
}
