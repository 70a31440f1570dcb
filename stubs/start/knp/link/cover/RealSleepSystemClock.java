/*
 * Replaces SystemClock.sleep, advancing the paused clock on the main looper and blocking the
 * thread for real elsewhere.
 */
package knp.link.cover;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host setting for Robolectric runs: SystemClock.sleep really sleeps on a worker thread, as on a
 * device, so the lock screen's clock thread ticks once a second instead of spinning on
 * Robolectric's paused clock. On the main thread it advances the paused clock as before.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
