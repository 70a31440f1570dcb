/*
 * Boots KNPMainActivity on fresh singletons and drives Robolectric's main looper. start() swaps
 * new StaticData and DBManager objects into their static instance fields before building the
 * activity, so each test begins with empty shared state. settle() and settleUntil() alternate real
 * sleeps, which give worker threads time, with looper idling that runs what those threads posted.
 * The remaining helpers find views, read drawables' resource ids and scale sizes to the screen.
 */
package knp.link.cover;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.manager.DBManager;
import knp.link.cover.manager.StaticData;

/** Starts the app as the launcher does, on fresh shared state, and looks into its screens. */
final class App {

	/** The lifecycle of the activity that start() started last. */
	static ActivityController<KNPMainActivity> main;

	static KNPMainActivity start() throws Exception {
		// Frames wait for the clock, so the pages' endless pan-and-zoom does not keep idle() busy.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// Must run before the activity is built, or the activity would pick up the previous test's
		// singletons.
		reset(StaticData.class, new StaticData());
		reset(DBManager.class, newInstance(DBManager.class));
		main = Robolectric.buildActivity(KNPMainActivity.class).setup();
		KNPMainActivity activity = main.get();
		settle();
		return activity;
	}

	private static Object newInstance(Class<?> type) throws Exception {
		// The no-argument constructor is reached through reflection and made accessible first, so
		// a non-public one works too.
		java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	private static void reset(Class<?> type, Object value) throws Exception {
		// Both singleton classes are expected to keep their object in a static field named
		// instance; set with a null target writes that static field.
		Field field = type.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Lets the app's worker threads post their results, then runs them on the main thread. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			// Real time passes for background threads, while the looper advances only 20 ms of
			// fake time, so three rounds cost about 300 ms.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Settles until the condition holds, for work that waits on the stand-in servers. */
	static void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 50 rounds, about 15 seconds; it returns silently when time runs out and leaves
		// the caller's assertion to fail.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			settle();
		}
	}

	/** Runs the steps with the app's connections sent to a closed port, as with no network. */
	static void offline(ThrowingRunnable steps) throws Throwable {
		ProxySelector reachable = ProxySelector.getDefault();
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// Binding port 0 gets a free port, and closing it leaves nothing listening, so every
		// proxied connection is refused; finally restores the earlier selector even when the steps
		// throw.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
		try {
			steps.run();
		} finally {
			ProxySelector.setDefault(reachable);
		}
	}

	static StaticData data() {
		return StaticData.GetInstance();
	}

	static RelativeLayout lockLayout(KNPMainActivity activity) {
		return (RelativeLayout) ((ViewGroup) activity.findViewById(R.id.main_bg)).getChildAt(1);
	}

	static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(view, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static int cw(int width) {
		// Scales a length from a 720-pixel-wide design to the screen, multiplying first so integer
		// division loses less: on a 1080-wide screen cw(100) = 108000 / 720 = 150.
		return data().disWidth * width / 720;
	}

	static int ch(int height) {
		return data().disHeight * height / 1280;
	}

	static NewsFeedInput entry(int type, String id, String name, long time) {
		return new NewsFeedInput(type, id, name, "user" + id, "message " + id, new Date(time), 0, 0, "",
				"", false, false, "story " + id, "", false);
	}

	/** Runs a view animation to its end, as the frames on a device would. */
	static void finishAnimation(View view) {
		Animation animation = view.getAnimation();
		// The first call at 1000 ms serves as the start if none is set yet; the second, 99 seconds
		// later, ends any animation shorter than that.
		animation.getTransformation(1000, new Transformation());
		animation.getTransformation(100000, new Transformation());
	}
}
