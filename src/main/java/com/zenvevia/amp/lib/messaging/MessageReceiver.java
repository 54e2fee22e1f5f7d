/*
 * Handles push-messaging callbacks from BaseReceiver. On registration it posts the registration
 * id, app domain id and device id as JSON to the content service's push register endpoint, and
 * stores the ids in shared preferences once the server answers. On a message from the expected
 * sender it shows a high-priority notification whose tap opens NotificationActivity with an item
 * id parsed from the message's path. The injected HostProvider supplies the service base URL, so
 * it must be injected before onRegistered runs. Errors are only logged.
 */
package com.zenvevia.amp.lib.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvevia.amp.lib.AppDomain;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.host.HostProvider;
import com.zenvevia.amp.lib.http.HttpAmpService;
import com.google.inject.Inject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BaseReceiver
{
	/**
	 * Compared against the "from" extra of every incoming message; it is a separate constant from
	 * SENDER_ID, which is what the base class is constructed with.
	 */
	public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Appended directly to the data service URL, with no separator added between them.
	 */
	public final String REGISTER_URL = "content.svc/push/register";
	
	@Inject 
	HostProvider hostProvider;
	
	/** The sender that the app registers with at start. */
	public static final String SENDER_ID = "dummy@google.com";

	public MessageReceiver()
	{
		super(SENDER_ID);
	}		

	@Override
	public void onRegistered(Context context, String registrationId) throws IOException 
	{
        Log.e("C2DM", "Registration ID arrived: Fantastic!!!"); 
		handleRegistration(context, registrationId);
    }
	
    @Override
    protected void onMessage(Context context, Intent intent) 
    {
        Log.e("C2DM", "Message: More Fantastic!!!");
        Bundle extras = intent.getExtras();
        // A message with no extras at all, or without this sender, is ignored.
        if(extras != null && GCM_SENDER_ID.equals(extras.getString("from")))
        {
        	// Either extra may be null; showMessage ignores a null message and treats a null or
        	// empty path as item id 0.
        	showMessage(context, extras.getString("message"), extras.getString("path"));
        }
    }
	
	private void showMessage(Context ctx, String message, String path)
	{
		if(message != null)
		{
			// Item id 0 is the fallback whenever there is no path or its last segment is not an
			// integer.
			int id = 0;
			if(path != null && path.length() > 0)
			{
				// Leading and trailing slashes are stripped so the last split segment is the id:
				// "/news/42/" becomes "news/42", splits to [news, 42] and yields 42.
				if(path.charAt(0) == '/')
					path = path.substring(1);
				if(path.length() > 0 && path.charAt(path.length() - 1) == '/')
					path = path.substring(0, path.length() - 1);
				
				String[] nodes = path.split("/");
				try
				{
					id = Integer.valueOf(nodes[nodes.length - 1]);
				}
				catch (NumberFormatException e)
				{
					// For example "/news/" ends in "news", and "/" strips to an empty string whose
					// single empty segment also fails to parse, so both give 0.
					id = 0;
					// No item id at the end of the path; keep the default id
				}
				
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(ctx.getString(R.string.app_name));
			builder.setContentText(message);
			builder.setSmallIcon(R.drawable.icon);
			builder.setAutoCancel(true);
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			builder.setPriority(Notification.PRIORITY_HIGH);
			
			// The item id travels on the intent as "ItemIdToLoad"; FLAG_CANCEL_CURRENT replaces
			// any earlier pending intent with request code 0, so the new extra is delivered
			// instead of a stale one.
			Intent notificationIntent = new Intent(this, NotificationActivity.class);
			notificationIntent.putExtra("ItemIdToLoad", id);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(contentIntent);
			
			NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Because the notification id is always 1, each new message replaces the notification
			// already shown instead of stacking beside it.
			notifyManager.notify(1, builder.build());
		}
	}

	@Override
	public void onError(Context context, String errorId) 
	{
		Log.e("C2DM", "Error occured!!!");
	}
	
	private void handleRegistration(Context context, String registrationId)
	{
		String url = hostProvider.getDataServiceUrl() + REGISTER_URL;
		Log.d("C2DM", "registering c2dm with server:" + url);
		JSONObject postObj = new JSONObject();

		String normID = context.getResources().getString(R.string.app_domain_id);
		boolean hasMult = context.getResources().getBoolean(R.bool.has_multiple_domains);
		String myID = AppDomain.getAppDomainID();
		String theAppID;
		// With multiple domains the runtime domain id from AppDomain is sent; otherwise the fixed
		// app_domain_id string resource is used.
		if(hasMult)
			theAppID = myID;
		else
			theAppID = normID;
		String deviceId = Messaging.getGcmDeviceId();

		try 
		{
			// If a put throws, the post still goes out with only the fields added before it.
			postObj.put("AppDomainId", theAppID);
			postObj.put("DeviceToken", registrationId);
			postObj.put("DeviceType", "AndroidGcm");
			postObj.put("UDID", deviceId);
			
		} 
		catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		Log.d("C2DM", "registering");
		Log.d("C2DM", "Post object:" + postObj.toString());

		HttpAmpService service = new HttpAmpService(url);
		// A null response counts as failure: nothing is saved, so the stored registration still
		// reflects the last successful attempt.
		JSONObject responseObj = service.getJsonForPost(postObj.toString());	

		//check response and do things based on the response
		if(responseObj!=null)
		{
			//save the registration info
			saveRegistrationInfo(registrationId, deviceId);
			Log.d("C2DM", "response:" + responseObj.toString());
		}	
	}

	private void saveRegistrationInfo(String gcmId, String deviceId)
	{
		// apply() writes the two ids asynchronously into the "com.google.android.c2dm" preferences
		// file.
		SharedPreferences prefs = LibraryApplication.context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("GcmRegistration", gcmId);
		editor.putString("DeviceId", deviceId);
		editor.apply();
	}
}
