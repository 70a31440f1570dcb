/*
 * Robolectric tests of KNPMainActivity's start. They check the lock layout's nine shortcut slots,
 * its time and date text and its settings button. They also check the service the activity starts
 * and binds, and the Facebook user it restores from the social preferences.
 */
package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import knp.link.cover.manager.SimpleService;

@RunWith(RobolectricTestRunner.class)
public class KNPMainActivityTest {

	/** Job 1: the lock screen comes up with time, date, the seeded grid and settings. */
	@Test
	public void startShowsTheLockScreen() throws Exception {
		KNPMainActivity activity = App.start();
		RelativeLayout lock = App.lockLayout(activity);

		List<ImageButton> slots = App.find(lock, ImageButton.class);
		// The lock layout's ImageButtons are the nine grid slots, found in layout order.
		assertEquals(9, slots.size());
		// Outside KR slots 0, 2 and 7 start empty; the others keep their own type.
		int[] seeded = { R.drawable.btn_lock_plus, R.drawable.btn_lock0_enable, R.drawable.btn_lock_plus,
				R.drawable.btn_lock1_enable, R.drawable.btn_lock_all_enable, R.drawable.btn_lock2_enable,
				R.drawable.btn_lock_camera, R.drawable.btn_lock_plus, R.drawable.btn_lock5 };
		for (int i = 0; i < 9; i++) {
			// Each slot is identified by the drawable resource its background was created from.
			assertEquals("slot " + i, seeded[i], App.background(slots.get(i)));
		}

		List<String> shown = new ArrayList<String>();
		boolean settings = false;
		for (TextView text : App.find(lock, TextView.class)) {
			shown.add(text.getText().toString());
			// The settings button is recognised by its drawable, not by its text or id.
			settings |= text instanceof Button && App.background(text) == R.drawable.btn_lock_setting;
		}
		Date now = new Date();
		// The clock uses a 12-hour hh:mm pattern, so the current minute is formatted the same way
		// for comparison.
		assertTrue(shown.toString(), shown.contains(new SimpleDateFormat("hh:mm").format(now)));
		// The date reads weekday name, comma, two-digit day, month name and year in the default
		// locale.
		assertTrue(shown.toString(), shown.contains(String.format("%tA,%<td %<tB %<tY", now)));
		assertTrue(settings);

		// Starting the activity also starts SimpleService and binds to it through a single
		// connection.
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(SimpleService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
	}

	/** A restart reads back the Facebook user that ReadFacebook saved. */
	@Test
	public void restartRestoresTheFacebookUser() throws Exception {
		// Committed before App.start, so the new StaticData can only get these values by reading
		// the preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("social", 0).edit()
				.putString("facebook_userId", "100").putString("facebook_name", "Alice").commit();
		App.start();
		assertEquals("100", App.data().facebookUserId);
		assertEquals("Alice", App.data().facebookUserName);
	}
}
