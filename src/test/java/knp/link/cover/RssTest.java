/*
 * Exercises RSS against the test server. It covers stored feeds turned into pages, the side menu
 * that switches feeds, and the RssActivity catalog with subscribe, delete-all and save. It also
 * covers the add-feed dialog's checks and ReadRss.checkRss. Feeds are stored through the DBManager
 * singleton and listed with getRssList before a view starts, and the server's favourite counts are
 * read back through Communicator. Network work finishes off the main thread, so each assertion on
 * its outcome follows App.settle or App.settleUntil, and App.offline wraps the cases where the
 * server cannot be reached.
 */
package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.adapter.RSSInput;
import knp.link.cover.manager.Communicator;
import knp.link.cover.manager.DBManager;

@RunWith(RobolectricTestRunner.class)
public class RssTest {

	/**
	 * Feed addresses the test server answers. WORLD yields three items, and TECH yields the
	 * "Phones…" set used by the side menu.
	 */
	private static final String WORLD = "http://www.server.example/feeds/world.xml";
	private static final String TECH = "http://www.server.example/feeds/tech.xml";

	/** Job 7: the stored feed's items become pages, each with the first image of its description. */
	@Test
	public void feedPages() throws Exception {
		KNPMainActivity activity = App.start();
		DBManager.GetInstance().setRssData("World News", WORLD, 1, "News", "1");
		DBManager.GetInstance().getRssList();
		activity.startView(4);
		// The wait is for three items because the world feed has three.
		App.settleUntil(() -> App.data().NewsFeedsList.size() == 3);

		List<String> titles = new ArrayList<String>();
		List<String> images = new ArrayList<String>();
		for (NewsFeedInput item : App.data().NewsFeedsList) {
			titles.add(item.getName());
			images.add(item.getImgUrl());
		}
		assertEquals("[Harbour reopens after the storm, Winter games open, Rail line extended]", titles.toString());
		// The middle item's image is an empty string rather than null, since toString would print
		// null as "null". So an item whose description has no image gets "".
		assertEquals("[http://www.server.example/img/harbour.png, , http://www.server.example/img/rail.png]",
				images.toString());
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter().getCount());
		// Page 0 is built into mainLayoutMap under the key "0" and shows the first title.
		assertTrue(texts(App.data().mainLayoutMap.get("0")).contains("Harbour reopens after the storm"));
	}

	/** Job 13: the side menu opens from an RSS page; picking a feed loads it and counts the click. */
	@Test
	public void sideMenu() throws Exception {
		KNPMainActivity activity = App.start();
		DBManager.GetInstance().setRssData("World News", WORLD, 1, "News", "1");
		DBManager.GetInstance().setRssData("Tech Daily", TECH, 2, "Technology", "2");
		DBManager.GetInstance().getRssList();
		activity.startView(4);
		App.settleUntil(() -> App.data().NewsFeedsList.size() == 3);

		ViewGroup bg = (ViewGroup) activity.findViewById(R.id.main_bg);
		// While the guide is still on top, the side menu is the second-to-last child of main_bg.
		ViewGroup sideMenu = (ViewGroup) bg.getChildAt(bg.getChildCount() - 2);
		App.data().mainLayoutMap.get("0").findViewById(R.id.bottom_button4).performClick();
		App.finishAnimation(sideMenu);
		ListView feeds = App.find(sideMenu, ListView.class).get(0);
		// Row 1 is Tech Daily, the second stored feed. The wait ends once the first title has
		// changed to one from the tech feed.
		feeds.performItemClick(null, 1, 1);
		App.settleUntil(() -> App.data().NewsFeedsList.get(0).getName().startsWith("Phones"));
		assertEquals("Phones get longer batteries", App.data().NewsFeedsList.get(0).getName());
		// An item without a description is listed, and so is the one after it.
		assertEquals("Chip plant opens", App.data().NewsFeedsList.get(1).getName());
		assertEquals("Open source office suite released", App.data().NewsFeedsList.get(2).getName());

		// The clicked feed comes first from now on.
		App.start();
		assertEquals("Tech Daily", App.data().rssInputList.get(0).getRssName());
	}

	/** Job 18: the catalog grouped by category; subscribing stores the feed and counts a favourite. */
	@Test
	public void settings() throws Throwable {
		// The catalog groups the server's feeds by category. A category with no feeds, here
		// Sports, is still a group, with zero children.
		RssActivity settings = openSettings();
		ExpandableListView catalog = (ExpandableListView) settings.findViewById(R.id.dialog_rss_listView0);
		assertEquals("News", groupName(catalog, 0));
		assertEquals("Technology", groupName(catalog, 1));
		assertEquals("World News", childName(catalog, 0, 0));
		assertEquals("Local Times", childName(catalog, 0, 1));
		assertEquals("Tech Daily", childName(catalog, 1, 0));
		assertEquals("Sports", groupName(catalog, 2));
		assertEquals(0, catalog.getExpandableListAdapter().getChildrenCount(2));

		// A fetch again leaves the shown lists alone until its answer is on the UI thread.
		settings.getRssList();
		// The half-second sleep gives the background fetch time to finish. The group count still
		// being 3 afterwards shows that the adapter changes only when the answer is posted to the
		// UI thread, which App.settle then runs.
		Thread.sleep(500);
		assertEquals(3, catalog.getExpandableListAdapter().getGroupCount());
		App.settle();

		// The baseline count is read from the server, so the check does not depend on favourites
		// left by earlier requests.
		int favourites = favourites("1");
		catalog.expandGroup(0);
		// With group 0 expanded, flat position 1 is its first child, World News with id "1". One
		// tap stores it (getRssInt 1) and raises its server count by one. A second tap removes it
		// and lowers the count again.
		catalog.performItemClick(null, 1, 0);
		App.settleUntil(() -> favourites("1") == favourites + 1);
		assertEquals(1, DBManager.GetInstance().getRssInt());
		assertEquals(favourites + 1, favourites("1"));
		catalog.performItemClick(null, 1, 0);
		App.settleUntil(() -> favourites("1") == favourites);
		assertEquals(0, DBManager.GetInstance().getRssInt());
		assertEquals(favourites, favourites("1"));

		// Position 2 is Local Times. After selecting it, button1 deletes every stored feed, toasts
		// all_delete and leaves nothing stored.
		catalog.performItemClick(null, 2, 0);
		settings.findViewById(R.id.dialog_rss_button1).performClick();
		assertEquals(settings.getString(R.string.all_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBManager.GetInstance().getRssInt());

		// OK with nothing stored saves every listed feed.
		settings.findViewById(R.id.dialog_rss_button3).performClick();
		// Saving finishes the activity. At least three feeds must be stored, because the catalog
		// lists three.
		App.settleUntil(settings::isFinishing);
		assertTrue(settings.isFinishing());
		assertTrue(DBManager.GetInstance().getRssInt() >= 3);

		// With the server out of reach the fetch is tried a few times, then the dialog closes.
		App.offline(() -> {
			RssActivity again = Robolectric.buildActivity(RssActivity.class).setup().get();
			// The failure toast is rss_setting followed directly by data_error. Once it has shown,
			// the progress dialog is no longer showing.
			String unread = again.getString(R.string.rss_setting) + again.getString(R.string.data_error);
			App.settleUntil(() -> unread.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(unread, ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	/** Job 19: each missing field is refused, a page that isn't a feed fails, a feed is added and stored whole. */
	@Test
	public void addFeed() throws Throwable {
		RssActivity settings = openSettings();
		ExpandableListView catalog = (ExpandableListView) settings.findViewById(R.id.dialog_rss_listView0);
		settings.findViewById(R.id.dialog_rss_button2).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		List<EditText> fields = App.find(add.getWindow().getDecorView(), EditText.class);
		List<Button> buttons = App.find(add.getWindow().getDecorView(), Button.class);
		Button ok = buttons.get(buttons.size() - 1);

		// The fields are checked in the order name, address, category, and each refusal names the
		// first one missing. An empty address is refused as not a valid RSS address.
		ok.performClick();
		assertEquals("이름을 입력하세요", ShadowToast.getTextOfLatestToast());
		fields.get(0).setText("My Tech");
		fields.get(1).setText("");
		ok.performClick();
		assertEquals("정상적인 RSS 주소가 아닙니다", ShadowToast.getTextOfLatestToast());
		// missing.xml is not a feed, but it only has to look like an address at this stage, so the
		// next refusal is the category one.
		fields.get(1).setText("http://www.server.example/feeds/missing.xml");
		ok.performClick();
		assertEquals("카테고리를 선택하여 주십시오.", ShadowToast.getTextOfLatestToast());

		// The category picker is the last TextView in the dialog that is neither a Button nor an
		// EditText; reduce keeps the last element of the stream.
		TextView category = App.find(add.getWindow().getDecorView(), TextView.class).stream()
				.filter(view -> !(view instanceof Button) && !(view instanceof EditText)).reduce((a, b) -> b).get();
		category.performClick();
		ListView categories = App.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
		// populateItems makes the shadow ListView build its rows, which an item click needs. Row 1
		// is Technology.
		shadowOf(categories).populateItems();
		categories.performItemClick(null, 1, 1);
		assertEquals("Technology", category.getText().toString());
		// With every field filled, the address is fetched and, since it is not a feed, the add
		// fails with add_rss_fail.
		ok.performClick();
		App.settleUntil(() -> ShadowToast.getTextOfLatestToast().equals(settings.getString(R.string.add_rss_fail)));
		assertEquals(settings.getString(R.string.add_rss_fail), ShadowToast.getTextOfLatestToast());

		// The address carries a query string, and the stored entry must keep it whole.
		String address = TECH + "?topic=kitchen&format=rss";
		fields.get(1).setText(address);
		// No answer from the server: the fail toast, and the progress dialog closes.
		ShadowToast.reset();
		App.offline(() -> {
			ok.performClick();
			// The toast was reset just before, so a non-null toast here can only come from this
			// attempt.
			App.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		});
		// Offline, the progress dialog closes but the add dialog stays open for another try.
		assertEquals(settings.getString(R.string.add_rss_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(add.isShowing());

		// The same press online succeeds: the dialog closes, the feed is stored and heads
		// rssInputList, and the catalog's Technology group lists it with its full address.
		ok.performClick();
		App.settleUntil(() -> ShadowToast.getTextOfLatestToast().equals(settings.getString(R.string.add_rss_success)));
		assertEquals(settings.getString(R.string.add_rss_success), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isShowing());
		assertEquals(1, DBManager.GetInstance().getRssInt());
		assertEquals("My Tech", App.data().rssInputList.get(0).getRssName());
		App.settleUntil(() -> catalog.getExpandableListAdapter().getChildrenCount(1) > 1);
		List<String> technology = new ArrayList<String>();
		for (int i = 0; i < catalog.getExpandableListAdapter().getChildrenCount(1); i++) {
			RSSInput child = (RSSInput) catalog.getExpandableListAdapter().getChild(1, i);
			technology.add(child.getRssName() + " " + child.getAddress());
		}
		assertTrue(technology.contains("My Tech " + address));
	}

	/** Job 23: a feed with an item passes; one without items, or a page that isn't there, does not. */
	@Test
	public void checkRss() {
		// checkRss needs at least one item: local.xml is reachable but has none, and missing.xml
		// is not there at all.
		ReadRss reader = new ReadRss(RuntimeEnvironment.getApplication());
		assertTrue(reader.checkRss(WORLD));
		assertFalse(reader.checkRss("http://www.server.example/feeds/local.xml"));
		assertFalse(reader.checkRss("http://www.server.example/feeds/missing.xml"));
	}

	/** Starts the app and opens the RSS settings once the server's catalog is listed. */
	private static RssActivity openSettings() throws Exception {
		App.start();
		RssActivity settings = Robolectric.buildActivity(RssActivity.class).setup().get();
		ExpandableListView catalog = (ExpandableListView) settings.findViewById(R.id.dialog_rss_listView0);
		// The catalog is fetched asynchronously, so the screen is returned only once the adapter
		// has at least one group.
		App.settleUntil(() -> catalog.getExpandableListAdapter().getGroupCount() > 0);
		return settings;
	}

	/**
	 * Groups are RSSGroupInput objects, and their category is the group header.
	 */
	private static String groupName(ExpandableListView list, int group) {
		return ((knp.link.cover.adapter.RSSGroupInput) list.getExpandableListAdapter().getGroup(group)).getCategory();
	}

	private static String childName(ExpandableListView list, int group, int child) {
		return ((RSSInput) list.getExpandableListAdapter().getChild(group, child)).getRssName();
	}

	/** The favourite count the server lists for a feed. */
	private static int favourites(String id) {
		// Fetches the list synchronously on the calling thread. Any failure, or an id that is not
		// listed, yields -1.
		try {
			JSONArray feeds = new JSONArray(new Communicator().getRssList());
			for (int i = 0; i < feeds.length(); i++) {
				if (feeds.getJSONObject(i).getString("id").equals(id)) {
					return feeds.getJSONObject(i).getInt("favorites");
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Texts of every TextView under the view, used to check that a page shows a given title.
	 */
	private static List<String> texts(android.view.View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView text : App.find(view, TextView.class)) {
			texts.add(text.getText().toString());
		}
		return texts;
	}
}
