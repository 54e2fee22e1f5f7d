/*
 * Shows a Twitter user's timeline as a list. The handle comes from the "Content" argument, and a
 * background AsyncTask fetches the statuses through a twitter4j client that is built once and
 * cached. onPostExecute then hands the statuses to the injected TwitterAdapter. Colors are read
 * from the arguments once in onCreateView and passed to the adapter in int and hex form as a
 * TweetColors bundle. The adapter renders each tweet's text as HTML with colored links and opens
 * profile, reply, retweet and favorite pages through ACTION_VIEW intents. An optional header item
 * takes row 0 unless it is handled as a static header.
 */
package com.zenvevia.amp.lib.sn.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.amp.lib.Factory;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.base.AmpAdapter;
import com.zenvevia.amp.lib.base.AmpListFragment;
import com.zenvevia.amp.lib.color.ColorService;
import com.zenvevia.amp.lib.item.Item;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.TweetEntity;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.UserMentionEntity;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterFragment extends AmpListFragment
{
	static String TAG = "TwitterActivity";
	
	/**
	 * Names of the app domain settings that getTwitter reads the OAuth credentials from; these
	 * strings are setting keys, not the credentials themselves.
	 */
	protected static final String ADS_TWITTER_CONSUMER_KEY = "twitterconsumerkey";
	protected static final String ADS_TWITTER_CONSUMER_SECRET = "twitterconsumersecret";
	protected static final String ADS_TWITTER_ACCESS_TOKEN = "twitteraccesstoken";
	protected static final String ADS_TWITTER_ACCESS_SECRET = "twitteraccesssecret";
	
	/**
	 * One adapter instance serves the fragment; each showTweets call re-initializes it through
	 * init rather than creating a new one.
	 */
	@Inject private TwitterAdapter twitterAdapter;
	
	/**
	 * The int forms go to TextView.setTextColor, while the hex forms are written into the font
	 * tags of the HTML that the adapter builds.
	 */
	private int textColor;
	private int entityColor;
	private String textColorHex;
	private String entityColorHex;
	
	/**
	 * Set on the background thread by the download task and read in showTweets once the task
	 * finishes; null means no header row.
	 */
	private Item headerItem;
	
	/**
	 * Cached by getTwitter so the client is configured only once per fragment.
	 */
	private Twitter twitter;
	
	/**
	 * Setting names looked up in the fragment arguments; the defaults are used when an argument is
	 * absent.
	 */
	private static final String TEXT_COLOR_SETTING = "TweetTextColor";
	private static final String DEFAULT_TEXT_COLOR = "51,51,51,1";
	private static final String ENTITY_COLOR_SETTING = "TweetEntityColor";
	private static final String DEFAULT_ENTITY_COLOR = "15,141,206,1";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootId = getArguments().getInt("Id");
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.twitter);
		// Each color string is converted twice, once into an int and once into hex, so the two
		// forms always describe the same setting.
		String textColorString = SettingsManager.getStringSetting(getArguments(), TEXT_COLOR_SETTING, DEFAULT_TEXT_COLOR);
		String entityColorString = SettingsManager.getStringSetting(getArguments(), ENTITY_COLOR_SETTING, DEFAULT_ENTITY_COLOR);
		this.textColor = ColorService.getColorInt(textColorString);
		this.entityColor = ColorService.getColorInt(entityColorString);
		this.textColorHex = ColorService.getColorHex(textColorString);
		this.entityColorHex = ColorService.getColorHex(entityColorString);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setupBackground(this.getView());
		// The handle to load comes from the same arguments bundle that supplied "Id" and the
		// colors.
		String twitterHandle = this.getArguments().getString("Content");
		this.startTwitterDownload(twitterHandle);
	}
	
  	protected void startTwitterDownload(String twitterHandle) 
    {
		// When the connection mode refuses, no task starts and setListAdapter is never called, so
		// the list stays empty.
		boolean allow = Factory.getConnectionMode().isOperationAllowedAndShowAlert(getActivity(), "Viewing a twitter feed");
		if (allow)
		{
  			DownloadTwitterTask twitterDownloader = new DownloadTwitterTask();
  			twitterDownloader.execute(twitterHandle);
 		}
  	}
    
	public TweetHandler getHandler() 
	{
		return new RssHandler();
	}
	
    private void showTweets(List<twitter4j.Status> tweets)
    {
    	Log.d(TAG, "tweets null?" + (tweets == null));
    	TweetColors colors = new TweetColors(this.textColor, this.entityColor, this.textColorHex, this.entityColorHex);
    	
    	boolean staticHeader = false;
    	
    	// If checkAndHandleStaticHeader returns true, the adapter gets a null header and adds no
    	// header row. Otherwise the header becomes row 0 of the list.
    	if (this.headerItem != null)
    	{
    		ViewGroup layout = (ViewGroup) this.getView().findViewById(R.id.layout);
    		staticHeader = checkAndHandleStaticHeader(this.headerItem, layout);
    	}
    	
		// A null tweets list is allowed here; the adapter then reports zero rows.
		if (staticHeader)
			this.twitterAdapter.init(tweets, this.getRootItem(), colors, null);
		else
			this.twitterAdapter.init(tweets, this.getRootItem(), colors, this.headerItem);
		
		this.setListAdapter(this.twitterAdapter);
    }

	public Twitter getTwitter()
	{
		// Lazy initialization: the first call builds the client from the four app domain settings,
		// and later calls reuse it.
		if (this.twitter != null)
			return this.twitter;
		
		String consumerKey = LibraryApplication.getAppDomainSetting(ADS_TWITTER_CONSUMER_KEY);
		String consumerSecret = LibraryApplication.getAppDomainSetting(ADS_TWITTER_CONSUMER_SECRET);
		String accessToken = LibraryApplication.getAppDomainSetting(ADS_TWITTER_ACCESS_TOKEN);
		String accessTokenSecret = LibraryApplication.getAppDomainSetting(ADS_TWITTER_ACCESS_SECRET);
		
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(false)
		  .setOAuthConsumerKey(consumerKey)
		  .setOAuthConsumerSecret(consumerSecret)
		  .setOAuthAccessToken(accessToken)
		  .setOAuthAccessTokenSecret(accessTokenSecret);
	
		TwitterFactory tf = new TwitterFactory(cb.build());
		this.twitter = tf.getInstance();
		return this.twitter;
	}
	

    /**
     * Inner, non-static task, so it can write headerItem and call showTweets on the enclosing
     * fragment.
     */
    public class DownloadTwitterTask extends AsyncTask<String, Void, List<twitter4j.Status>> 
    {
    	
    	@Override
        protected List<twitter4j.Status> doInBackground(String... name) 
        {
			// Looking up the header here, before the fetch, means it is ready when onPostExecute
			// calls showTweets on the UI thread.
			headerItem = getHeaderItem();
    		
    		List<twitter4j.Status> answer = null;
			
			try
			{
				// Only the first argument is used. Any exception is logged and leaves answer null,
				// which shows as an empty list.
				answer = getResponse(name[0]);
			}
			catch (Exception e)
			{
				Log.e(TAG, "unable to download and parse twitter input stream. unable to continue.", e);
			}
				

            return answer;
        }
    	
        @Override
        protected void onPostExecute(List<twitter4j.Status> tweets)
        {
        	// the screen was left while the tweets downloaded
        	if (getView() == null)
        		return;
        	showTweets(tweets);
        }
    }
    
    
    /**
     * Returns null when twitter4j throws TwitterException, so the size log below runs only on
     * success.
     */
    public List<twitter4j.Status> getResponse(String name)
    {
    	Log.d(TAG, "get twitter feed for handle:" + name);
    	Twitter twitter = getTwitter();
    	
    	List<twitter4j.Status> statuses = null;
		try 
		{
			statuses = twitter.getUserTimeline(name);
			Log.d(TAG, "number of statuses:" + statuses.size());
		} 
		catch (TwitterException e) 
		{
			e.printStackTrace();
		}
    	
    	return statuses;
    }
    
    /**
     * Turns the statuses into rows, with an optional header at position 0 that shifts every tweet
     * down by one.
     */
    private static class TwitterAdapter extends AmpAdapter
    {
    	/**
    	 * Pieces joined by getFontTag, getAnchorTag and getFormattedText into the markup that
    	 * Html.fromHtml parses.
    	 */
    	private static final String FONT_HTML_PREFIX = "<font color=\"#";
    	private static final String FONT_HTML_POSTFIX = "</font>";
    	private static final String CLOSE_HTML_TAG = "\">";
    	private static final String ANCHOR_HTML_PREFIX = "<a href=\"";
    	private static final String ANCHOR_HTML_POSTFIX = "</a>";
    	/**
    	 * Base URLs; a hashtag, screen name or tweet id is appended to form the page opened by
    	 * navigateToTwitterUrl.
    	 */
    	private static final String HASHTAG_URL = "http://twitter.com/hashtag/";
		private static final String REPLY_URL = "http://twitter.com/intent/tweet?in_reply_to=";
		private static final String RETWEET_URL = "http://twitter.com/intent/retweet?tweet_id=";
		private static final String FAVORITE_URL = "http://twitter.com/intent/favorite?tweet_id=";
    	private static final String TWITTER_URL = "http://twitter.com/";
    	private List<twitter4j.Status> tweets;
    	private SimpleDateFormat format;
    	private LayoutInflater inflater;
    	private TweetColors colors;
    	private Item header;
    	private Activity activity;
    	
    	@Inject
    	public TwitterAdapter(Activity context)
    	{
    		super(context);
    		this.activity = context;
    		this.inflater = LayoutInflater.from(context);
    	}
    	
    	/**
    	 * Replaces any earlier data and header. The date format it creates shows day, abbreviated
    	 * month and two-digit year in the default locale.
    	 */
    	public void init(List<twitter4j.Status> data, Item twitterItem, TweetColors colors, Item header)
    	{
    		super.init(twitterItem);
    		this.tweets = data;
    		this.format = new SimpleDateFormat("d MMM yy");
    		this.colors = colors;
    		this.header = header;
    	}

    	/**
    	 * With a header the row count is one more than the tweet count; for example, 20 tweets
    	 * give 21 rows.
    	 */
    	public int getCount() 
    	{
    		if (this.tweets == null)
    			return 0;
    		else if (this.header != null)
    			return this.tweets.size() + 1;
    		else
    			return this.tweets.size();
    	}

    	public Object getItem(int position) 
    	{
    		// Row 0 is the header when there is one, so the tweets start a row later.
    		if (this.header != null)
    			return position == 0 ? this.header : this.tweets.get(position - 1);
    		return this.tweets.get(position);
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		
    		// The header row picks an image or text layout from the "headertype" extra property,
    		// matched without regard to case.
    		if (this.header != null && position == 0)
    		{
				String headerType = this.header.getItemExtraProps().get("headertype");

				if (headerType != null && headerType.equalsIgnoreCase("image"))
					convertView = setupImageHeader(convertView, header, parent);
				else
					convertView = setupHeader(convertView, header);
    		}
    		else
    		{
				TweetHolder tweetHolder;
	    		// A recycled view is reused only if its tag is a TweetHolder; any other view is
	    		// replaced by a fresh inflate, and findViewById runs only on that path.
	    		if (convertView != null && convertView.getTag() instanceof TweetHolder)
	    			tweetHolder = (TweetHolder) convertView.getTag();
	    		else
	    		{
	    			convertView = inflater.inflate(R.layout.cell_twitter, parent, false);
	    			tweetHolder = new TweetHolder();
	    			tweetHolder.nameView = (TextView)convertView.findViewById(R.id.authorName);
	    			tweetHolder.handleView = (TextView)convertView.findViewById(R.id.authorHandle);
	    			tweetHolder.avatarView = (ImageView)convertView.findViewById(R.id.avatar);
	    			tweetHolder.dateView = (TextView)convertView.findViewById(R.id.tweetDate);
	    			tweetHolder.tweetView = (TextView)convertView.findViewById(R.id.tweetText);
	    			tweetHolder.replyButton = (Button)convertView.findViewById(R.id.replyButton);
	    			tweetHolder.retweetButton = (Button)convertView.findViewById(R.id.retweetButton);
	    			tweetHolder.favoriteButton = (Button)convertView.findViewById(R.id.favoriteButton);
	    			tweetHolder.mediaView = (ImageView)convertView.findViewById(R.id.mediaEntity);
	    			convertView.setTag(tweetHolder);
	    		}
	    		
	    		// Converts the list position to a tweets index; with a header, position 1 maps to
	    		// tweets[0].
	    		int tweetPosition;
	    		
	    		if (this.header != null)
	    			tweetPosition = position - 1;
	    		else
	    			tweetPosition = position;
	    		
    			final twitter4j.Status tweet = this.tweets.get(tweetPosition);
    			final User user = tweet.getUser();
    			tweetHolder.nameView.setText(user.getName());
    			tweetHolder.handleView.setText("@" + user.getScreenName());
    			tweetHolder.dateView.setText(this.format.format(tweet.getCreatedAt()));

        		// The cast relies on Html.fromHtml returning a mutable spanned object, because
        		// extra spans are added next.
        		Spannable spannable = (Spannable) Html.fromHtml(getFormattedText(tweet));
        		// hide the underline on the links
        		for (URLSpan u: spannable.getSpans(0, spannable.length(), URLSpan.class)) {
        		    // Each added span covers the same range as a URLSpan and switches off
        		    // underlining when the text is drawn, so links keep only their color.
        		    spannable.setSpan(new UnderlineSpan() {
        		        public void updateDrawState(TextPaint tp) {
        		            tp.setUnderlineText(false);
        		        }
        		    }, spannable.getSpanStart(u), spannable.getSpanEnd(u), 0);
        		}
    			tweetHolder.tweetView.setText(spannable);
    			// Without LinkMovementMethod, taps on the anchor spans would not open their URLs.
    			tweetHolder.tweetView.setMovementMethod(LinkMovementMethod.getInstance());
    			tweetHolder.nameView.setTextColor(this.colors.textColor);
    			tweetHolder.handleView.setTextColor(this.colors.entityColor);
    			tweetHolder.dateView.setTextColor(this.colors.entityColor);
    			this.loadIcon(tweetPosition, user.getProfileImageURL(), tweetHolder.avatarView.getWidth(), tweetHolder.avatarView);
    			this.setupViewProfileViews(tweetHolder, user);
    			this.setupActionButtons(tweetHolder, tweet);
    			// Called on every bind, because the media view's visibility must be reset for
    			// recycled rows.
    			this.handleMediaEntity(tweetPosition, tweet, tweetHolder.mediaView);
    			this.setBackground(null, convertView);
    		}

    		return convertView;
    	}
    	
    	
		/**
		 * Interleaves plain text and entity links by character offsets. For "hi #go now" with a
		 * hashtag at 3..6, it emits "hi " in the text color, then a link to HASHTAG_URL + "go"
		 * showing "#go", and finally " now".
		 */
		private String getFormattedText(twitter4j.Status tweet)
		{
			URLEntity[] urls = tweet.getURLEntities();
			HashtagEntity[] hashtags = tweet.getHashtagEntities();
			UserMentionEntity[] users = tweet.getUserMentionEntities();
			MediaEntity[] medias = tweet.getMediaEntities();
			List<TweetEntity> allEntities = new ArrayList<TweetEntity>();
			Collections.addAll(allEntities, urls);
			Collections.addAll(allEntities, hashtags);
			Collections.addAll(allEntities, users);
			Collections.addAll(allEntities, medias);
			
			// Entities arrive grouped by type; sorting by start offset is needed because the
			// substring between previousEnd and start assumes ascending order.
			Collections.sort(allEntities, new Comparator<TweetEntity>()
			{
				@Override
				public int compare(TweetEntity entityOne, TweetEntity entityTwo) 
				{
					return (entityOne.getStart() < entityTwo.getStart()) ? -1 : ((entityOne.getStart() > entityTwo.getStart()) ? 1 : 0);
				}
			});
			
			String originalTweetText = tweet.getText();
			StringBuilder builder = new StringBuilder();
			int previousEnd = 0;
			
			for(TweetEntity entity : allEntities)
			{
				int start = entity.getStart();
				String link;
				String text;
				
				if (entity instanceof HashtagEntity)
				{
					link = HASHTAG_URL + entity.getText();
					text = "#" + entity.getText(); 
				}
				else if (entity instanceof UserMentionEntity)
				{
					link =  TWITTER_URL + entity.getText();
					text = "@" + entity.getText();
				}
				else //either link or media entity
				{
					link = entity.getText();
					text = entity.getText();
				}
			
				// Link and label are HTML-encoded, so characters such as & or < in the tweet
				// cannot break the markup.
				String tag = this.getFontTag(this.colors.entityColorHex) + this.getAnchorTag(TextUtils.htmlEncode(link)) + TextUtils.htmlEncode(text) + ANCHOR_HTML_POSTFIX + FONT_HTML_POSTFIX;
				
				// Gaps are emitted only when there is text between two entities; adjacent entities
				// append their tags back to back.
				if (start > previousEnd)
				{
					builder.append(this.getFontTag(this.colors.textColorHex));
					this.appendNonEntityString(builder,(originalTweetText.substring(previousEnd, start)));
					builder.append("</font>");
				}
				
				builder.append(tag);
				// The entity's end offset becomes the start of the next gap, so the source text an
				// entity covers is replaced by its tag and never repeated.
				previousEnd = entity.getEnd();
			}
			
			// Appends any text after the last entity, or the whole tweet when it has no entities.
			if (previousEnd < originalTweetText.length())
				this.appendNonEntityString(builder,(originalTweetText.substring(previousEnd)));
			
			return builder.toString();
		}

		private String getFontTag(String colorHex) {
			return FONT_HTML_PREFIX + colorHex + CLOSE_HTML_TAG;
		}

		private String getAnchorTag(String link) {
			return ANCHOR_HTML_PREFIX + link + CLOSE_HTML_TAG;
		}
		
		/**
		 * Wraps encoded plain text in a font tag of the text color.
		 */
		private void appendNonEntityString(StringBuilder builder, String string)
		{
			builder.append(this.getFontTag(this.colors.textColorHex)).append(TextUtils.htmlEncode(string)).append(FONT_HTML_POSTFIX);
		}

    	
		/**
		 * Avatar, name and handle all open the author's profile. The listeners are rebound on each
		 * bind, so a recycled row targets its current user.
		 */
		private void setupViewProfileViews(final TweetHolder tweetHolder, final User user) 
		{
			tweetHolder.avatarView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewTwitterProfile(user);
				}
			});
			
			tweetHolder.nameView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewTwitterProfile(user);
				}
			});
			
			tweetHolder.handleView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewTwitterProfile(user);
				}
			});
		}
		
		/**
		 * Each button opens a twitter.com intent URL built from the current tweet's id. Rebinding
		 * on each bind keeps recycled rows pointing at the right tweet.
		 */
		private void setupActionButtons(TweetHolder tweetHolder, final twitter4j.Status tweet)
		{
			tweetHolder.replyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = REPLY_URL + tweet.getId();
					navigateToTwitterUrl(url);
				}
			});
			tweetHolder.retweetButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = RETWEET_URL + tweet.getId();
					navigateToTwitterUrl(url);
				}
			});
			tweetHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = FAVORITE_URL + tweet.getId();
					navigateToTwitterUrl(url);
				}
			});
		}
		
		/**
		 * Hides the media view first, then shows it only when the first media entity is a photo,
		 * so a recycled row does not keep an earlier tweet's image slot.
		 */
		private void handleMediaEntity(int position, twitter4j.Status tweet, ImageView mediaView)
		{
			MediaEntity[] entities = tweet.getMediaEntities();
			mediaView.setVisibility(View.GONE);
			
			if (entities.length > 0)
			{
				MediaEntity entity = entities[0];
				if (entity.getType().equalsIgnoreCase("photo"))
				{
					mediaView.setVisibility(View.VISIBLE);
					this.loadIcon(position, entity.getMediaURL(), mediaView.getWidth(), mediaView);
				}
			}
		}

		private void viewTwitterProfile(final User user)
		{
			String url = TWITTER_URL + user.getScreenName();
			navigateToTwitterUrl(url);
		}

		/**
		 * Opens the URL with a plain ACTION_VIEW intent, started from the activity passed to the
		 * constructor.
		 */
		private void navigateToTwitterUrl(String url) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		}

		/**
		 * Caches the row's child views, stored as the row's tag, so that recycled rows skip
		 * findViewById.
		 */
		private class TweetHolder {
    		
    		private TextView nameView;
    		private TextView handleView;
    		private TextView dateView;
    		private ImageView avatarView;
    		private ImageView mediaView;
			private TextView tweetView;
			private Button replyButton;
			private Button retweetButton;
			private Button favoriteButton;
    	}
    }
    
    /**
     * Immutable bundle of the fragment's colors that the adapter reads when it styles rows and
     * builds the HTML.
     */
    private static class TweetColors
    {
    	private int textColor;
    	private int entityColor;
    	private String textColorHex;
    	private String entityColorHex;
    	
    	public TweetColors(int textColor, int entityTextColor, String textColorHex, String entityTextColorHex)
    	{
    		this.textColor = textColor;
    		this.entityColor = entityTextColor;
    		this.textColorHex = textColorHex;
    		this.entityColorHex = entityTextColorHex;
    	}
    }
}
