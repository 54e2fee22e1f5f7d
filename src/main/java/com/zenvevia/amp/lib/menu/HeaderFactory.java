/*
 * Builds the header view for a menu Item. It chooses an image header when the item's "headertype"
 * extra property equals "image" (any case), and an HTML WebView header otherwise. The image path
 * loads the item's content as a URL through an image loader and resizes the view to the image's
 * aspect ratio once loading completes. The HTML path reformats the item's content and loads it
 * into the WebView through an injected web client.
 */
package com.zenvevia.amp.lib.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.image.AnimateFirstDisplayListener;
import com.zenvevia.amp.lib.image.ImageParams;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.web.AmpWebViewClient;
import com.zenvevia.amp.lib.web.WebViewManager;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;

public class HeaderFactory {

	public static final String HEADER_TYPE_SETTING = "headertype";
	/**
	 * The property under this key holds a header height measured against a 320-wide screen, scaled
	 * to the real screen width in setupHtmlHeader.
	 */
	public static final String HEADER_HEIGHT_SETTING = "headeritem";
	public static final String HEADER_TYPE_IMAGE = "image";

	@Inject
	protected AmpWebViewClient webClient;

	@Inject
	protected Provider<ImageLoader> providerForImageLoader;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public HeaderFactory() {
		super();
	}

	public View getHeaderView(LayoutInflater inflater, Activity activity, Item row) {

		View view;
		String headerType = row.getItemExtraProps().get(HEADER_TYPE_SETTING);
		if (headerType != null && headerType.equalsIgnoreCase(HEADER_TYPE_IMAGE)) {
			View view1 = inflater.inflate(R.layout.cell_image_header, null);
			// Only the inner ImageView or WebView is returned, not the inflated cell layout that
			// contains it.
			view = setupImageHeader((ImageView) view1.findViewById(R.id.imageView), row);
		} else {
			View view1 = inflater.inflate(R.layout.cell_header, null);
			view = setupHtmlHeader(activity, (WebView) view1.findViewById(R.id.webview), row);
		}

		return view;
	}

	public View getHeaderView(Activity activity, Item row) {
		return getHeaderView(activity.getLayoutInflater(), activity, row);
	}

	public WebView setupHtmlHeader(Context context, WebView webview, Item row) {

		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setBackgroundColor(Color.TRANSPARENT);

		webview.getSettings().setJavaScriptEnabled(true);
		String content = row.getContent();
		WebViewManager man = new WebViewManager(row.getId());
		String data = man.reformatHtml(content, row.getItemType());

		if (row.getItemExtraProps().get(HEADER_HEIGHT_SETTING) != null) {
			// A value that is not an integer makes Integer.valueOf throw NumberFormatException out
			// of this method.
			int height = Integer.valueOf(row.getItemExtraProps().get(HEADER_HEIGHT_SETTING));
			int width = LibraryApplication.getScreenWidth();
			// Scales from a 320-wide reference to the screen width, adding 0.5 so the cast rounds:
			// height 45 on a 480 px screen gives 67.5 + 0.5 = 68 px.
			double heightPx = (double) height * width / 320 + 0.5f;
			webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) heightPx));
		}

		// The client is one injected instance, initialized with this header's HTML before it is
		// attached to the WebView.
		webClient.init(context, data);

		webview.setWebViewClient(webClient);

		webview.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "UTF8", null);

		return webview;
	}

	public ImageView setupImageHeader(ImageView imageView, Item row) {
		URL url = null;
		try {
			// A malformed URL is only logged; url stays null and the image view is returned with
			// no image request.
			url = new URL(row.getContent());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (url != null) {
			int width = LibraryApplication.getScreenWidth();
			ImageParams customParams = new ImageParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			DisplayImageOptions customOptions = customParams.createNewOptions();

			ImageLoader loader = providerForImageLoader.get();
			// A new listener for each request resizes the view once the bitmap arrives.
			loader.displayImage(url.toString(), imageView, customOptions, new ImageHeaderListener());

		}

		return imageView;
	}

	private class ImageHeaderListener extends AnimateFirstDisplayListener {

		/**
		 * Adjusts the height of the image view to keep the loaded image's aspect ratio.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);

			// Scales the bitmap height by view width over bitmap width: a 720 px wide view showing
			// a 360x200 image gets a height of 400.
			double imageScalePercent = (double) view.getWidth() / (double) loadedImage.getWidth();
			int newHeight = (int) (loadedImage.getHeight() * imageScalePercent);

			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = newHeight;

		}
	}

}
