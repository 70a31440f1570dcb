/*
 * Runs Twitter's PIN-based OAuth sign-in. A worker thread gets a request token through twitter4j
 * using the consumer key from StaticData, then the main thread loads the authorize page in a
 * WebView. After each https Twitter page loads, a JavaScript bridge reads the first code element
 * and passes it to getPin, which exchanges that PIN for an access token. getPin then stores the
 * token, secret, screen name and flags in the "social" preferences and finishes. A progress dialog
 * covers each page load.
 */
package knp.link.cover;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

import knp.link.cover.manager.CustomProgressDialog;
import knp.link.cover.manager.StaticData;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOauthActivity extends Activity {


	//edit
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * This instance's dialog. onPageFinished sets it back to null so the next page load opens a
	 * new dialog.
	 */
	private CustomProgressDialog pDialog;

	//twitter
	private Twitter twitter;
	/**
	 * Written by the worker thread (requestToken) and by the JavaScript bridge (accessToken); the
	 * bridge needs the request token from the same twitter instance.
	 */
	AccessToken accessToken;
	RequestToken requestToken;

	WebView webview;

	private Handler ImgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{ 
		}     	
	};

	@Override
	public void onCreate(Bundle savedInstanceState)  {  
		// The theme must be set before super.onCreate, so that it applies before the views are
		// created.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
		// The same preferences that TimeLineActivity reads for the "twitter" flag and
		// "twitter_name".
		pref = getSharedPreferences("social",Context.MODE_PRIVATE);
		editor = pref.edit();  
		setContentView(R.layout.activity_twitter);
		setTwit();

		//EasyTracker Setting
		EasyTracker.getInstance().setContext(this);
	}   

	@Override
    public void onStart() {
      super.onStart();    
      EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    public void onStop() {
      super.onStop();     
      EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      // A page still loading leaves its dialog up; it goes with the activity.
      if (pDialog != null) pDialog.dismiss();
    }
    
	/**
	 * Network calls run off the main thread, because Android forbids network access there.
	 */
	private void setTwit(){

		Thread t = new Thread(){

			@Override
			public void run() { 
				twitter = new TwitterFactory().getInstance();

				StaticData mData = StaticData.GetInstance();
				// The consumer key and secret come from StaticData and must be set before a
				// request token can be requested.
				twitter.setOAuthConsumer(mData.TWITTER_CONSUMER_KEY, mData.TWITTER_CONSUMER_SECRET);
				requestToken = null;
				try {
					requestToken = twitter.getOAuthRequestToken();
				} catch (TwitterException e) { 
					// No request token (no network, a refused key): there is no page to sign in on.
					finish();
					return;
				}

				final String str = "https://twitter.com/oauth/authorize?oauth_token="+ requestToken.getToken();
				// The WebView is used on the main thread only.
				runOnUiThread(new Runnable() {
					public void run() {
						myWVC wvc = new myWVC();
						webview = (WebView)findViewById(R.id.twitterWeb);
						webview.setWebViewClient(wvc);
						webview.loadUrl(str);

						WebSettings settings = webview.getSettings();
						// JavaScript is needed for the javascript: URL that onPageFinished loads
						// to read the PIN.
						settings.setJavaScriptEnabled(true);
					}
				});

				ImgHandler.sendEmptyMessage(0);
			}

		};
		t.start();
	} 

	private static boolean isTwitterPage(String url) {
		if (url == null)
			return false;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null)
			return false;
		host = host.toLowerCase(Locale.US);
		return host.equals("twitter.com") || host.endsWith(".twitter.com");
	}

	private class myWVC extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) { 
			try{
				// The null check keeps it to one dialog when onPageStarted fires several times, as
				// with redirects, before a finish.
				if(pDialog==null)
					pDialog = CustomProgressDialog.show(TwitterOauthActivity.this, "Twitter login", "Loading...", true, true);
			}catch (Exception e) {
			} 
		}

		@Override
		public void onPageFinished(final WebView view, String url) {  

			try{         
				if(pDialog!=null){            
					pDialog.dismiss();
					pDialog = null;         
				}
			}catch (Exception e) {            
			}  

			// @JavascriptInterface marks getPin as callable from page script; calls arrive on a
			// WebView background thread, so the network calls inside may run there.
			class MyJavaScriptInterface { 
				@JavascriptInterface
				public void getPin(String pin) throws TwitterException {
					int length = pin.length();
					try {
						// An empty PIN is ignored. If the page has no code element, the script
						// throws before calling getPin.
						if (length > 0) {
							accessToken = twitter.getOAuthAccessToken(requestToken, pin);
							String name = twitter.getScreenName();

							editor.putString("twitter_name", name);

							// The preferences are committed before the status post, so a failed
							// post is only logged and the sign-in stays saved.
							try {
								twitter.setOAuthAccessToken(accessToken);

								editor.putString("twit_token", accessToken.getToken());
								editor.putString("twit_tokenSecret", accessToken.getTokenSecret());
								editor.putBoolean("twitter", true);
								editor.putBoolean("twitter_auth", true);
								editor.commit();

								Toast toast = Toast.makeText(TwitterOauthActivity.this, getResources().getString(R.string.connect_success), Toast.LENGTH_SHORT);
								toast.show();  
								// Posts a status built from two string resources and fixed URL
								// text.
								twitter.updateStatus(getResources().getString(R.string.ad_title)+" \n "+ getResources().getString(R.string.use_link) +"  http://goo.gl/j3IaB");
							} catch (TwitterException e) {
								e.printStackTrace();

							} 
							// Reached only when the PIN exchange and the screen-name lookup both
							// succeed.
							finish();
						}
					} catch (TwitterException e) {
						e.printStackTrace();
					}
				} 
			} 


			// The bridge is added only on https Twitter pages, so pages from other hosts never get
			// the GETPIN object.
			if (!isTwitterPage(url))
				return;

			// The name "GETPIN" must match window.GETPIN in the script on the next line.
			view.addJavascriptInterface(new MyJavaScriptInterface(), "GETPIN"); 
			// Reads the PIN shown on the authorize page and hands it to getPin
			view.loadUrl("javascript:window.GETPIN.getPin(document.getElementsByTagName('code')[0].innerHTML);");
		}
	}
}
