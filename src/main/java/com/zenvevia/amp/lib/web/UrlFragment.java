/*
 * Displays a URL from the fragment arguments in a WebView and keeps currentUrl pointing at the
 * page last requested, so that refresh, bookmarking and location updates all act on it.
 * onActivityCreated configures the view and picks the first URL, stripping the query in traffic
 * mode or wrapping PDF links in an embedded viewer URL. It then installs a WebViewClient that
 * routes every link itself: map, video and twitter-scheme links leave the view, and other links
 * reload inside it or open externally when leaveApp is set. Page start and finish show and hide
 * one shared progress dialog. The options menu offers refresh, plus an add/edit bookmark entry
 * that appears depending on settings and saved bookmarks.
 */
package com.zenvevia.amp.lib.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.locations.AmpLocationListener;

import java.util.List;

/**
 * Fragment that shows a URL in a WebView.
 */
public class UrlFragment extends AmpFragment implements AmpLocationListener
{
	private String TAG = "UrlFragment";
	public static final String EXTERNAL_URL_SETTING = "externalurl";
	public static final String TRAFFIC_SETTING = "traffic";
	public static final String FAVORITES_ENABLED_SETTING = "favoritesenabled";
	/**
	 * Menu item ids; onOptionsItemSelected dispatches on them.
	 */
	private final int BOOKMARK_ID = 109;
	private final int REFRESH_ID = 110;
	private WebView webview;
	/**
	 * Set from the externalurl setting; when true, ordinary links are opened by an outside app
	 * instead of in this WebView.
	 */
	boolean leaveApp;
	private ProgressDialog loadingDialog;
	protected Exception exceptionForDialog;
	/**
	 * URL of the page last requested, updated on every intercepted link; refresh, bookmarking and
	 * location substitution read it.
	 */
	private String currentUrl;
	/**
	 * Becomes true once the current URL is found among saved bookmarks and is never reset, so the
	 * bookmark menu entry keeps showing after that bookmark is removed.
	 */
	private boolean deletedFromBookmarks;
	private static final String PDF_URL = "docs.google.com/gview?embedded=true&url=";
	
	public static String frob;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.page);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// rootId is passed on to the bookmark screen; it defaults to 0 when the arguments carry no
		// Id.
		rootId = getArguments().getInt("Id", 0);
		
		webview = (WebView) getView().findViewById(R.id.webview);
		String url = getArguments().getString("Content");
		currentUrl = url;
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setUseWideViewPort(true);

		webview.setFocusable(true);
		webview.requestFocus(View.FOCUS_DOWN);
		webview.setWebChromeClient(new WebChromeClient() {});
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webview.setInitialScale(150);
		// Before Android 4.2 any page could reach the app's code through the bridge's reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(new JavascriptInterface(), "amp");
		}
		String leaveString = SettingsManager.getStringSetting(getArguments(), EXTERNAL_URL_SETTING);
			
		leaveApp = Boolean.parseBoolean(leaveString);
		boolean traffic = Boolean.parseBoolean(SettingsManager.getStringSetting(getArguments(), TRAFFIC_SETTING));
		// In traffic mode only currentUrl is trimmed and loaded, so later refreshes also omit the
		// query, and PDF wrapping is skipped on this path.
		if(traffic == true){
			// Drop the query string
			int index = currentUrl.indexOf("?");
			if (index >= 0) {
				currentUrl = currentUrl.substring(0, index);
			}
			webview.loadUrl(currentUrl);
		} else {
			// A PDF link that is not already wrapped is rewritten to the viewer URL, so the
			// WebView shows it through the embedded viewer page.
			if (isUnformattedPdf(url)) {
				url = getPdfUrl(url);
				webview.loadUrl(url);
			} else {
				webview.loadUrl(url);
			}
		}

		webview.getSettings().setDomStorageEnabled(true);
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Recorded before branching, so even links handed to other apps become the target
				// of refresh and bookmark.
				currentUrl = url;
				// Checks run in order and the first match wins; a map link is sent to the map
				// branch even when leaveApp is set.
				if(url.contains("maps.google.com"))
				{
					Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(internetIntent);
				}
				else if (url.contains("youtube") || url.contains("youtu.be"))
				{
					// YouTube links are handed to an external app
					Intent videoClient = new Intent(Intent.ACTION_VIEW);
					videoClient.setData(Uri.parse(url));
					startActivity(videoClient);
					// The hosting activity is closed after handing off the video, so leaving the
					// player does not return to this page.
					getActivity().finish();
				}
				else if (url.contains("amp://twitter")) {
					Intent intent = new Intent();
					intent.putExtra("Url", url);
					// The twitter-scheme URL is returned to the calling activity as the Url extra
					// of a RESULT_OK result, then the activity ends.
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else if (leaveApp) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (isUnformattedPdf(url)) {
					url = getPdfUrl(url);
					view.loadUrl(url);
				} else {
					view.loadUrl(url);
				}
				// Always true: the WebView never navigates on its own, because every branch above
				// either loads the URL explicitly or hands it off.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Each page start shows the shared dialog; onPageFinished hides it.
				showWebLoadingDialog();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				try
				{
					// The dialog is null if no page has started yet; an IllegalArgumentException
					// from dismiss is swallowed so page completion still updates the title.
					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
					}
				}
				catch (IllegalArgumentException e)
				{
					// Ignored
				}

				if (getActivity() != null && getActivity().getTitle() != null)
				{
					// Only a generic Information title is replaced by the page title; after the
					// first replacement the title no longer matches, so later pages keep it unless
					// their own title is information.
					if ((getActivity().getTitle().toString().equalsIgnoreCase("information")) && (view.getTitle() != null))
					{
						getActivity().setTitle(view.getTitle());
					}
				}
				super.onPageFinished(view, url);
			}

		});

	}
	
	private boolean isUnformattedPdf(String url) {
		// True for any URL containing .pdf that is not already a viewer URL, which stops a wrapped
		// link from being wrapped again when it is reloaded.
		return url.contains(".pdf") && !url.contains(PDF_URL);
	}
	
	private String getPdfUrl(String url) {
		String pdfUrl = "http://" + PDF_URL;
		pdfUrl = pdfUrl + Uri.encode(url);
		return pdfUrl;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stops any load in progress when the fragment leaves the foreground; nothing here reloads
		// it on resume.
		webview.stopLoading();
	}

	/**
	 * Shows the web loading dialog if it's not showing
	 */
	private void showWebLoadingDialog()
	{
		// One dialog is created lazily and reused for every later page load.
		if (loadingDialog == null)
		{
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setTitle("");
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
		}
		else if (!loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		menu.add(0, REFRESH_ID, 0, "Refresh").setIcon(android.R.drawable.ic_menu_rotate);

		// Short-circuit order: the bookmark scan in isFavoritableByUrl runs only when favorites
		// are not enabled by setting, and it may set deletedFromBookmarks as a side effect.
		if (isFavoritable() || isFavoritableByUrl(currentUrl) || deletedFromBookmarks) 
		{
			// The label only reflects whether currentUrl is already a favorite; both entries use
			// the same id and open the same screen.
			boolean favExists = ItemManager.itemIsFavorite(currentUrl);
			if(favExists){
				menu.add(0, BOOKMARK_ID, 0, "Edit Bookmark").setIcon(R.drawable.add_icon);
			} else {
				menu.add(0, BOOKMARK_ID, 0, "Add Bookmark").setIcon(R.drawable.add_icon);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == REFRESH_ID)
		{
				// Reloads currentUrl as stored, so in traffic mode the query stays dropped and a
				// location URL is reloaded with its %f placeholders.
				webview.loadUrl(currentUrl);
		} else if (id == BOOKMARK_ID) {
			Intent intent = new Intent(getActivity(), BookmarkActivity.class);
			intent.putExtra("Content", currentUrl);
			intent.putExtra("ItemType", "Url");
			intent.putExtra("Id", rootId);
			Log.d(TAG, "Root ID: " + rootId);
			startActivity(intent);
			
			return true;
		}

		// Other items go to the superclass, but true is returned regardless of its result.
		super.onOptionsItemSelected(item);

		return true;
	}
	
	public boolean isFavoritable()
	{
		// The setting is matched case-insensitively against True; any other value, or a missing
		// setting, disables favorites.
		String isFavoritableString = SettingsManager.getStringSetting(getArguments(), FAVORITES_ENABLED_SETTING);

		// If favorites aren't enabled, just return false.
		if (isFavoritableString == null)
		{
			return false;
		}

		return isFavoritableString.equalsIgnoreCase("True");
	}
	
	public boolean isFavoritableByUrl(String currentUrl)
	{	
		List<Item> favorites = ItemManager.getBookmarks();
		for (Item item : favorites)
		{
			// Each item is cast to Bookmark, so getBookmarks is expected to hold only Bookmark
			// instances; null entries are skipped and URLs compare case-insensitively.
			Bookmark bm = (Bookmark)item;
			if (bm != null)
			{
				if(currentUrl.equalsIgnoreCase(bm.getUrl())){
					deletedFromBookmarks = true;
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		double lat = location.getLatitude();
		double lon = location.getLongitude();

		String newUrl = currentUrl;
		newUrl = newUrl.replaceFirst("%f", Double.toString(lat));
		newUrl = newUrl.replaceFirst("%f", Double.toString(lon));

		webview.loadUrl(newUrl);
	}

	@Override
	public void onLocationSourceUnavailable()
	{
	}
	
	final class JavascriptInterface {
		public void playMedia(String media) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Hands the media URL to any app that plays audio/mpeg; if none exists the failure is
			// only logged.
			intent.setDataAndType(Uri.parse(media), "audio/mpeg");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "Error when starting player activity");
			}
		}
	}
}
