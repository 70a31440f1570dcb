/*
 * Starts SimpleService whenever a broadcast with the action ACTION.Restart.PersistentService
 * arrives; any other action is ignored, so the alarm's intent must carry exactly that string.
 */
package knp.link.cover.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the repeating restart alarm that KNPMainActivity and SimpleService register; it
 * starts SimpleService again.
 */
public class RestartService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ACTION.Restart.PersistentService".equals(intent.getAction())) {
			context.startService(new Intent(context, SimpleService.class));
		}
	}
}
