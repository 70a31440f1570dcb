/*
 * Covers SettingActivity's switches and links, and the timeline screens reached from a feed page.
 * The settings test registers SimpleService as running and watches the services and alarms that
 * the shadows record as the lock switch turns. The timeline test seeds App.data() lists and opens
 * TimeLineActivity from a bottom button. It then drives TimelineMenuActivity for a result and
 * hands that result back by hand, because Robolectric records started activities without running
 * them.
 */
package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import knp.link.cover.adapter.RSSInput;
import knp.link.cover.manager.SimpleService;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndTimelineTest {

	/**
	 * Buttons in one layout are told apart by background resource. skip picks the nth match in
	 * App.find order: the post-decrement counts down, so skip 1 returns the second match. Buttons
	 * without a background are passed over before App.background is asked.
	 */
	private static Button withBackground(List<Button> buttons, int resource, int skip) {
		for (Button button : buttons) {
			if (button.getBackground() != null && App.background(button) == resource && skip-- == 0) {
				return button;
			}
		}
		throw new AssertionError("no such button");
	}

	/** Job 16: lock screen on/off, the image setting, the all-feed options and the help link. */
	@Test
	public void settings() throws Exception {
		KNPMainActivity main = App.start();
		Application app = main.getApplication();
		SharedPreferences pref = app.getSharedPreferences("social", 0);
		// The host reports the service as running, as Android would.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(main, SimpleService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		List<Button> buttons = App.find(settings.findViewById(R.id.settingLayout), Button.class);
		// Both switches start on. The first btn_on button is the lock, the second is the image
		// setting.
		Button lock = withBackground(buttons, R.drawable.btn_on, 0);
		Button image = withBackground(buttons, R.drawable.btn_on, 1);

		// Switching the lock off writes settingLock false and stops SimpleService.
		lock.performClick();
		assertFalse(pref.getBoolean("settingLock", true));
		assertEquals(R.drawable.btn_off, App.background(lock));
		assertEquals(SimpleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The started-service list is cleared, so the next read sees only the start made when the
		// lock comes back on, which also schedules one alarm.
		shadowOf(app).clearStartedServices();
		lock.performClick();
		assertTrue(pref.getBoolean("settingLock", true));
		assertEquals(SimpleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, alarms.getScheduledAlarms().size());
		// A third tap turns the lock off again and removes the alarm.
		lock.performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());

		// The image switch keeps the preference and App.data().settingImg in step.
		image.performClick();
		assertFalse(pref.getBoolean("settingImg", true));
		assertFalse(App.data().settingImg);
		assertEquals(R.drawable.btn_off, App.background(image));

		// The default-settings button opens a dialog holding dialog_all_option_layout, the
		// all-in-one options.
		withBackground(buttons, R.drawable.btn_setting_default, 0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_all_option_layout) != null);

		withBackground(buttons, R.drawable.btn_help, 0).performClick();
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://blog.example/helpdesk/help", help.getDataString());
	}

	/** Job 20: the timeline lists the entries, its menu switches source, a tap opens the page. */
	@Test
	public void timeline() throws Exception {
		KNPMainActivity main = App.start();
		// Twitter is marked on with a name. Two tweets, one RSS page entry and one RSS feed are
		// seeded so that both the timeline and its menu have rows.
		main.getSharedPreferences("social", 0).edit().putBoolean("twitter", true).putString("twitter_name", "tw")
				.commit();
		App.data().twitterList.add(App.entry(2, "11", "alice", 2000));
		App.data().twitterList.add(App.entry(2, "12", "bob", 1000));
		App.data().rssList.add(App.entry(4, "1", "feed", 1000));
		App.data().rssInputList.add(new RSSInput(1, "Tech", "http://feeds.example/tech", 1, "IT", "5", 0));
		main.startView(4);
		App.settle();

		// bottom_button2 on page 0 records a start of TimeLineActivity, and that intent is then
		// used to build the activity.
		App.data().mainLayoutMap.get("0").findViewById(R.id.bottom_button2).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(TimeLineActivity.class.getName(), open.getComponent().getClassName());
		TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class, open).setup().get();
		ListView list = App.find(timeline.findViewById(R.id.timelineLayout), ListView.class).get(0);
		// Opened from view 4, the timeline lists the single RSS entry.
		assertEquals(1, list.getAdapter().getCount());

		withBackground(App.find(timeline.findViewById(R.id.timelineLayout), Button.class),
				R.drawable.btn_timeline_dropdown, 0).performClick();
		// The menu is started for a result. Its result intent is handed back through the shadow,
		// which calls the timeline's onActivityResult.
		ShadowActivity.IntentForResult forMenu = shadowOf(timeline).getNextStartedActivityForResult();
		assertEquals(TimelineMenuActivity.class.getName(), forMenu.intent.getComponent().getClassName());
		TimelineMenuActivity menu = Robolectric.buildActivity(TimelineMenuActivity.class, forMenu.intent).setup().get();
		ListView rows = App.find(menu.getWindow().getDecorView(), ListView.class).get(0);
		// Twitter and the one RSS feed; no all-in-one entry and no Naver outside KR.
		assertEquals(2, rows.getAdapter().getCount());
		// Row 0 is Twitter. Picking it closes the menu, and once the result is back NewsFeedsList
		// equals twitterList, with two rows.
		rows.performItemClick(null, 0, 0);
		assertTrue(menu.isFinishing());
		shadowOf(timeline).receiveResult(forMenu.intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		App.settle();
		assertEquals(App.data().twitterList, App.data().NewsFeedsList);
		assertEquals(2, list.getAdapter().getCount());

		// Tapping row 1 finishes the timeline and moves both the main pager and
		// App.data().position to 1.
		list.performItemClick(null, 1, 1);
		assertTrue(timeline.isFinishing());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
		assertEquals(1, App.data().position);

		// The menu's RSS feed, which cannot be read: its empty page, which has no time, is listed.
		TimeLineActivity again = Robolectric.buildActivity(TimeLineActivity.class, open).setup().get();
		// onActivityResult is called directly with position 1, the RSS feed. The wait is for the
		// first entry's contents type to become 10.
		again.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		App.settleUntil(() -> App.data().NewsFeedsList.get(0).getContentsType() == 10);
		ListView empty = App.find(again.findViewById(R.id.timelineLayout), ListView.class).get(0);
		shadowOf(empty).populateItems();
		assertEquals(1, empty.getChildCount());
	}
}
