/*
 * Robolectric tests of feed pages and of the background service. They cover the background image
 * with its pan-and-zoom and long-press view, and a source that returns nothing. They also cover
 * how SimpleService and KNPMainActivity react to screen and call broadcasts, and the repeating
 * alarm that restarts the service. Each test boots with App.start() and adds a one-entry feed list
 * where it needs a page to show.
 */
package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import knp.link.cover.manager.SimpleService;

@RunWith(RobolectricTestRunner.class)
public class FeedAndServiceTest {

	/** Job 9: background image with its pan-and-zoom, long press shows it whole, empty sources. */
	@Test
	public void feedPages() throws Exception {
		KNPMainActivity activity = App.start();
		// A type 4 entry with no image, so startView(4) has exactly one page to build.
		App.data().rssList.add(App.entry(4, "1", "feed", 1000));
		activity.startView(4);
		App.settle();
		RelativeLayout page = App.data().mainLayoutMap.get("0");
		ImageView back = (ImageView) page.findViewById(R.id.backView);
		// The entry has no image of its own, so one of the default images is shown.
		assertTrue(Arrays.asList(R.drawable.default_image0, R.drawable.default_image1, R.drawable.default_image2,
				R.drawable.default_image3, R.drawable.default_image4)
				.contains(shadowOf(back.getDrawable()).getCreatedFromResId()));
		// The pan-and-zoom runs as a view animation, so it shows up as the ImageView's current
		// animation.
		assertNotNull(back.getAnimation());

		View message = page.findViewById(R.id.paper_message_listner);
		// Holding the message hides the overlay and shows the whole picture; lifting the finger
		// brings back the overlay, the stretched fit and the animation.
		message.performLongClick();
		assertEquals(View.GONE, page.findViewById(R.id.back_layout).getVisibility());
		assertEquals(ImageView.ScaleType.FIT_CENTER, back.getScaleType());
		// An ACTION_UP at (1, 1) with no meta state, the release that ends the long press.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
		message.dispatchTouchEvent(up);
		assertEquals(View.VISIBLE, page.findViewById(R.id.back_layout).getVisibility());
		assertEquals(ImageView.ScaleType.FIT_XY, back.getScaleType());
		assertNotNull(back.getAnimation());

		// A reader that found nothing: the Twitter page says so.
		activity.finishLoading(2);
		// finishLoading(2) with nothing loaded makes page 0 show the tweet_data_notfound text.
		App.settle();
		TextView story = (TextView) App.data().mainLayoutMap.get("0").findViewById(R.id.paper_story_textView);
		assertEquals(activity.getString(R.string.tweet_data_notfound), story.getText().toString());
	}

	/** Job 15: screen off and on, the 417 callback, and a call. */
	@Test
	public void serviceBringsTheLockScreenBack() throws Exception {
		KNPMainActivity activity = App.start();
		Application app = activity.getApplication();
		// Android starts the service and hands its binder to the activity's connection.
		// Started twice, as a restart alarm would.
		ServiceController<SimpleService> running = Robolectric.buildService(SimpleService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		SimpleService service = running.get();
		// The activity's bound connection is handed the service's binder directly, so the activity
		// talks to this built service.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(
				new ComponentName(activity, SimpleService.class),
				service.onBind(new Intent(SimpleService.INTENT_ACTION)));

		App.data().rssList.add(App.entry(4, "1", "feed", 1000));
		activity.startView(4);
		App.settle();
		RelativeLayout lock = App.lockLayout(activity);
		// Hidden while the feed is on screen; a screen-on broadcast reveals the lock layout.
		assertEquals(View.GONE, lock.getVisibility());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		App.settle();
		assertEquals(View.VISIBLE, lock.getVisibility());

		// Cleared so that only starts caused by the next broadcast are seen.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		App.settle();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(KNPMainActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(shown.getBooleanExtra("isSetting", false));
		// Exactly one start even though the service was started twice.
		assertNull(shadowOf(app).getNextStartedActivity());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		App.settle();

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// One call listener each for the activity and the service, however many broadcasts came.
		assertEquals(2, callListeners(phone));
		// A ringing call finishes the lock activity, and while the call lasts screen-off starts
		// nothing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		App.settle();
		assertTrue(activity.isFinishing());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		App.settle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Destroyed, the activity and the service listen no more.
		App.main.pause().stop().destroy();
		// Each teardown removes its own listener: one is left after the activity goes, none after
		// the service.
		assertEquals(1, callListeners(phone));
		running.destroy();
		assertEquals(0, callListeners(phone));
		// With the call over and both components gone, screen-off must still start nothing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		App.settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static int callListeners(TelephonyManager phone) throws Exception {
		// getListenersForFlags is not public in the shadow, so it is opened by reflection and
		// asked for the listeners registered for LISTEN_CALL_STATE.
		java.lang.reflect.Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		int count = 0;
		for (Object listener : (Iterable<?>) listeners.invoke(shadowOf(phone), PhoneStateListener.LISTEN_CALL_STATE)) {
			count++;
		}
		return count;
	}

	/** Job 15: the restart alarm reaches RestartService, which starts SimpleService again. */
	@Test
	public void restartAlarmRestartsTheService() throws Exception {
		KNPMainActivity activity = App.start();
		// setService registers the repeating restart alarm that the next lines read back.
		activity.setService();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every 10000 ms, that is every 10 seconds.
		assertEquals(10000, alarm.interval);
		// Cleared so the only service started afterwards is the one the alarm causes.
		shadowOf(activity.getApplication()).clearStartedServices();
		// Sending the alarm's PendingIntent delivers its broadcast, which RestartService answers
		// by starting SimpleService.
		alarm.operation.send();
		App.settle();
		Intent restarted = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(SimpleService.class.getName(), restarted.getComponent().getClassName());
	}
}
