/*
 * Background service that, once started, listens for screen-on and screen-off broadcasts. On every
 * broadcast it disables the keyguard. When the screen goes off and no call is active, it brings
 * KNPMainActivity up in a new task. When the screen comes on, it posts a message to a handler that
 * notifies every client callback registered through the bound binder. Call state comes from a
 * phone-state listener made on the first broadcast and shared through the isCall flag. onCreate
 * schedules a repeating alarm to RestartService, and onDestroy undoes the receiver and listener
 * registrations.
 */
package knp.link.cover.manager;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import knp.link.cover.KNPMainActivity;

//서비스 실행함수

public class SimpleService extends Service{
  public static final String INTENT_ACTION="intent.action.link.cover.service";
    private KeyguardManager km = null;
    private KeyguardManager.KeyguardLock keylock = null;
    /**
     * Written by the phone-state listener and read by the screen-off branch; it is true while
     * ringing or off-hook.
     */
    private boolean isCall = false;
    /**
     * Makes registerReceiver run only once across repeated starts, and lets onDestroy unregister
     * only what was registered.
     */
    private boolean isRegistered = false;
    private PhoneStateListener callListener;
    private final static int MSG_WORK = 1;
	/**
	 * Hands out mBinder only when the intent's action equals INTENT_ACTION, so clients must bind
	 * with that action before they can register callbacks.
	 */
	public IBinder onBind(Intent intent) {
        return intent.getAction().equals(INTENT_ACTION)? mBinder: null;
	}

    @Override
    public void onCreate() {
        // The alarm is cancelled before it is scheduled. Both methods build an equal
        // PendingIntent, so a second onCreate replaces the alarm instead of adding another.
        super.onCreate();

        //서비스가 죽었을 때, 다시 살려주는 알람매니저의 명령 삭제
        unregisterRestartAlarm();
        //서비스가 죽었을 때, 다시 살려주는 알람매니저
        registerRestartAlarm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, hence the flag check.
        if (isRegistered) unregisterReceiver(mReceiver);
        if (callListener != null)
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
    }

    private void registerRestartAlarm(){
        Intent intent = new Intent(this, RestartService.class);
        intent.setAction("ACTION.Restart.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        // The first run is 10 s (10*1000 ms) from now on the elapsed-realtime clock, which keeps
        // counting in deep sleep. The WAKEUP type wakes the device, and the alarm then repeats
        // every 10 s.
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 10*1000;

        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10*1000, sender);
    }

    private void unregisterRestartAlarm(){
        // Must use the same component, action and request code 0 as registerRestartAlarm so the
        // PendingIntent matches and cancel removes that alarm.
        Intent intent = new Intent(this, RestartService.class);
        intent.setAction("ACTION.Restart.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }


    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // ACTION_SCREEN_OFF, ACTION_SCREEN_ON 을 인텐트 필터에 같이 넣은 이유는  화면이 켜지고 꺼질때를 모두 받기 위함입니다. 
        IntentFilter filter=new IntentFilter("com.androidhuman.action.isAlive");
        
        filter.addAction(Intent.ACTION_SCREEN_OFF);      
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // A started service gets onStartCommand on every start; the receiver is registered once.
        if (!isRegistered) registerReceiver(mReceiver, filter);
        isRegistered = true;
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // its process.
        return START_NOT_STICKY;
	}
    
    
    // 화면이 꺼졌을 때, KNPMainActivity를 새로운 Task상으로 올립니다. 
        // 유저는 화면이 다시 키졌을 때 잠금이 풀린 KNPMainActivity를 받게 됩니다.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		// This runs for every action the filter accepts, so the keyguard is disabled on screen-on
		// and the custom action too, not only before the activity launch.
		km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (km != null) {
			keylock = km.newKeyguardLock("test");
			keylock.disableKeyguard();
		}
		String action = intent.getAction();
		TelephonyManager mTelMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// One listener for the service's life; onDestroy removes it.
		if (callListener == null) mTelMgr.listen(callListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state,String incomingNumber) {
				switch (state) {
					// 대기상태
					case TelephonyManager.CALL_STATE_IDLE:
						isCall = false;
						break;
					// 수신벨이 울리는 상태
					case TelephonyManager.CALL_STATE_RINGING:
						isCall = true;
						break;
						// 통화중..
					case TelephonyManager.CALL_STATE_OFFHOOK:
						isCall = true;
						break;
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);

		// The custom isAlive action matches neither branch; it only triggers the keyguard and
		// listener setup above.
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			if (!isCall) {
				// 폰이 콜상태가 아닌상태일때 작동할 루틴을 작성함
				Intent i = new Intent(context, KNPMainActivity.class);
				i.putExtra("isSetting", true);
				// NEW_TASK is required because startActivity is called from a receiver's context,
				// not from an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				// 해당액티비티로 화면이동
			}
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {

			// The work is posted rather than done inline, so the callback broadcast runs later in
			// handleMessage on the handler's looper.
			handler.sendEmptyMessage(MSG_WORK);

		}
	}
    };
    
        /**
         * Remote client callbacks, shared by the binder methods and the handler;
         * RemoteCallbackList drops entries whose process dies.
         */
        final RemoteCallbackList<IRemoteServiceCallback> callbacks =new RemoteCallbackList<IRemoteServiceCallback>(); 
        private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
                // A null callback is ignored and reported as false. Otherwise the list's own
                // result is returned unchanged, and registerCallback below follows the same rule.
                public boolean unregisterCallback(IRemoteServiceCallback callback)
                                throws RemoteException {
                        boolean flag = false;
                        if (callback != null)
                                flag = callbacks.unregister(callback);
                        return flag;
                }

                public boolean registerCallback(IRemoteServiceCallback callback)
                                throws RemoteException {
                        boolean flag = false;
                        if (callback != null) {
                                flag = callbacks.register(callback);
                        }
                        return flag;
                }
        };
        
        private Handler handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                        case MSG_WORK: {// 화면이 켜졌을 때 등록된 콜백에 값 변경을 알림
                                // beginBroadcast takes a snapshot of the list and must be paired
                                // with finishBroadcast. Every client gets the same fixed value,
                                // and a failing client is only logged so the rest are still
                                // called.
                                final int N = callbacks.beginBroadcast();
                                for (int i = 0; i < N; i++) {
                                        try {
                                                callbacks.getBroadcastItem(i).valueChanged(417L);
                                        } catch (RemoteException e) {
                                                e.printStackTrace();
                                        }
                                }
                                callbacks.finishBroadcast();
                        }
                                break;
                        default:
                                break;
                        }
                        // Returning false lets the Handler's own handleMessage run as well.
                        return false;
                }
        });
}
