/*
 * Drives the lock screen of a started KNPMainActivity under Robolectric: the slider that unlocks,
 * the row of shortcut slots with their app picker, the all-in-one option dialog, and the order in
 * which back presses close things. Each test starts the app with App.start and reaches views
 * through App.lockLayout and App.find. It then checks the result in the "social" shared
 * preferences, in the drawable backgrounds the views carry, in the latest toast or dialog, or in
 * the next activity the shadow records. The tests keep no state of their own between runs.
 */
package knp.link.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import knp.link.cover.adapter.ExternalAppInput;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * Sends one synthetic event through the view's dispatch path, so the layout's own touch
	 * handling runs as it would for a finger. Down time, event time and meta state are all 0. The
	 * event is recycled after dispatch because MotionEvent.obtain hands out pooled objects.
	 */
	private static void touch(View view, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Picks the slider out of every Button in the lock layout: it is the one that is square and
	 * whose background resource is btn_open. A failed search fails the test with an AssertionError
	 * instead of returning null.
	 */
	private static Button slider(RelativeLayout lock) {
		for (Button button : App.find(lock, Button.class)) {
			if (button.getWidth() == button.getHeight() && App.background(button) == R.drawable.btn_open) {
				return button;
			}
		}
		throw new AssertionError("no slider");
	}

	/**
	 * The "social" preferences file in private mode (0), where the app keeps slot choices and
	 * source flags. Reading it here sees whatever the code under test committed.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("social", 0);
	}

	/** Job 2: a release inside the band snaps the slider back; outside it the app finishes. */
	@Test
	public void unlockSlider() throws Exception {
		KNPMainActivity activity = App.start();
		RelativeLayout lock = App.lockLayout(activity);
		Button slider = slider(lock);

		// The first gesture stays inside the band: down at 350, then moved to 400. The assertion
		// after the move checks that the slider tracks the finger, its left margin being the touch
		// x less App.cw(54).
		touch(lock, MotionEvent.ACTION_DOWN, App.cw(350), App.ch(1060));
		touch(lock, MotionEvent.ACTION_MOVE, App.cw(400), App.ch(1060));
		assertEquals(App.cw(400) - App.cw(54), ((RelativeLayout.LayoutParams) slider.getLayoutParams()).leftMargin);
		// Releasing at that point leaves the activity running and puts the slider back at the
		// resting margin App.cw(306).
		touch(lock, MotionEvent.ACTION_UP, App.cw(400), App.ch(1060));
		assertEquals(App.cw(306), ((RelativeLayout.LayoutParams) slider.getLayoutParams()).leftMargin);
		assertFalse(activity.isFinishing());

		// An RSS entry is queued first so that the list's clearing on unlock can be seen. Moving
		// to 600 leaves the band, and the release finishes the activity.
		App.data().rssList.add(App.entry(4, "1", "feed", 1000));
		touch(lock, MotionEvent.ACTION_DOWN, App.cw(350), App.ch(1060));
		touch(lock, MotionEvent.ACTION_MOVE, App.cw(600), App.ch(1060));
		touch(lock, MotionEvent.ACTION_UP, App.cw(600), App.ch(1060));
		assertTrue(activity.isFinishing());
		assertTrue(App.data().rssList.isEmpty());
	}

	/** Job 3: empty slot hint and picker, picking an installed app, app/camera/dialer intents. */
	@Test
	public void shortcutSlots() throws Exception {
		// A fake installed app with a launcher activity. It is registered with the shadow package
		// manager before the activity starts, so it is among the launcher activities the picker
		// lists.
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.notes";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		packages.installPackage(app);
		packages.addActivityIfNotPresent(notes);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(notes, launcher);
		KNPMainActivity activity = App.start();
		List<ImageButton> slots = App.find(App.lockLayout(activity), ImageButton.class);

		// Tapping an empty slot shows the long-touch hint and opens the picker at once.
		slots.get(0).performClick();
		assertEquals(activity.getString(R.string.long_touch), ShadowToast.getTextOfLatestToast());
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		ListView list = (ListView) picker.findViewById(R.id.dialog_external_listView);
		// Seven built-ins outside KR, then every launcher activity: this app and the notes app.
		assertEquals(9, list.getAdapter().getCount());
		// The two launcher rows follow the seven built-ins in an order the test does not fix, so
		// rows 7 and 8 are both searched for the notes package.
		int row = -1;
		for (int i = 7; i < 9; i++) {
			if ("com.example.notes".equals(((ExternalAppInput) list.getAdapter().getItem(i)).getAppPackageName())) {
				row = i;
			}
		}
		// Picking the row closes the dialog and stores start type 0 and the package name under
		// keys suffixed with the slot index 0. It also swaps the slot's plus image for
		// btn_lock_default.
		list.performItemClick(null, row, row);
		assertFalse(picker.isShowing());
		assertEquals(0, prefs(activity).getInt("startType0", -1));
		assertEquals("com.example.notes", prefs(activity).getString("packageName0", ""));
		assertEquals(R.drawable.btn_lock_default, App.background(slots.get(0)));

		// Once filled, the slot launches the stored app's component.
		slots.get(0).performClick();
		assertEquals(notes, shadowOf(activity).getNextStartedActivity().getComponent());
		// A long press opens the picker and is consumed, so no click (no launch) follows it.
		assertTrue(slots.get(0).performLongClick());
		ShadowDialog.getLatestDialog().dismiss();
		// Slots 6 and 8 are filled from the start: one sends the still-image camera action, the
		// other the dial action.
		slots.get(6).performClick();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());
		slots.get(8).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

		// A long press opens the same picker; its first row empties the slot again.
		slots.get(8).performLongClick();
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_external_listView);
		list.performItemClick(null, 0, 0);
		// Row 0 writes start type -1 for slot 8. The default of 0 passed to getInt shows that a
		// value was really written, and the slot shows the plus image again.
		assertEquals(-1, prefs(activity).getInt("startType8", 0));
		assertEquals(R.drawable.btn_lock_plus, App.background(slots.get(8)));

		// The app is uninstalled later: its slot opens nothing.
		packages.clearIntentFilterForActivity(notes);
		packages.removeActivity(notes);
		packages.removePackage("com.example.notes");
		// With the package, its activity and its launcher filter all removed, the click starts
		// nothing, so getNextStartedActivity returns null.
		slots.get(0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Job 4: with no source chosen the option dialog opens and refuses sources not signed in. */
	@Test
	public void allInOneOptions() throws Exception {
		KNPMainActivity activity = App.start();
		List<ImageButton> slots = App.find(App.lockLayout(activity), ImageButton.class);
		// Slot 4, tapped while no source is chosen, opens the all-in-one option dialog.
		slots.get(4).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());

		// No source is signed in yet, so each of the first three buttons only toasts its
		// connect-fail message and leaves the all_ flags unset. Button 3 is hidden in this default
		// locale.
		options.findViewById(R.id.dialog_all_option_button0).performClick();
		assertEquals(activity.getString(R.string.facebook_connect_fail), ShadowToast.getTextOfLatestToast());
		options.findViewById(R.id.dialog_all_option_button1).performClick();
		assertEquals(activity.getString(R.string.twitter_connect_fail), ShadowToast.getTextOfLatestToast());
		options.findViewById(R.id.dialog_all_option_button2).performClick();
		assertEquals(activity.getString(R.string.rss_connect_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs(activity).getBoolean("all_facebook", false));
		assertEquals(View.GONE, options.findViewById(R.id.dialog_all_option_button3).getVisibility());

		// Once facebook_auth is true, the same button sets all_facebook and its background changes
		// to btn_option_facebook_off.
		prefs(activity).edit().putBoolean("facebook_auth", true).commit();
		View facebook = options.findViewById(R.id.dialog_all_option_button0);
		facebook.performClick();
		assertTrue(prefs(activity).getBoolean("all_facebook", false));
		assertEquals(R.drawable.btn_option_facebook_off, App.background(facebook));
		// Button 4 closes the dialog, and slot 4 then shows the all-in-one image.
		options.findViewById(R.id.dialog_all_option_button4).performClick();
		assertFalse(options.isShowing());
		assertEquals(R.drawable.btn_lock_all, App.background(slots.get(4)));
	}

	/** Job 14: back closes the guide, then the side menu, then returns to the lock, then exits. */
	@Test
	public void backKey() throws Exception {
		KNPMainActivity activity = App.start();
		ViewGroup bg = (ViewGroup) activity.findViewById(R.id.main_bg);
		RelativeLayout lock = App.lockLayout(activity);
		// An RSS entry gives view 4 a page. The first back press removes the guide, the last child
		// added to main_bg, so the child count drops by one.
		App.data().rssList.add(App.entry(4, "1", "feed", 1000));
		activity.startView(4);
		App.settle();
		assertEquals(View.GONE, lock.getVisibility());
		int withGuide = bg.getChildCount();
		activity.onBackPressed();
		assertEquals(withGuide - 1, bg.getChildCount());

		// With the guide gone, the top child of main_bg is the side menu, and bottom_button4 on
		// page 0 opens it. Every back press is followed by App.finishAnimation, so the visibility
		// is read after the slide has ended.
		View sideMenu = bg.getChildAt(bg.getChildCount() - 1);
		App.data().mainLayoutMap.get("0").findViewById(R.id.bottom_button4).performClick();
		activity.onBackPressed();
		App.finishAnimation(sideMenu);
		assertEquals(View.VISIBLE, sideMenu.getVisibility());
		activity.onBackPressed();
		App.finishAnimation(sideMenu);
		assertEquals(View.INVISIBLE, sideMenu.getVisibility());

		// Back from the feed returns to the lock layout without finishing. One more back on the
		// lock finishes the activity.
		activity.onBackPressed();
		App.settle();
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
