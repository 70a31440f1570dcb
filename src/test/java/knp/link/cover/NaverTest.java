/*
 * Runs the Naver keyword views under the ko-rKR qualifier set on the class, the locale in which
 * they are offered. One test opens the keyword view and checks the ranked list, its pages, a tap
 * that searches, and a swipe that rebuilds the list page. The other merges Naver with a stored RSS
 * feed in the all-in-one view. Both wait with App.settleUntil for NewsFeedsList to reach its
 * expected size before asserting anything.
 */
package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.manager.DBManager;

/** In Korea, where the Naver keywords are offered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class NaverTest {

	/** Job 8: the keywords ranked, the list page with its date line, one page each; a tap searches; swipes. */
	@Test
	public void keywords() throws Exception {
		KNPMainActivity activity = App.start();
		activity.startView(6);
		// Four pages are expected: the list page plus one page for each of the three keywords.
		App.settleUntil(() -> App.data().NewsFeedsList.size() == 4);

		assertEquals("[1. 수능 성적, 2. 첫눈, 3. 크리스마스 마켓]", names(App.data().naverList));
		// getUserId carries a marker per keyword: "new" for the third, empty for the first.
		assertEquals("new", App.data().naverList.get(2).getUserId());
		assertEquals("", App.data().naverList.get(0).getUserId());
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter().getCount());
		TextView date = (TextView) App.data().mainLayoutMap.get("0").findViewById(R.id.paper_textView1);
		// The date line is two digits, a dot, two digits and a dot.
		assertTrue(date.getText().toString().matches("\\d\\d\\.\\d\\d\\."));

		ListView ranked = (ListView) App.data().mainLayoutMap.get("0").findViewById(R.id.naver_listView);
		// Row 1 is the second keyword. Its tap sends ACTION_VIEW for the mobile search page with
		// that keyword as the query.
		ranked.performItemClick(null, 1, 1);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("http://m.search.naver.com/search.naver?where=m&sm=mtp_lve&query=첫눈", search.getDataString());

		// Swiping past the list page lets it go; swiping back builds it again.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		pager.setCurrentItem(2, false);
		App.settle();
		pager.setCurrentItem(0, false);
		App.settle();
		assertTrue(App.data().mainLayoutMap.get("0").findViewById(R.id.naver_listView).isShown());
	}

	/** Job 4: RSS and Naver merged, the Naver summary first, then the items newest first. */
	@Test
	public void allInOne() throws Exception {
		KNPMainActivity activity = App.start();
		// The feed is stored and then listed through getRssList before the view starts, so the RSS
		// half has a source. Both all_ flags must be set in "social" for the two sources to be
		// merged.
		DBManager.GetInstance().setRssData("World News", "http://www.server.example/feeds/world.xml", 1, "News", "1");
		DBManager.GetInstance().getRssList();
		activity.getSharedPreferences("social", 0).edit().putBoolean("all_rss", true).putBoolean("all_naver", true)
				.commit();
		activity.startView(0);
		App.settleUntil(() -> App.data().NewsFeedsList.size() == 4);

		// The Naver summary page comes first, and its message joins the numbered keywords with
		// <br>. The three RSS items follow.
		assertEquals("[실시간 검색, Harbour reopens after the storm, Winter games open, Rail line extended]",
				names(App.data().NewsFeedsList));
		assertTrue(App.data().NewsFeedsList.get(0).getMessage().startsWith("1. 수능 성적<br>2. 첫눈"));
	}

	/**
	 * Item names in list order, joined into one bracketed string so a single assertEquals compares
	 * the whole sequence.
	 */
	private static String names(List<NewsFeedInput> items) {
		List<String> names = new ArrayList<String>();
		for (NewsFeedInput item : items) {
			names.add(item.getName());
		}
		return names.toString();
	}
}
