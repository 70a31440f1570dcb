package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import knp.link.cover.manager.SimpleService;

@RunWith(RobolectricTestRunner.class)
public class KNPMainActivityTest {

	static void collect(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	static int resourceOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Job 1: the lock screen comes up with time, date, the seeded grid and settings. */
	@Test
	public void startShowsTheLockScreen() throws Exception {
		KNPMainActivity activity = Robolectric.buildActivity(KNPMainActivity.class).setup().get();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		RelativeLayout bg = (RelativeLayout) activity.findViewById(R.id.main_bg);
		List<View> slots = new ArrayList<View>();
		collect(bg, ImageButton.class, slots);
		assertEquals(9, slots.size());
		// Outside KR slots 0, 2 and 7 start empty; the others keep their own type.
		int[] seeded = { R.drawable.btn_lock_plus, R.drawable.btn_lock0_enable, R.drawable.btn_lock_plus,
				R.drawable.btn_lock1_enable, R.drawable.btn_lock_all_enable, R.drawable.btn_lock2_enable,
				R.drawable.btn_lock_camera, R.drawable.btn_lock_plus, R.drawable.btn_lock5 };
		for (int i = 0; i < 9; i++) {
			assertEquals("slot " + i, seeded[i], resourceOf(slots.get(i)));
		}

		List<View> texts = new ArrayList<View>();
		collect(bg, TextView.class, texts);
		List<String> shown = new ArrayList<String>();
		for (View text : texts) {
			shown.add(((TextView) text).getText().toString());
		}
		Date now = new Date();
		assertTrue(shown.toString(), shown.contains(new SimpleDateFormat("hh:mm").format(now)));
		assertTrue(shown.toString(), shown.contains(String.format("%tA,%<td %<tB %<tY", now)));

		boolean settings = false;
		for (View text : texts) {
			settings |= text instanceof Button && text.getBackground() != null
					&& resourceOf(text) == R.drawable.btn_lock_setting;
		}
		assertTrue(settings);

		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertNotNull(started);
		assertEquals(SimpleService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
	}
}
