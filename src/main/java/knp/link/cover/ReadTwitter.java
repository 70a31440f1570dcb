/*
 * Wraps twitter4j calls for posting a tweet with optional media, retweeting, and loading the home
 * timeline into StaticData.twitterList as NewsFeedInput items. Each network call runs on its own
 * thread, builds a new client from the consumer keys in StaticData and the access token stored in
 * the "social" preferences, and reports back through recvEndHandler. The timeline travels as JSON
 * through the "twitterData" preference: getTweet stores it, and the handler's RESULT_GET_TWIT
 * branch calls jsonParse before notifying KNPMainActivity. The Context must be WriteActivity for
 * sendTweet and KNPMainActivity for sendRetweet and getTweet.
 */
package knp.link.cover;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.manager.CustomProgressDialog;
import knp.link.cover.manager.StaticData;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;
import twitter4j.json.DataObjectFactory;

public class ReadTwitter {

	private Context mContext;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private CustomProgressDialog pDialog;
	private StaticData mData = StaticData.GetInstance();
	
	/**
	 * These values serve as msg.what to pick a handler branch. RESULT_FAIL, RESULT_SUCCESS and
	 * RESULT_DUP_RETWEET are also sent as arg1 results to the activities.
	 */
	private static final int RESULT_FAIL = 0;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_SEND_TWIT = 2;
	private static final int RESULT_GET_TWIT = 3;
	private static final int RESULT_SEND_RETWIT = 4;
	private static final int RESULT_DUP_RETWEET = 5;
	
	public ReadTwitter(Context con){
		
		mContext = con;
		
		pref = mContext.getSharedPreferences("social",Context.MODE_PRIVATE);
		editor = pref.edit();
	}
	
	/**
	 * handleMessage runs on the thread that created this object, so jsonParse and the activity
	 * callbacks run there. The RESULT_FAIL and RESULT_SUCCESS what values do nothing.
	 */
	private Handler recvEndHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case RESULT_FAIL:
				break;
			case RESULT_SUCCESS:
				break;
			case RESULT_SEND_TWIT:
				((WriteActivity)mContext).finishLoading(msg.arg1);
				break;
			case RESULT_GET_TWIT:
				jsonParse();
				
				((KNPMainActivity)mContext).finishLoading(StaticData.TWITTER);
				
				break;
			case RESULT_SEND_RETWIT:
				((KNPMainActivity)mContext).rtweetfinishLoading(msg.arg1);
				pDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * The progress dialog cannot be cancelled, and it is dismissed only in the RESULT_SEND_RETWIT
	 * branch of the handler, after the thread sends its result.
	 */
	public void sendRetweet(final long id){
		pDialog = CustomProgressDialog.show(mContext, "Retweet",
				"Loading...", true, true);
		pDialog.setCancelable(false);
		
		Thread t = new Thread(){
			public void run(){
				ConfigurationBuilder builder =new ConfigurationBuilder();
				
				builder.setOAuthConsumerKey(mData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(mData.TWITTER_CONSUMER_SECRET);
				builder.setJSONStoreEnabled(true);
				builder.setMediaProviderAPIKey(mData.TWITPIC_API_KEY);
				
				Configuration configuration = builder.build();
				TwitterFactory factory=new TwitterFactory(configuration);
				Twitter twitter = factory.getInstance();
				
				Message msg = recvEndHandler.obtainMessage();
				msg.what = RESULT_SEND_RETWIT;

				try {
					
					// When no token has been saved, both the key and the secret fall back to the
					// string "a".
					AccessToken accessToken=new AccessToken(pref.getString("twit_token", "a"), pref.getString("twit_tokenSecret", "a"));
					twitter.setOAuthAccessToken(accessToken);
					
					twitter.retweetStatus(id);
					
					msg.arg1 = RESULT_SUCCESS;
				} 
				catch (TwitterException e) {
					
					// 403 is treated as an already retweeted status
					if(e.getStatusCode() == TwitterException.FORBIDDEN)
					{
						msg.arg1 = RESULT_DUP_RETWEET;
					}
					else
					{
						msg.arg1 = RESULT_FAIL;
					}
				}
				
				recvEndHandler.sendMessage(msg);
			}
		};
		
		t.start();
	}
	
	/**
	 * file may be null, which sends a text-only tweet. WriteActivity.finishLoading receives arg1
	 * as 1 on success and 0 on a TwitterException.
	 */
	public void sendTweet(final File file, final String sendMsg){
		
		Thread t = new Thread(){
			public void run(){
				ConfigurationBuilder builder =new ConfigurationBuilder();
				
				builder.setOAuthConsumerKey(mData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(mData.TWITTER_CONSUMER_SECRET);
				builder.setJSONStoreEnabled(true);
			
				Configuration configuration = builder.build();
				TwitterFactory factory=new TwitterFactory(configuration);
				Twitter twitter = factory.getInstance();
				
				Message msg = recvEndHandler.obtainMessage();
				msg.what = RESULT_SEND_TWIT;
				
				try {
					AccessToken accessToken=new AccessToken(pref.getString("twit_token", "a"), pref.getString("twit_tokenSecret", "a"));
					twitter .setOAuthAccessToken(accessToken);
					
					StatusUpdate mmsg = new StatusUpdate(sendMsg);
					
					if(file != null)
						mmsg.setMedia(file);
					
					twitter.updateStatus(mmsg);
					
					msg.arg1 = RESULT_SUCCESS;
				} 
				catch (TwitterException e) {
					msg.arg1 = RESULT_FAIL;
				}
				
				recvEndHandler.sendMessage(msg);
			}
		};
		
		t.start();
	}
	
	/**
	 * Rebuilds twitterList from the JSON saved by getTweet. If nothing has been saved, it returns
	 * before clearing, so the previous list stays. A JSON or Status error ends the loop, and the
	 * statuses already added are kept.
	 */
	public void jsonParse(){

		String jsonString = pref.getString("twitterData", "");
		
		if(jsonString == null || jsonString.equals(""))
			return;
		
		mData.twitterList.clear();
		
		try {
			JSONArray data = new JSONArray(jsonString);
			
			for(int j = 0; data.length() > j; j++){
				JSONObject mObject = data.getJSONObject(j);
				
				// The stored array was built from Status objects in getTweet, so the keys read
				// below are bean property names such as createdAt and profileImageURL.
				Status status = DataObjectFactory.createStatus(mObject.toString());
				
				// 게시물 아이디를 가져옴
				
				String contentsId = status.getId() + "";
				String name = status.getUser().getName();
				String userId = status.getUser().getId() + "";
				String message = status.getText(); // 본문내용
				int likes = status.getRetweetCount();
				
				String temp = mObject.getJSONObject("user").getString("profileImageURL");
				
				String userImgUrl;
				
				if(temp == null){
					userImgUrl = "";
				}
				else{
					userImgUrl = temp;
				}
				
				temp = mObject.getString("createdAt");
				
				// Locale.US lets English day and month names parse whatever the device locale; any
				// parse failure falls back to the current time.
				SimpleDateFormat RFC822 = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.US);
				
				Date created_time;
				
				try{
					created_time= RFC822.parse(temp);
				}
				catch(Exception e){
					created_time = new Date();
				}
				
				// The author's profile location goes in the position where ReadRss passes the feed
				// name.
				String story = mObject.getJSONObject("user").getString("location");
				
				String imgUrl = "";
				
				try{
					
					// Only the first media entity's URL is used. A missing or empty array throws,
					// and the empty catch leaves imgUrl as "".
					JSONObject mediaObject = (JSONObject) mObject.getJSONArray("mediaEntities").get(0);
					imgUrl = mediaObject.getString("mediaURL");				
				}
				catch(Exception e){
					
				}
				
				
				NewsFeedInput tempInput = new NewsFeedInput(StaticData.TWITTER, contentsId, name, userId, message, created_time, likes, 0, 
							imgUrl, userImgUrl, false, false, story, "",false);
				
				mData.twitterList.add(tempInput);
				
				}
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (TwitterException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * On a TwitterException the earlier "twitterData" string is left in place, so the message
	 * still sent below makes jsonParse show the last successful fetch.
	 */
	public void getTweet(){
		
		Thread t = new Thread(){
			public void run(){
				ConfigurationBuilder builder =new ConfigurationBuilder();
				
				builder.setOAuthConsumerKey(mData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(mData.TWITTER_CONSUMER_SECRET);
				
				Configuration configuration = builder.build();
				TwitterFactory factory=new TwitterFactory(configuration);
				Twitter twitter = factory.getInstance();
				
				AccessToken accessToken=new AccessToken(pref.getString("twit_token", "a"), pref.getString("twit_tokenSecret", "a"));
				twitter .setOAuthAccessToken(accessToken);
				
				try {
										
					// Requests page 1 with 50 statuses per page.
					Paging paging = new Paging(1,50);
					List<Status> statuses = twitter.getHomeTimeline(paging);
					
					JSONArray jsonArray = new JSONArray(statuses);
					
					String jsonString = jsonArray.toString();
					editor.putString("twitterData", jsonString);
					editor.commit();

				} catch (TwitterException e) {
					e.printStackTrace();
				}

				Message msg = recvEndHandler.obtainMessage();
				msg.what = RESULT_GET_TWIT;
				
				// The handler ignores arg1 and passes TWITTER to finishLoading itself.
				msg.arg1 = StaticData.TWITTER;
				
				recvEndHandler.sendMessage(msg);
			}
		};
		
		t.start();
	}
	
	/**
	 * Clears the WebView session cookies and shuts down a new default Twitter instance. The tokens
	 * saved in the "social" preferences are not removed here.
	 */
	@SuppressWarnings("deprecation")
	public void logoutTwitter() {

		Twitter twitter = new TwitterFactory().getInstance();
		
		// CookieSyncManager.createInstance has to run before CookieManager is used on older
		// Android versions.
		CookieSyncManager.createInstance(mContext);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();

		twitter.shutdown();
	}
}
