/*
 * Runs the Twitter paths against the Twitter replacement the tests talk to. It covers OAuth
 * sign-in through the web view's PIN bridge, the home timeline as pages, merging with RSS,
 * retweet, the tweet-writing screen with camera and album pictures, and the settings switch.
 * Sign-in state lives in the "social" preferences, which signedIn writes directly for tests that
 * need a token. What reached the server is checked through twitter4j with the consumer key the app
 * reads from StaticData, and asynchronous work is awaited with App.settleUntil on a toast, a list
 * size or the finishing flag.
 */
package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.manager.StaticData;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	/** An access token that the Twitter replacement's data holds for @knp_reader. */
	private static final String TOKEN = "1001-reader-token";

	/** Job 21: request token, the PIN on the authorize page, access token; saved, and a status posted. */
	@Test
	public void signIn() throws Throwable {
		App.start();
		// The activity gets a request token and loads the authorize URL. The wait ends once the
		// web view has recorded a load.
		Activity oauth = Robolectric.buildActivity(TwitterOauthActivity.class).setup().get();
		WebView web = (WebView) oauth.findViewById(R.id.twitterWeb);
		App.settleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.startsWith("https://twitter.com/oauth/authorize?oauth_token="));

		// The host's part: the page loads and its script hands the PIN to the bridge.
		Matcher code = Pattern.compile("<code>(\\d+)</code>").matcher(read(page));
		assertTrue(code.find());
		// The shadow web view runs no page, so the client's onPageFinished is called by hand
		// before the GETPIN bridge is taken from the shadow.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		Object bridge = shadowOf(web).getJavascriptInterface("GETPIN");
		Method getPin = bridge.getClass().getDeclaredMethod("getPin", String.class);
		// The page's script reaches only the bridge's annotated methods.
		assertTrue(getPin.isAnnotationPresent(JavascriptInterface.class));
		// setAccessible lets the reflected call reach the method whatever the bridge class's
		// access; the invoke stands in for the page's script.
		getPin.setAccessible(true);
		getPin.invoke(bridge, code.group(1));

		// A good PIN saves the account name, turns Twitter on, marks it signed in, toasts success
		// and finishes. The saved token then reads a timeline whose newest status starts with
		// ad_title.
		SharedPreferences pref = prefs(oauth);
		assertEquals("knp_reader", pref.getString("twitter_name", ""));
		assertTrue(pref.getBoolean("twitter", false));
		assertTrue(pref.getBoolean("twitter_auth", false));
		assertEquals(oauth.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
		assertTrue(oauth.isFinishing());
		Status posted = timeline(pref.getString("twit_token", ""), pref.getString("twit_tokenSecret", "")).get(0);
		assertTrue(posted.getText().startsWith(oauth.getString(R.string.ad_title)));

		// A PIN that isn't the page's is refused: nothing more is saved.
		pref.edit().clear().commit();
		Activity again = Robolectric.buildActivity(TwitterOauthActivity.class).setup().get();
		WebView web2 = (WebView) again.findViewById(R.id.twitterWeb);
		App.settleUntil(() -> shadowOf(web2).getLastLoadedUrl() != null);
		shadowOf(web2).getWebViewClient().onPageFinished(web2, shadowOf(web2).getLastLoadedUrl());
		Object bridge2 = shadowOf(web2).getJavascriptInterface("GETPIN");
		// The Method from the first bridge is reused on the second, which works because both
		// bridges are of the same class.
		getPin.invoke(bridge2, "0000000");
		assertFalse(prefs(again).getBoolean("twitter_auth", false));
		assertFalse(again.isFinishing());

		// No request token, with the server out of reach: the screen closes.
		App.offline(() -> {
			// With no request token there is no page to load, and the screen finishes itself.
			Activity offline = Robolectric.buildActivity(TwitterOauthActivity.class).setup().get();
			App.settleUntil(offline::isFinishing);
			assertTrue(offline.isFinishing());
		});
	}

	/** Job 6: the home timeline as pages, newest first; with a refused token the cached one shows. */
	@Test
	public void homeTimeline() throws Exception {
		KNPMainActivity activity = showTimeline();
		// Order is checked with indexOf on message texts, each pair newest first. A status absent
		// from the home timeline must not be listed.
		List<String> texts = texts(App.data().NewsFeedsList);
		assertTrue(texts.indexOf("Night market opens at six.") < texts.indexOf("First snow over the harbour."));
		assertTrue(texts.indexOf("First snow over the harbour.") < texts.indexOf("Trying out my new lock screen."));
		assertTrue(texts.indexOf("Trying out my new lock screen.") < texts.indexOf("Morning traffic is light on the bridge today."));
		assertFalse(texts.contains("Nobody here follows me."));
		// The page name is the author's display name.
		NewsFeedInput first = App.data().NewsFeedsList.get(texts.indexOf("Night market opens at six."));
		assertEquals("City News", first.getName());

		// The server refuses this token and twitterList is emptied. Reopening the view still
		// refills the list with the same texts, so the cached timeline is what shows.
		prefs(activity).edit().putString("twit_token", "refused").commit();
		App.data().twitterList.clear();
		activity.startView(2);
		App.settleUntil(() -> App.data().twitterList.size() > 0);
		assertEquals(texts, texts(App.data().NewsFeedsList));
	}

	/** Job 4: the timeline merged with an RSS feed, newest first. */
	@Test
	public void allInOne() throws Exception {
		KNPMainActivity activity = App.start();
		// The world feed is stored and listed before the view opens. signedIn's editor takes the
		// two all_ flags too, and everything is committed once.
		knp.link.cover.manager.DBManager.GetInstance().setRssData("World News",
				"http://www.server.example/feeds/world.xml", 1, "News", "1");
		knp.link.cover.manager.DBManager.GetInstance().getRssList();
		signedIn(activity).putBoolean("all_twitter", true).putBoolean("all_rss", true).commit();
		activity.startView(0);
		App.settleUntil(() -> App.data().NewsFeedsList.size() > 3);
		List<NewsFeedInput> merged = App.data().NewsFeedsList;
		// The merge holds every timeline item plus the feed's three. No createdTime is later than
		// the one before it, and the first item has contents type 2.
		assertEquals(App.data().twitterList.size() + 3, merged.size());
		for (int i = 1; i < merged.size(); i++) {
			assertFalse(merged.get(i).getCreatedTime().after(merged.get(i - 1).getCreatedTime()));
		}
		assertEquals(2, merged.get(0).getContentsType());
		// The feed's newest item is third from the end, so all three feed items sort after every
		// tweet.
		assertEquals("Harbour reopens after the storm", merged.get(merged.size() - 3).getName());
	}

	/** Job 12: a retweet succeeds once; the second time the server answers that it is already done. */
	@Test
	public void retweet() throws Exception {
		KNPMainActivity activity = showTimeline();
		// bottom_button3 on a Twitter page retweets the current page, which is item 0.
		Button retweet = (Button) App.data().mainLayoutMap.get("0").findViewById(R.id.bottom_button3);
		String id = App.data().NewsFeedsList.get(0).getContentsId();

		retweet.performClick();
		App.settleUntil(() -> activity.getString(R.string.send_retwit_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(activity.getString(R.string.send_retwit_success), ShadowToast.getTextOfLatestToast());
		// Read with the same token, the newest home status starts with RT and its retweeted status
		// has the page's id.
		assertEquals("RT", timeline(TOKEN, "secret").get(0).getText().substring(0, 2));
		assertEquals(Long.parseLong(id), timeline(TOKEN, "secret").get(0).getRetweetedStatus().getId());

		// A second retweet of the same status gets the duplicate answer, toasted as
		// send_retwit_dup.
		retweet.performClick();
		App.settleUntil(() -> activity.getString(R.string.send_retwit_dup).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(activity.getString(R.string.send_retwit_dup), ShadowToast.getTextOfLatestToast());
	}

	/** Job 22: without a Twitter app, the page's write button opens the app's own screen. */
	@Test
	public void writeButtonWithoutTwitterApp() throws Exception {
		KNPMainActivity activity = showTimeline();
		// No Twitter app is installed in the shadow package manager, so bottom_button4 toasts
		// twitter_not_installed and starts WriteActivity instead.
		App.data().mainLayoutMap.get("0").findViewById(R.id.bottom_button4).performClick();
		assertEquals(activity.getString(R.string.twitter_not_installed), ShadowToast.getTextOfLatestToast());
		assertEquals(WriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 22: a photo from the camera, cropped, sent with the text; the temporary file goes; a text follows. */
	@Test
	public void writeWithPhoto() throws Exception {
		WriteActivity write = writeScreen();
		List<Button> buttons = App.find(write.findViewById(R.id.tw_send_layout), Button.class);
		// In the send layout, button 1 is the camera, button 2 the album and the last button
		// sends.
		buttons.get(1).performClick();

		// The camera app writes its picture where it was asked to, then the crop app answers.
		Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written to the file named by the camera intent's EXTRA_OUTPUT before the
		// result is delivered, and the app then asks for a crop.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answers with the bitmap in the "data" extra.
		shadowOf(write).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		send(write, "Sunset from the office");
		assertEquals(write.getString(R.string.send_twit_success), ShadowToast.getTextOfLatestToast());
		// After sending, the photo file is gone and the newest status carries one media entity
		// whose URL can be read.
		assertFalse(photo.exists());
		Status sent = timeline(TOKEN, "secret").get(0);
		assertEquals("Sunset from the office", sent.getText());
		assertEquals(1, sent.getMediaEntities().length);
		try (InputStream in = new URL(sent.getMediaEntities()[0].getMediaURL()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}

		// A later text-only send has no media, so the photo is not carried over from the earlier
		// send.
		send(write, "Back to work");
		assertEquals(write.getString(R.string.send_twit_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, timeline(TOKEN, "secret").get(0).getMediaEntities().length);
	}

	/** Job 22: a picture from the album is sent from a temporary copy, which goes after. */
	@Test
	public void writeWithAlbumPhoto() throws Exception {
		WriteActivity write = writeScreen();
		List<Button> buttons = App.find(write.findViewById(R.id.tw_send_layout), Button.class);
		buttons.get(2).performClick();

		// The gallery answers with its content address; the crop app then answers.
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap picture = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The content resolver shadow serves the JPEG bytes for the picked address. The app copies
		// them into a tmp_ file, whose path the crop intent carries.
		shadowOf(write.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(write).getNextStartedActivityForResult().intent;
		File copy = new File(crop.getData().getPath());
		assertTrue(copy.getName().startsWith("tmp_"));
		shadowOf(write).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		send(write, "From the album");
		assertEquals(write.getString(R.string.send_twit_success), ShadowToast.getTextOfLatestToast());
		// That temporary copy is removed after sending.
		assertFalse(copy.exists());
		assertEquals(1, timeline(TOKEN, "secret").get(0).getMediaEntities().length);
	}

	/** Job 17: signed in but switched off, a tap switches Twitter on; a second tap signs out. */
	@Test
	public void settingsSwitchOnAndSignOut() throws Exception {
		KNPMainActivity main = App.start();
		SharedPreferences pref = prefs(main);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Without a sign-in, the Twitter button in settings starts TwitterOauthActivity.
		Button twitter = twitterButton(settings);
		twitter.performClick();
		assertEquals(TwitterOauthActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// Signed in but switched off, a tap only sets twitter true and shows the on image. A
		// further tap asks about signing out, and the dialog's negative button confirms it,
		// clearing both flags.
		pref.edit().putBoolean("twitter_auth", true).putString("twitter_name", "knp_reader").commit();
		twitter.performClick();
		assertTrue(pref.getBoolean("twitter", false));
		assertEquals(R.drawable.img_twitter_on, App.background(twitter));
		twitter.performClick();
		AlertDialog signOut = (AlertDialog) ShadowDialog.getLatestDialog();
		signOut.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle();
		assertFalse(pref.getBoolean("twitter_auth", false));
		assertFalse(pref.getBoolean("twitter", false));
		assertEquals(R.drawable.img_twitter_off, App.background(twitter));
	}

	/** Starts the app and the tweet-writing screen with @knp_reader's token. */
	private static WriteActivity writeScreen() throws Exception {
		// The token is stored only after the screen has been set up.
		App.start();
		WriteActivity write = Robolectric.buildActivity(WriteActivity.class).setup().get();
		prefs(write).edit().putString("twit_token", TOKEN).putString("twit_tokenSecret", "secret").commit();
		return write;
	}

	/** Types the text, taps send and waits for the toast that answers it. */
	private static void send(WriteActivity write, String text) throws Exception {
		List<Button> buttons = App.find(write.findViewById(R.id.tw_send_layout), Button.class);
		// The toast is reset first, so the wait sees only this send's answer.
		ShadowToast.reset();
		App.find(write.findViewById(R.id.tw_send_layout), EditText.class).get(0).setText(text);
		buttons.get(buttons.size() - 1).performClick();
		App.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** What a sign-in leaves: @knp_reader's token saved and the feed switched on. */
	private static SharedPreferences.Editor signedIn(Activity activity) {
		// Returns the editor uncommitted, so callers can add more flags and commit once.
		return prefs(activity).edit().putBoolean("twitter", true).putBoolean("twitter_auth", true)
				.putString("twit_token", TOKEN).putString("twit_tokenSecret", "secret");
	}

	/** Starts the app signed in and opens the Twitter feed. */
	private static KNPMainActivity showTimeline() throws Exception {
		KNPMainActivity activity = App.start();
		signedIn(activity).commit();
		activity.startView(2);
		App.settleUntil(() -> App.data().twitterList.size() > 0);
		return activity;
	}

	/**
	 * The switch is found by its off image, so this works only while Twitter is off when settings
	 * opens.
	 */
	private static Button twitterButton(Activity settings) {
		for (Button button : App.find(settings.findViewById(R.id.settingLayout), Button.class)) {
			if (button.getBackground() != null && App.background(button) == R.drawable.img_twitter_off) {
				return button;
			}
		}
		throw new AssertionError("no Twitter button");
	}

	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences("social", 0);
	}

	/**
	 * Reads the whole page as UTF-8 text over a plain URL connection.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The user's home timeline as the Twitter API gives it. */
	private static List<Status> timeline(String token, String secret) throws Exception {
		// A fresh twitter4j client set up with the app's consumer key from StaticData and the
		// given access token. The home timeline comes newest first, which is why callers read
		// index 0.
		Twitter twitter = new TwitterFactory().getInstance();
		StaticData data = StaticData.GetInstance();
		twitter.setOAuthConsumer(data.TWITTER_CONSUMER_KEY, data.TWITTER_CONSUMER_SECRET);
		twitter.setOAuthAccessToken(new AccessToken(token, secret));
		return twitter.getHomeTimeline();
	}

	/**
	 * Message texts in list order.
	 */
	private static List<String> texts(List<NewsFeedInput> items) {
		List<String> texts = new ArrayList<String>();
		for (NewsFeedInput item : items) {
			texts.add(item.getMessage());
		}
		return texts;
	}
}
