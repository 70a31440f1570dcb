/*
 * Robolectric tests of the Facebook side of the app against a graph server replacement. They cover
 * signing in, loading the news feed in pages, opening links and videos, likes, comments, settings
 * sign-in and sign-out, and posting the app's promo story. Each test boots through App.start() on
 * new StaticData and DBManager, and most then call signedIn(), which waits until both feed pages
 * have arrived. The helpers at the end find posts by contents id and pages by pager position.
 */
package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.adapter.ReplyInput;
import knp.link.cover.manager.ImgManager;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/** Job 5: signing in saves the user; the news feed's first 50 rows, then the next page. */
	@Test
	public void newsFeed() throws Exception {
		// signedIn returns only after both lists hold more than 50 rows, so the saved preferences
		// and the full feed are already in place here.
		KNPMainActivity activity = signedIn();
		SharedPreferences pref = activity.getSharedPreferences("social", 0);
		assertTrue(pref.getBoolean("facebook_auth", false));
		assertEquals("100001", pref.getString("facebook_userId", ""));
		assertEquals("Minji Kim", pref.getString("facebook_name", ""));

		List<NewsFeedInput> feed = App.data().facebookList;
		// The last row comes from the second page, so this also shows that the paging request ran
		// and its rows were appended.
		assertEquals("Afternoon at the stadium, post 56.", feed.get(feed.size() - 1).getMessage());
		NewsFeedInput link = feed.get(index("100003_3002"));
		assertEquals("Hyun Lee", link.getName());
		// The counts and the user's own like come from the loaded post data, since nothing has
		// been clicked yet.
		assertEquals(2, link.getLikes());
		assertTrue(link.getUserLike());
		assertEquals(1, link.getComments());
		List<String> messages = new ArrayList<String>();
		for (NewsFeedInput item : feed) {
			messages.add(item.getMessage());
		}
		// Not listed: a like story, a type the query leaves out, a post by someone who isn't a friend.
		assertFalse(messages.toString().contains("Only my friends see this."));
		assertFalse(messages.toString().contains("Created the group Hikers."));
		// Every listed Facebook row must get exactly one pager page after paging.
		assertEquals(feed.size(), ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter().getCount());
	}

	/** Job 9: a post's profile picture, a link that opens in the browser, a video in the video app. */
	@Test
	public void pages() throws Exception {
		KNPMainActivity activity = signedIn();
		RelativeLayout link = show(activity, index("100003_3002"));
		// The picture loads on a worker thread, so the check waits for a drawable before asserting
		// one.
		App.settleUntil(() -> ((ImageView) link.findViewById(R.id.paper_imageView)).getDrawable() != null);
		assertNotNull(((ImageView) link.findViewById(R.id.paper_imageView)).getDrawable());
		link.findViewById(R.id.paper_story_textView).performClick();
		// Tapping the story starts a view of the post's link, read back as the next started
		// activity.
		assertEquals("http://www.server.example/news/article2.html", shadowOf(activity).getNextStartedActivity().getDataString());

		// The list gets shorter while the pictures of page 40 and its neighbours load.
		App.data().rssList.add(App.entry(4, "1", "feed", 1000));
		((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(40, false);
		activity.startView(4);
		App.settle();
		// Only the added feed entry is left in the shown list; getting here without an exception
		// matters, since picture loads around position 40 are still under way.
		assertEquals(1, App.data().NewsFeedsList.size());
		// Back to the Facebook feed, so the following lookups by contents id find its posts again.
		activity.startView(1);
		App.settle();

		RelativeLayout video = show(activity, index("100004_3003"));
		video.findViewById(R.id.paper_story_textView).performClick();
		Intent watch = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, watch.getAction());
		// A video post opens with ACTION_VIEW on a vnd.youtube URI, which the video app handles,
		// instead of a web link.
		assertEquals("vnd.youtube:clip3", watch.getDataString());

		// Loading a cached picture, or fetching one by user id, leaves no file or connection open.
		String author = App.data().NewsFeedsList.get(index("100003_3002")).getUserId();
		// Descriptors are counted before and after 60 loads; a leak of one per call would add 30
		// or more, while the allowance of 5 absorbs descriptors the runtime opens on its own.
		int open = openFiles();
		for (int i = 0; i < 30; i++) {
			// The cached picture is looked up under "user" plus the author's id.
			assertNotNull(new ImgManager().loadContentsImg("user" + author));
			assertNotNull(ImgManager.getPictureForFacebookId(author));
		}
		assertTrue(openFiles() - open <= 5);
	}

	/** Job 10: a like counts and changes the button; a post already liked gives the toast. */
	@Test
	public void like() throws Exception {
		KNPMainActivity activity = signedIn();
		// The test relies on this post starting unliked by the user, so the first tap is a new
		// like.
		int position = index("100005_3004");
		RelativeLayout page = show(activity, position);
		int likes = App.data().NewsFeedsList.get(position).getLikes();
		Button like = (Button) page.findViewById(R.id.bottom_button0);
		like.performClick();
		// The like is sent off the main thread; waiting on the flag instead of a single settle
		// covers a slow reply.
		App.settleUntil(() -> App.data().NewsFeedsList.get(position).getUserLike());
		// The success toast puts the signed-in user's name in front of the like_success text.
		assertEquals("Minji Kim" + activity.getString(R.string.like_success), ShadowToast.getTextOfLatestToast());
		assertEquals(likes + 1, App.data().NewsFeedsList.get(position).getLikes());
		assertEquals(R.drawable.btn_main_like2, App.background(like));

		like.performClick();
		// The refusal comes at once, with no settle in between, so the already-liked check happens
		// before any request.
		assertEquals(activity.getString(R.string.like_fail0), ShadowToast.getTextOfLatestToast());
		// The graph server has the like: the next load says so.
		signedIn();
		// signedIn restarts on new StaticData, so this flag can only come from the reloaded feed.
		assertTrue(App.data().NewsFeedsList.get(index("100005_3004")).getUserLike());
	}

	/** Back from a jump in the timeline, the like goes to the post on screen. */
	@Test
	public void likeAfterTimelineJump() throws Exception {
		KNPMainActivity activity = signedIn();
		int position = 30;
		// Walks down from 30 to the nearest post not yet liked, so the like below changes
		// something observable.
		while (App.data().NewsFeedsList.get(position).getUserLike()) {
			position--;
		}
		// The third bottom button on page 0 opens the timeline; its intent is replayed into
		// TimeLineActivity below.
		App.data().mainLayoutMap.get("0").findViewById(R.id.bottom_button2).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		// The main activity is paused and stopped as if covered by the timeline, then restarted
		// after a row is picked.
		App.main.pause().stop();
		TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class, open).setup().get();
		// Picking row position in the timeline's list is the jump whose target the main pager must
		// show on return.
		App.find(timeline.findViewById(R.id.timelineLayout), ListView.class).get(0).performItemClick(null, position, position);
		App.main.restart().resume();
		App.settle();

		App.data().mainLayoutMap.get(Integer.toString(position)).findViewById(R.id.bottom_button0).performClick();
		// A copy, because position changes in the loop and a lambda can only capture an
		// effectively final local.
		int shown = position;
		App.settleUntil(() -> App.data().NewsFeedsList.get(shown).getUserLike());
		assertTrue(App.data().NewsFeedsList.get(shown).getUserLike());
	}

	/** Job 11: the comments with their authors' names, newest first; empty text refused; one sent. */
	@Test
	public void comments() throws Exception {
		KNPMainActivity activity = signedIn();
		RelativeLayout page = show(activity, index("100002_3001"));
		// The second bottom button opens the reply dialog, picked out of all shown dialogs by its
		// reply_button.
		page.findViewById(R.id.bottom_button1).performClick();
		Dialog dialog = ShadowDialog.getShownDialogs().stream()
				.filter(shown -> shown.findViewById(R.id.reply_button) != null).findFirst().get();
		// Replies load in the background; two are expected, listed newest first.
		App.settleUntil(() -> App.data().replyData.size() == 2);
		assertEquals("[Sora Choi: I was there yesterday., Hyun Lee: Looks lovely!]", replies());
		// A row the list recycles for a reply whose author has no picture yet shows none.
		ListView list = (ListView) dialog.findViewById(R.id.reply_listView);
		// Waiting until the second author's picture has arrived keeps a late load from undoing the
		// removal below.
		App.settleUntil(() -> App.data().userImgMap.containsKey(App.data().replyData.get(1).getUserId()));
		App.data().userImgMap.put(App.data().replyData.get(0).getUserId(), new BitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		App.data().userImgMap.remove(App.data().replyData.get(1).getUserId());
		// Row 0 is drawn with a picture, then its view is passed back as convertView for row 1,
		// whose author now has none; the reused ImageView must be cleared and must not keep row
		// 0's picture.
		View row = list.getAdapter().getView(0, null, list);
		row = list.getAdapter().getView(1, row, list);
		assertNull(((ImageView) row.findViewById(R.id.model_reply_imageView)).getDrawable());

		Button send = (Button) dialog.findViewById(R.id.reply_button);
		// Sending with an empty box gives the reply_empty toast and sends nothing.
		send.performClick();
		assertEquals(activity.getString(R.string.reply_empty), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.reply_editText)).setText("Lovely light.");
		send.performClick();
		App.settleUntil(() -> App.data().replyData.size() == 3);
		assertEquals(activity.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
		// The new reply comes first, under the signed-in user's name, ahead of the older ones.
		assertTrue(replies().startsWith("[Minji Kim: Lovely light., Sora Choi"));
	}

	/** Job 17: sign in from the settings, the name on the label, then sign out. */
	@Test
	public void settingsSignInAndOut() throws Exception {
		KNPMainActivity main = App.start();
		SharedPreferences pref = main.getSharedPreferences("social", 0);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The Facebook button is found by its off background, which is how the signed-out state
		// draws it.
		facebookButton(settings, R.drawable.img_facebook_off).performClick();
		// Both the flag and the saved name must be written before the settings screen is checked
		// as finished.
		App.settleUntil(() -> pref.getBoolean("facebook", false) && pref.contains("facebook_name"));
		assertTrue(settings.isFinishing());

		Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Button facebook = facebookButton(again, R.drawable.img_facebook_on);
		assertEquals("Minji Kim", facebook.getText().toString());
		// Tapping while signed in asks for confirmation; the dialog's negative button is the one
		// that signs out.
		facebook.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle();
		assertFalse(pref.getBoolean("facebook", false));
		assertFalse(pref.getBoolean("facebook_auth", false));
		assertNull(App.data().facebookSession);
		// The same button switches back to its off drawable after sign-out.
		assertEquals(R.drawable.img_facebook_off, App.background(facebook));
	}

	/** The token cache: opening the feed again posts no second promo story; signing in again does. */
	@Test
	public void promoStoryOncePerSignIn() throws Exception {
		// Counted on the server before this test signs in, so earlier posts by the same user do
		// not affect the checks.
		int before = promoStories();
		App.start().startView(1);
		// The user takes a while over the publish permission: no story is posted before it is granted.
		int[] whileAsked = { -1 };
		// The first time read access is granted without publish access, the callback holds that
		// state for 500 ms and then records the count, which must still be the starting one.
		App.data().facebookSession.addCallback((session, state, exception) -> {
			if (whileAsked[0] < 0 && session.getPermissions().contains("read_stream")
					&& !session.getPermissions().contains("publish_stream")) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				whileAsked[0] = promoStories();
			}
		});
		// The story counts only once the publish permission has been granted.
		App.settleUntil(() -> promoStories() == before + 1);
		assertEquals(before, whileAsked[0]);
		// Opening the feed again on fresh StaticData reuses the saved token and must not post a
		// second time.
		signedIn();
		App.settle();
		assertEquals(before + 1, promoStories());

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Signing out through the settings and then in again is a new sign-in, which posts the
		// second story.
		facebookButton(settings, R.drawable.img_facebook_on).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		signedIn();
		App.settleUntil(() -> promoStories() == before + 2);
		assertEquals(before + 2, promoStories());
	}

	/** Job 4: the news feed in the merged list. */
	@Test
	public void allInOne() throws Exception {
		KNPMainActivity activity = App.start();
		// Both preferences are committed before startView(0) builds the merged list.
		activity.getSharedPreferences("social", 0).edit().putBoolean("facebook_auth", true)
				.putBoolean("all_facebook", true).commit();
		activity.startView(0);
		App.settleUntil(() -> App.data().NewsFeedsList.size() > 40);
		// With only Facebook included, the merged list holds exactly the Facebook rows.
		assertEquals(App.data().facebookList.size(), App.data().NewsFeedsList.size());
		assertEquals(1, App.data().NewsFeedsList.get(0).getContentsType());
	}

	/** Starts the app and opens the Facebook feed, signing in, until both pages are in. */
	private static KNPMainActivity signedIn() throws Exception {
		KNPMainActivity activity = App.start();
		activity.startView(1);
		// The first page holds 50 rows, so more than 50 in both lists means the second page has
		// arrived too.
		App.settleUntil(() -> App.data().facebookList.size() > 50 && App.data().NewsFeedsList.size() > 50);
		return activity;
	}

	/** The files and sockets this process has open. */
	private static int openFiles() {
		// Reads the per-process descriptor directory, so this works only where /proc exists.
		return new java.io.File("/proc/self/fd").list().length;
	}

	/** Counts the user's posts of the app's story on the graph replacement. */
	private static int promoStories() {
		try {
			// A multiquery with one query named p, reading the attachment of every stream post by
			// this user id.
			String query = URLEncoder.encode("{'p':'SELECT attachment FROM stream WHERE actor_id = \"100001\"'}", "UTF-8");
			URL url = new URL("https://graph.facebook.com/fql?access_token=stand-in-facebook-token&q=" + query);
			// The \A delimiter makes the whole response body a single token.
			Scanner in = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A");
			JSONArray rows = new JSONObject(in.next()).getJSONArray("data").getJSONObject(0).getJSONArray("fql_result_set");
			int count = 0;
			for (int i = 0; i < rows.length(); i++) {
				// Only attachments whose name matches the app's story count; other posts by the
				// user are ignored.
				count += rows.getJSONObject(i).getJSONObject("attachment").optString("name").equals("Link Cover") ? 1 : 0;
			}
			return count;
		} catch (Exception e) {
			// Unchecked, so the lambdas given to settleUntil can call this method.
			throw new IllegalStateException(e);
		}
	}

	private static int index(String postId) {
		for (int i = 0; i < App.data().NewsFeedsList.size(); i++) {
			if (App.data().NewsFeedsList.get(i).getContentsId().equals(postId)) {
				return i;
			}
		}
		// A missing post fails the test at once instead of returning an index that a later get
		// would misuse.
		throw new AssertionError("no post " + postId);
	}

	/** Turns the pager to a page, as a swipe would. */
	private static RelativeLayout show(KNPMainActivity activity, int position) throws Exception {
		((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(position, false);
		App.settle();
		// The app keeps its own record of the shown page; this checks that it followed the pager
		// before the page layout is looked up by its position string.
		assertEquals(position, App.data().position);
		return App.data().mainLayoutMap.get(Integer.toString(position));
	}

	private static String replies() {
		List<String> replies = new ArrayList<String>();
		for (ReplyInput reply : App.data().replyData) {
			replies.add(reply.getUserName() + ": " + reply.getDesc());
		}
		return replies.toString();
	}

	private static Button facebookButton(Activity settings, int background) {
		for (Button button : App.find(settings.findViewById(R.id.settingLayout), Button.class)) {
			// Buttons without a background are skipped, since App.background cannot read a
			// drawable that is missing.
			if (button.getBackground() != null && App.background(button) == background) {
				return button;
			}
		}
		throw new AssertionError("no Facebook button");
	}
}
