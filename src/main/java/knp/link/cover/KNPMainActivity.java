/*
 * Runs a full-screen feed viewer that sits above the keyguard: it opens on a clock-style lock view
 * and, when asked for a source, shows that source's posts as pages in a ViewPager. All feed state
 * lives in the object from StaticData.GetInstance(): the per-source lists, the merged
 * NewsFeedsList the pager shows, the current position and the per-page layouts in mainLayoutMap.
 * This activity and its adapters read and write that state. startView either hands a non-empty
 * cached list straight to finishLoading or asks one of four readers to fetch, and finishLoading
 * rebuilds NewsFeedsList and moves the pager. SimpleService is started and bound depending on the
 * "settingLock" preference, and its callback can reset the screen to the lock view. Side tasks
 * include an RSS source panel, one-time guide overlays, a Facebook comment loader using FQL, and a
 * clock thread that runs between onResume and onPause.
 */
package knp.link.cover;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import knp.link.cover.adapter.BkPagerAdapter;
import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.adapter.ReplyInput;
import knp.link.cover.adapter.SideListAdapter;
import knp.link.cover.manager.CustomProgressDialog;
import knp.link.cover.manager.DBManager;
import knp.link.cover.manager.IRemoteService;
import knp.link.cover.manager.IRemoteServiceCallback;
import knp.link.cover.manager.ImgManager;
import knp.link.cover.manager.PageIndicator;
import knp.link.cover.manager.RestartService;
import knp.link.cover.manager.SimpleService;
import knp.link.cover.manager.StaticData;
import knp.link.cover.manager.UnderlinePageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is either in this activity's fields or in the shared StaticData object, so
 * page-related methods locate views through mData.mainLayoutMap, keyed by the page position as a
 * string.
 */
public class KNPMainActivity extends Activity {

	private RelativeLayout bgLayout;
	private LockLayoutView lockView;
	/**
	 * Shared store for lists, screen size, position and contexts; anything written here is visible
	 * to every other holder of StaticData.GetInstance().
	 */
	private StaticData mData = StaticData.GetInstance();
	private DBManager mDB = DBManager.GetInstance();
	private ImgManager imgManager = new ImgManager();
	private ViewPager mPager;

	private BkPagerAdapter mPagerAdapter;
	private ReadFacebook facebookReader;
	private ReadTwitter twitterReader;
	private ReadRss rssReader;
	private ReadNaver naverReader;
	
	private CustomProgressDialog pDialog;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Static, so it holds the bitmap of the most recent setAnimation call across activity
	 * instances.
	 */
	private static Bitmap mBitmap;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * True while an FQL comment request is in flight; getComment ignores calls until the request
	 * callback clears it.
	 */
	private boolean getReplyProcess = false;
	/**
	 * True while the side panel show or hide animation runs; setRssSideList ignores toggles until
	 * onAnimationEnd resets it.
	 */
	private boolean isAnim = false;
	private LinearLayout rssSideLayout;
	private ListView sideListView;
	private SideListAdapter sideListAdapter;
	private RelativeLayout sideMainLayout;
	private boolean isOpendWeb = false;
	public boolean isTimeline = false;
	/**
	 * Set to true by viewSmallImg and to false by viewAniImg; read through isClick().
	 */
	private boolean isClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flags are added before the content view is created so the window is shown above the
		// lock screen and asks for the keyguard to be dismissed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mData.font = Typeface.createFromAsset(this.getAssets(),
				"font/NanumGothic.ttf");
		// The DB manager must be initialised before mDB.getRssList() further down.
		mDB.initDBManager(this);

		// Publishes this activity in the shared store; onDestroy sets it back to null.
		mData.mainContext = this;
		rssReader = new ReadRss(this);
		twitterReader = new ReadTwitter(this);
		facebookReader = new ReadFacebook(this);
		naverReader = new ReadNaver(this);

		pref = getSharedPreferences("social", Context.MODE_PRIVATE);
		editor = pref.edit();

		// The preference defaults to true, so a fresh install starts and binds the service. When
		// it is false, the service and restart alarm are stopped, and a launch carrying the
		// "isSetting" extra closes at once.
		if (pref.getBoolean("settingLock", true)) {
			startService(new Intent(this, SimpleService.class));
			bindService(new Intent(SimpleService.INTENT_ACTION).setPackage(getPackageName()),
					mConntection, Context.BIND_AUTO_CREATE);
		} else {
			setUnservice();
			if (getIntent().getBooleanExtra("isSetting", false)) {
				this.finish();
			}
		}
		TelephonyManager mTelMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is kept in callListener so onDestroy can unregister it. The activity
		// finishes when a call rings or goes off-hook, and the idle state is ignored.
		mTelMgr.listen(callListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 전화를 받거나,전화를 거는중
					finish();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					finish();
					break;
				default:
					break;
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);

		mDB.getRssList();

		// Screen size in pixels is stored for calWidth and calHeight, which scale design values
		// from a 720 by 1280 layout.
		mData.disWidth = this.getResources().getDisplayMetrics().widthPixels;
		mData.disHeight = this.getResources().getDisplayMetrics().heightPixels;

		mData.settingImg = pref.getBoolean("settingImg", true);

		lockView = new LockLayoutView(this);

		// An empty stored value leaves mData untouched.
		if (!pref.getString("facebook_userId", "").equals("")) {
			mData.facebookUserId = pref.getString("facebook_userId", "");
		}
		if (!pref.getString("facebook_name", "").equals("")) {
			mData.facebookUserName = pref.getString("facebook_name", "");
		}
		bgLayout = (RelativeLayout) findViewById(R.id.main_bg);

		mPager = (ViewPager) findViewById(R.id.main_pager);
		mPagerAdapter = new BkPagerAdapter(this, this);
		mPager.setAdapter(mPagerAdapter);
		// Returning false leaves the touch unconsumed, so the pager still handles swipes itself.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Starts on the first page without a scroll animation; the list is filled later by
		// finishLoading.
		mData.position = 0;
		mPager.setCurrentItem(0, false);
		bgLayout.addView(lockView.getLockLayout());

		// For example, on a 1920-pixel-high screen the indicator is 1920 * 6 / 1280 = 9 pixels
		// tall.
		RelativeLayout.LayoutParams indicatorParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, calHeight(6));
		indicatorParam.topMargin = 0;
		PageIndicator mIndicator = new UnderlinePageIndicator(this);
		mIndicator.setViewPager(mPager);

		// Added after the lock layout, so the RelativeLayout draws the indicator on top of it.
		bgLayout.addView((View) mIndicator, indicatorParam);

		EasyTracker.getInstance().setContext(this);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");

		// setRssSideListLayout must run here because onResume calls
		// sideListAdapter.notifyDataSetChanged(), which would fail on a null adapter.
		setLockScreen();

		setRssSideListLayout();
	}

	/**
	 * Unlike the startup path in onCreate, this also registers the repeating restart alarm.
	 */
	public void setService() {
		startService(new Intent(this, SimpleService.class));
		bindService(new Intent(SimpleService.INTENT_ACTION).setPackage(getPackageName()), mConntection, Context.BIND_AUTO_CREATE);
		registerRestartAlarm();
	}

	/**
	 * service alram 등록
	 */
	private void registerRestartAlarm() {

		// The same target class, action and request code 0 are used in unregisterRestartAlarm, so
		// both build a matching PendingIntent and cancel() finds this alarm.
		Intent intent = new Intent(KNPMainActivity.this, RestartService.class);
		intent.setAction("ACTION.Restart.PersistentService");
		PendingIntent sender = PendingIntent.getBroadcast(KNPMainActivity.this, 0, intent, 0);

		// The first alarm fires RESTART_INTERVAL (10000 ms) after now on the elapsed-realtime
		// clock and then repeats every 10000 ms, waking the device if needed.
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += RESTART_INTERVAL;// 10초 후에 알람이벤트 발생
		// AlarmManager에 alarm 등록 10초 간격으로 알람이벤트 발생하도록 설정
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, RESTART_INTERVAL, sender);
	}
	    
	 
    
    /**
     * service 해제 
     */
    public void setUnservice() { 
        // Unbind and stop happen only when a service with that class name is running.
        // unbindService throws when nothing is bound, so its exception is swallowed. The alarm is
        // cancelled in either case.
        if (getServiceTaskName()) {
            try { 
                this.unbindService(mConntection); 
            } catch (Exception e) { 
            }
             
            Intent intent = new Intent(); 
            intent.setClass(this, SimpleService.class); 
            stopService(intent); 
        }
         
        unregisterRestartAlarm();
    }
    
    /**
     * 서비스 이름 검색
     */
    private boolean getServiceTaskName(){
        try{
            ActivityManager mAM = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE); 
            // Checks up to 1000 running services and matches the class name literally; any
            // exception from the system call yields false.
            List<ActivityManager.RunningServiceInfo> info = mAM.getRunningServices(1000);
            for(ActivityManager.RunningServiceInfo g : info){
                if(g.service.getClassName().equals("knp.link.cover.manager.SimpleService")){
                    return true;
                }
            }
        }catch (Exception e) {
        }
        return false;
    }
    
    /**
     * service alram 해제
     * 
     */
    private void unregisterRestartAlarm() {
        Intent intent = new Intent(KNPMainActivity.this, RestartService.class);
        intent.setAction("ACTION.Restart.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(KNPMainActivity.this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }
	
	
	@Override
	public void onBackPressed() {
		// Back handling has a set precedence: an open guide overlay is removed first, then an open
		// side panel is closed, then a visible lock view closes the app, and otherwise the screen
		// returns to the lock view.
		if (guideLayout == null) {
			if (sideMainLayout.getVisibility() == View.VISIBLE) {
				setRssSideList();
			} else {
				if (lockView.isShow()) {
					finishApp();
				} else {
					lockView.updateLayout();
					setLockScreen();
					return;
				}
			}
		} else {
			bgLayout.removeView(guideLayout);
			guideLayout = null;
		}
	}

	/**
	 * Stops the clock loop, disables the keyguard and clears all five cached lists so the next
	 * start fetches again. It then closes the database and unbinds, swallowing the error if the
	 * service is not bound.
	 */
	public void finishApp() {
		isClock = false;
		KeyguardManager keyMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyLock = keyMgr
				.newKeyguardLock(KEYGUARD_SERVICE);
		keyLock.disableKeyguard();
		mData.NewsFeedsList.clear();
		mData.facebookList.clear();
		mData.twitterList.clear();
		mData.rssList.clear();
		mData.naverList.clear();
		
		mDB.close();
		
		try {
			unbindService(mConntection);
		} catch (Exception e) {
		}
		System.gc();
		finish();
	}

	/**
	 * Does nothing if the current page has no layout in mainLayoutMap. Otherwise it hides the
	 * page's back layout, fits the whole image inside the view and stops its pan and zoom
	 * animation.
	 */
	public void viewSmallImg() {
		setClick(true);
		if (mData.mainLayoutMap.containsKey(Integer.toString(mData.position))) {
			final RelativeLayout tempView = mData.mainLayoutMap
					.get(Integer.toString(mData.position));

			LinearLayout backLayout = (LinearLayout) tempView
					.findViewById(R.id.back_layout);
			backLayout.setVisibility(View.GONE);

			ImageView imageView = ((ImageView) tempView
					.findViewById(R.id.backView));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.clearAnimation();
		}
	}

	/**
	 * Reverse of viewSmallImg: the back layout is shown again, the image is stretched to the view
	 * with FIT_XY and a new random pan and zoom is attached.
	 */
	public void viewAniImg() {
		setClick(false);
		if (mData.mainLayoutMap.containsKey(Integer.toString(mData.position))) {
			final RelativeLayout tempView = mData.mainLayoutMap
					.get(Integer.toString(mData.position));

			LinearLayout backLayout = (LinearLayout) tempView
					.findViewById(R.id.back_layout);
			backLayout.setVisibility(View.VISIBLE);

			ImageView imageView = ((ImageView) tempView
					.findViewById(R.id.backView));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.setAnimation(imageView, mData.position,
					(BitmapDrawable) imageView.getDrawable());
		}
	}

	/**
	 * Compares screen-to-bitmap ratios to decide the pan direction. With a 720x1280 screen and a
	 * 1000x1000 bitmap, widthRate is 0.72 and heightRate is 1.28, so the second branch runs. A
	 * null drawable does nothing, and equal ratios attach no animation.
	 */
	public void setAnimation(ImageView imageView, int position,
			BitmapDrawable mDrawable) {
		if (mDrawable != null) {
			mBitmap = mDrawable.getBitmap();

			int bitWidth = mBitmap.getWidth();
			int bitHeight = mBitmap.getHeight();

			float widthRate = ((float) mData.disWidth / (float) bitWidth);
			float heightRate = ((float) mData.disHeight / (float) bitHeight);

			Random random = new Random();

			// When widthRate > heightRate the image is stretched more horizontally. The Y scale is
			// multiplied by widthRate/heightRate to undo that stretch, and the image pans
			// vertically by movePix, derived from the 1280 design height.
			if (widthRate > heightRate) {
				int movePix = calWidth((int) (1280 * ((widthRate / heightRate) - 1)) - 10);

				// Each value is 1.0, 1.1 or 1.2, because nextInt(3) returns 0 to 2. The zoom
				// therefore runs between two random levels, or stays level when both match.
				float startRan = ((float) random.nextInt(3) / 10) + 1;
				float endRan = ((float) random.nextInt(3) / 10) + 1;
				ScaleAnimation scaleAnimation;
				TranslateAnimation translateAnimation;

				// The pivot is (0, 0), so the image scales from its top-left corner.
				scaleAnimation = new ScaleAnimation(startRan, endRan,
						startRan * (widthRate / heightRate), endRan
								* (widthRate / heightRate), 0, 0);
				// REVERSE with INFINITE makes the zoom run back and forth for as long as the view
				// keeps the animation.
				scaleAnimation.setRepeatMode(Animation.REVERSE);
				scaleAnimation.setRepeatCount(Animation.INFINITE);

				// A coin flip picks the pan direction: from -movePix up to 0, or from 0 up to
				// -movePix.
				if (random.nextBoolean()) {
					translateAnimation = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, -movePix, Animation.ABSOLUTE,
							0);
				} else {
					translateAnimation = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
							-movePix);
				}

				translateAnimation.setRepeatMode(Animation.REVERSE);
				translateAnimation.setRepeatCount(Animation.INFINITE);

				// false means each child keeps its own interpolator. Both children share the
				// duration set below.
				AnimationSet animation = new AnimationSet(false);
				animation.addAnimation(scaleAnimation);
				animation.addAnimation(translateAnimation);

				// heightRate/widthRate is below 1 in this branch, so the duration lies between
				// 5000 and 10000 ms.
				animation
						.setDuration(5000 + (int) (5000 * heightRate / widthRate));
				// fillAfter keeps the last frame applied. setAnimation starts the animation on the
				// view's next draw rather than immediately.
				animation.setFillAfter(true);
				imageView.setAnimation(animation);
			} else if (widthRate < heightRate) {
				// Horizontal case. In the example, heightRate/widthRate is about 1.778, so movePix
				// = calWidth((int)(720 * 0.778) - 10) = calWidth(550), which is 550 on a 720-wide
				// screen.
				int movePix = calWidth((int) (720 * ((heightRate / widthRate) - 1)) - 10);

				float startRan = ((float) random.nextInt(3) / 10) + 1;
				float endRan = ((float) random.nextInt(3) / 10) + 1;

				// The X scale is multiplied by heightRate/widthRate to undo the vertical FIT_XY
				// stretch, so the image keeps its aspect ratio while it zooms.
				ScaleAnimation scaleAnimation = new ScaleAnimation(startRan
						* (heightRate / widthRate), endRan
						* (heightRate / widthRate), startRan, endRan, 0, 0);
				scaleAnimation.setRepeatMode(Animation.REVERSE);
				scaleAnimation.setRepeatCount(Animation.INFINITE);

				TranslateAnimation translateAnimation;
				if (random.nextBoolean()) {
					translateAnimation = new TranslateAnimation(
							Animation.ABSOLUTE, -movePix, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
				} else {
					translateAnimation = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
							-movePix, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0);
				}
				translateAnimation.setRepeatMode(Animation.REVERSE);
				translateAnimation.setRepeatCount(Animation.INFINITE);

				AnimationSet animation = new AnimationSet(false);
				animation.addAnimation(scaleAnimation);
				animation.addAnimation(translateAnimation);

				// In the example, 5000 * 1.28 / 0.72 truncates to 8888, giving a 13888 ms cycle;
				// in this branch the duration is always above 10000 ms.
				animation
						.setDuration(5000 + (int) (5000 * heightRate / widthRate));
				animation.setFillAfter(true);
				imageView.setAnimation(animation);
			}
		}
	}

	/**
	 * Any exception from the pager is swallowed, so a bad position leaves the page unchanged.
	 */
	public void setPage(int position) {
		try {
			mPager.setCurrentItem(position, false);
		} catch (Exception e) {
		}
	}

	/**
	 * Result code 0 means error, 1 means success and 5 means a duplicate. Any other code shows a
	 * toast with empty text.
	 */
	public void rtweetfinishLoading(int ret) {

		String msg = "";
		switch (ret) {
		case 0:
			msg = getResources().getString(R.string.send_retwit_error);
			break;
		case 1:
			msg = getResources().getString(R.string.send_retwit_success);
			break;
		case 5:
			msg = getResources().getString(R.string.send_retwit_dup);
			break;
		}
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void GaTracker(String event, String action, String event_label,
			long value) {
		// Send an event
		mGaTracker.sendEvent(event, null, null, 0L);
	}

	/**
	 * Counts finished or disabled sources during an "all" load; finishLoading builds the merged
	 * list when it reaches 4.
	 */
	int allcount = 0;

	/**
	 * Type codes: StaticData's ALL, FACEBOOK, TWITTER, RSS and NAVER. The same codes go to
	 * finishLoading and mData.AppNavigator. A non-empty cached list is shown at once without
	 * reloading.
	 */
	public void startView(int type) {
		mData.screenType = type;
		mData.clickAll = false;
		switch (type) {
		case StaticData.ALL:
			mData.clickAll = true;
			// The count starts at zero and each disabled source is counted up front. For example,
			// with only Facebook and RSS enabled, allcount is 2 and the two completions bring it
			// to 4.
			allcount = 0;
			
			pDialog = CustomProgressDialog.show(this, "ALL", "Linking...",
					true, true);
			if (!pref.getBoolean("all_facebook", false))
				allcount++;
			if (!pref.getBoolean("all_twitter", false))
				allcount++;
			if (!pref.getBoolean("all_rss", false))
				allcount++;
			if (!pref.getBoolean("all_naver", false))
				allcount++;
			// Each enabled source either starts a fetch or, with a non-empty cache, calls
			// finishLoading at once, which counts it immediately.
			if (pref.getBoolean("all_facebook", false)) {
				if (mData.facebookList.size() == 0) {

					facebookReader.initNewsFeedsInfo(true);
				} else
					this.finishLoading(StaticData.FACEBOOK);
				mGaTracker.sendEvent("ui_all_option_facebook",
						"all_button_option", "facebook", 0L);
			}
			if (pref.getBoolean("all_twitter", false)) {
				if (mData.twitterList.size() == 0) {

					twitterReader.getTweet();
				} else
					this.finishLoading(StaticData.TWITTER);
				mGaTracker.sendEvent("ui_all_option_twitter",
						"all_button_option", "twitter", 0L);
			}
			if (pref.getBoolean("all_rss", false)) {
				if (mData.rssList.size() == 0) {
					rssReader.getRss();
				} else
					this.finishLoading(StaticData.RSS);
				mGaTracker.sendEvent("ui_all_option_rss", "all_button_option",
						"rss", 0L);
			}
			//naver 체크
			if (pref.getBoolean("all_naver", false)) {
				if (mData.naverList.size() == 0) {
					naverReader.getNaver();
				} else
					this.finishLoading(StaticData.NAVER);
				mGaTracker.sendEvent("ui_all_option_naver", "all_button_option",
						"naver", 0L);
			}
			mGaTracker.sendEvent("ui_lock_all_button", "ui_lock_all_button",
					"all_press", 0L);
			
			break;
		case StaticData.FACEBOOK:
			// Without "facebook_auth" the cache is never reused: a dialog is shown and a fetch
			// starts every time.
			if (pref.getBoolean("facebook_auth", false)) {
				if (mData.facebookList.size() == 0) {
					pDialog = CustomProgressDialog.show(this, "Facebook",
							"Linking...", true, true);
					facebookReader.initNewsFeedsInfo(true);

				} else
					this.finishLoading(type);
			} else {
				pDialog = CustomProgressDialog.show(this, "Facebook",
						"Linking...", true, true);
				facebookReader.initNewsFeedsInfo(true);
			}
			mGaTracker.sendEvent("ui_lock_facebook_button",
					"lockscreen_button", "facebook_press", 0L);

			break;
		case StaticData.TWITTER:
			if (pref.getBoolean("twitter", false)) {
				if (mData.twitterList.size() == 0) {
					pDialog = CustomProgressDialog.show(this, "Twitter",
							"Linking...", true, true);
					twitterReader.getTweet();

				} else
					this.finishLoading(type);
			} else {
				pDialog = CustomProgressDialog.show(this, "Twitter",
						"Linking...", true, true);
				twitterReader.getTweet();
			}
			mGaTracker.sendEvent("ui_lock_twitter_button", "lockscreen_button",
					"twiter_press", 0L);
			
			break;
		case StaticData.RSS:
			// RSS and the naver source need no preference check; only the emptiness of their
			// cached lists decides between fetching and reusing.
			if (mData.rssList.size() == 0) {
				pDialog = CustomProgressDialog.show(this, "News", "Linking...",
						true, true);
				rssReader.getRss();

			} else
				this.finishLoading(type);

			mGaTracker.sendEvent("ui_lock_rss_button", "lockscreen_button",
					"rss_press", 0L);
			
			break;
		case StaticData.NAVER:
			if (mData.naverList.size() == 0) {
				pDialog = CustomProgressDialog.show(this, "실시간 검색어", "Linking...",
						true, true);
				naverReader.getNaver();

			} else
				this.finishLoading(type);
			mGaTracker.sendEvent("ui_lock_naver_button", "lockscreen_button",
					"naver_press", 0L);
			break;
		}
	}

	/**
	 * In "all" mode, every completion except the last returns early. The last resets type to ALL and
	 * builds the merged list.
	 */
	public void finishLoading(int type) {
		// Only the four source codes add to the count, so ALL or placeholder codes passed in this
		// mode return early without counting.
		if (mData.clickAll) {
			if (type == StaticData.FACEBOOK) allcount++;
			if (type == StaticData.TWITTER) allcount++;
			if (type == StaticData.RSS) allcount++;
			if (type == StaticData.NAVER) allcount++;
			if (allcount <4) return;
			allcount = 0;
			type = StaticData.ALL;
		}
		lockView.finishLock();
		
		// The dialog can be null or already closed when a cached list was shown and no fetch was
		// started.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		
		// The visible list is rebuilt from scratch on every call, and AppNavigator records which
		// source it now holds.
		mData.NewsFeedsList.clear();
		mData.AppNavigator = type;
		
		//네이버 내용 추가
		String _message = "";
		Date created_time = null; 
		
		for(NewsFeedInput naverInput : mData.naverList){
			if(_message.equals("")){
				_message += naverInput.getName();					
			}else{
				_message += "<br>"+naverInput.getName()+"<\br>";
			}					
			if(created_time == null){
				created_time = naverInput.getCreatedTime();
			}
		}
		// Built on every call, but used only by the ALL branch (when "all_naver" is on) and by the
		// NAVER branch.
		NewsFeedInput tempInput = new NewsFeedInput(StaticData.NAVERLIST,"naver","실시간 검색","",_message,created_time,0,0,"","",false,false,"","",false);
		
		switch (type) {
		

		// The enabled lists are merged, sorted with mData.comperator and then reversed. The naver
		// summary is inserted at index 0 after sorting, so it always stays first, and individual
		// naver items are not merged.
		case StaticData.ALL:
			if (pref.getBoolean("all_facebook", false)) {
				mData.NewsFeedsList.addAll(mData.facebookList);
			}
			if (pref.getBoolean("all_twitter", false)) {
				mData.NewsFeedsList.addAll(mData.twitterList);
			}
			if (pref.getBoolean("all_rss", false)) {
				mData.NewsFeedsList.addAll(mData.rssList);
			}
			Collections.sort(mData.NewsFeedsList, mData.comperator);
			Collections.reverse(mData.NewsFeedsList);
			
			if(pref.getBoolean("all_naver", false)){
				mData.NewsFeedsList.add(0,tempInput);
			}
			break;
		case StaticData.FACEBOOK:
			// An empty source gives a single placeholder item of type NULL_FACEBOOK, so the pager
			// still has one page. Its time is whatever the naver loop found, which may be null.
			if (mData.facebookList.size() != 0) {
				mData.NewsFeedsList.addAll(mData.facebookList);
			} else {
				NewsFeedInput tempInput1 = new NewsFeedInput(StaticData.NULL_FACEBOOK, "", "", "", "",
						created_time, 0, 0, "", "", false, false, "", "", false);
				mData.NewsFeedsList.add(0, tempInput1);
			}

			break;
		case StaticData.TWITTER:
			if (mData.twitterList.size() != 0) {
				mData.NewsFeedsList.addAll(mData.twitterList);

			} else {
				NewsFeedInput tempInput1 = new NewsFeedInput(StaticData.NULL_TWITTER, "", "", "", "",
						created_time, 0, 0, "", "", false, false, "", "", false);
				mData.NewsFeedsList.add(0, tempInput1);
			}
			break;
			
		case StaticData.RSS:
			if (mData.rssList.size() != 0) {
				mData.NewsFeedsList.addAll(mData.rssList);
			} else {
				NewsFeedInput tempInput1 = new NewsFeedInput(StaticData.NULL_RSS, "", "", "",
						"", created_time, 0, 0, "", "", false, false, "", "",
						false);
				mData.NewsFeedsList.add(0, tempInput1);
			}
			break;
		case StaticData.NAVER:
			// The NAVER view puts the summary first, followed by every naver item.
			mData.NewsFeedsList.add(tempInput);
			mData.NewsFeedsList.addAll(mData.naverList);
			break;
		}
		mPagerAdapter.notifyDataSetChanged();
		mPager.invalidate();
		// Facebook with isFacebookNext keeps the page at mData.position; every other case returns
		// to the first page.
		if (type == StaticData.FACEBOOK && mData.isFacebookNext){
			mPager.setCurrentItem(mData.position, false);
		}else{
			mPager.setCurrentItem(0, false);
		}
		mPager.setVisibility(View.VISIBLE);

		// When a timeline activity is registered, it is told to finish its own loading after the
		// list is rebuilt.
		if (mData.timeLineContext != null)
			((TimeLineActivity) mData.timeLineContext).finishLoading();
		
		// One-time guide overlays. "isGuide" is used for every view except NAVER and "isGuide3"
		// for NAVER. Each flag is saved as false before the overlay is added, so it shows once.
		// guideLayout stays non-null until a tap or back press removes it.
		if (pref.getBoolean("isGuide", true) && StaticData.NAVER != type) {
			editor.putBoolean("isGuide", false);
			editor.commit();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			guideLayout = new LinearLayout(this);
			guideLayout.setBackgroundResource(R.drawable.guide);
			guideLayout.setLayoutParams(lp);
			guideLayout.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					bgLayout.removeView(guideLayout);
					guideLayout = null;
				}
			});
			bgLayout.addView(guideLayout);
		}else if (pref.getBoolean("isGuide3", true) && StaticData.NAVER == type) {
			editor.putBoolean("isGuide3", false);
			editor.commit();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			guideLayout = new LinearLayout(this);
			guideLayout.setBackgroundResource(R.drawable.guide3);
			guideLayout.setLayoutParams(lp);
			guideLayout.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					bgLayout.removeView(guideLayout);
					guideLayout = null;
				}
			});
			bgLayout.addView(guideLayout);
		}
		
		// Reset here because the early returns above leave clickAll true until the last source
		// completes.
		mData.clickAll = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The "rss" preference mirrors whether any RSS source exists in mData.rssInputList.
		if (mData.rssInputList.size() > 0) {
			editor.putBoolean("rss", true);
			editor.commit();
		} else {
			editor.putBoolean("rss", false);
			editor.commit();
		}
		// Re-reads the pager's page into the shared position before the adapter redraws.
		mData.position = mPager.getCurrentItem();
		mPagerAdapter.notifyDataSetChanged();
		mPager.invalidate();
		lockView.updateLayout();
		
		sideListAdapter.notifyDataSetChanged();
		// Only one clock thread is started per resume: isClock is set before the thread starts,
		// and onPause or finishApp sets it false to end the loop.
		if (!isClock) {
			isClock = true;
			Thread t = new Thread() {
				public void run() {
					while (isClock) {
						// The text view is updated on the UI thread, and the loop sleeps one
						// second between updates.
						runOnUiThread(new Runnable() {
							public void run() {
								Date timenow = new Date();
								lockView.getTimeTextView().setText(
										timeFormat.format(timenow));
							}
						});
						SystemClock.sleep(1000);
					}
				}
			};
			t.start();
		}
	}

	public void onPause() {
		super.onPause();
		isClock = false;
	}

	public void onStart() {
		super.onStart();
		// The position follows the pager's page and the opened-web flag is cleared each time the
		// activity becomes visible.
		mData.position = mPager.getCurrentItem();
		setOpendWeb(false);
		EasyTracker.getInstance().activityStart(this);
	}

	boolean isStart;

	public void onStop() {
		super.onStop();
		isStart = true;
		EasyTracker.getInstance().activityStop(this);
	}

	/** Set in onCreate; onDestroy stops it. */
	private PhoneStateListener callListener;

	public void onDestroy() {
		super.onDestroy();
		mData.mainContext = null;
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_NONE);
		// The service may not be bound (finishApp unbinds), and unbindService then throws.
		try {
			// The callback is unregistered before unbinding, so the service stops calling into
			// this activity.
			if (mService != null)
				mService.unregisterCallback(mCallbcak);
			unbindService(mConntection);
		} catch (Exception e) {
		}

	}

	/**
	 * Only the default Facebook authorize request is forwarded, and only when a session is stored
	 * in mData.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE
				&& mData.facebookSession != null)
			mData.facebookSession.onActivityResult(this, requestCode,
					resultCode, data);
	}

	/**
	 * Sends an FQL multiquery. qq1 returns up to 100 comments on post_id, newest first, and qq2
	 * returns id and name for each commenter listed in #qq1. The dialog cannot be cancelled, and
	 * the callback clears getReplyProcess whether or not it parsed anything.
	 */
	void getComment(final String post_id) {
		if (!getReplyProcess) {
			getReplyProcess = true;
			pDialog = CustomProgressDialog.show(this, "Comment", "Loading...", true, true);
			pDialog.setCancelable(false);
			String fqlQuery = "{"
					+ "'qq1':'"
					+ "SELECT id, fromid, text, time,  likes, user_likes "
					+ "FROM comment "
					+ "WHERE post_id =\""
					+ post_id
					+ "\" ORDER BY time DESC LIMIT 0,100','qq2':'SELECT  id, name FROM profile  WHERE id IN (SELECT fromid FROM #qq1)'" + "}";

			Bundle params = new Bundle();
			params.putString("q", fqlQuery);
			Session session = Session.getActiveSession();
			Request request = new Request(session, "/fql",
					params, HttpMethod.GET, new Request.Callback() {
						public void onCompleted(Response response) {
							if (response != null
									&& !response.toString().equals(""))
								getCommentSuccess(response);
							getReplyProcess = false;
						}

					});
			Request.executeBatchAsync(request);
		}
	}

	
	/**
	 * Expects the "data" array to hold the qq1 result at index 0 and the qq2 result at index 1. A
	 * parse error ends the loop but keeps the comments parsed so far; the adapter is still
	 * refreshed and the dialog closed.
	 */
	private void getCommentSuccess(Response response) {
		String userName = "";
		mData.replyData.clear();
		try {
			JSONArray mJsonArray = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
			JSONArray data = mJsonArray.getJSONObject(0).getJSONArray("fql_result_set");
			JSONObject nameArray = mJsonArray.getJSONObject(1);
			JSONArray name = nameArray.getJSONArray("fql_result_set");

			for (int i = 0; data.length() > i; i++) {
				JSONObject dObject = data.getJSONObject(i);
				userName = "";
				String userId = dObject.getString("fromid");
				String desc = dObject.getString("text");
				String replyId = dObject.getString("id");
				// FQL times are in seconds, so they are multiplied by 1000 for Date and then
				// formatted as yyyy-MM-dd.
				long timestamp = dObject.getLong("time") * 1000;

				Date d = new Date(timestamp);
				SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd");
				String date = fmt2.format(d);

				// Linear search of the profile list. The last profile with a matching id wins, and
				// a commenter with no profile keeps an empty name.
				for (int j = 0; name.length() > j; j++) {
					JSONObject nObject = name.getJSONObject(j);
					if (userId.equals(nObject.getString("id"))) {
						userName = nObject.getString("name");
					}
				}
				ReplyInput input = new ReplyInput("", userId, userName, desc,  replyId,  date);
				mData.replyData.add(input);
			}
		} catch (Exception e) {
		}
		mData.replyAdapter.notifyDataSetChanged();
		getUserImgs();
		pDialog.dismiss();
	}

	/**
	 * Works on a copy, so the background thread is unaffected when replyData is cleared by the
	 * next comment load.
	 */
	private void getUserImgs() {

		final ArrayList<ReplyInput> tempImgUrlList = new ArrayList<ReplyInput>();
		tempImgUrlList.addAll(mData.replyData);
		Thread t = new Thread() {
			public void run() {
				for (ReplyInput tempInput : tempImgUrlList) {
					// Images are fetched only for users missing from userImgMap. After each fetch
					// a message asks the main thread to redraw the comment list.
					if (!mData.userImgMap.containsKey(tempInput.getUserId())){
						imgManager.getAndSaveUserImgs(tempInput.getUserId());
						commentHandler.sendEmptyMessage(0);
					}
				}
			}
		};
		t.start();

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * The message content is ignored and every message refreshes the reply adapter.
	 */
	private Handler commentHandler = new Handler() {
		public void handleMessage(Message msg) {
			mData.replyAdapter.notifyDataSetChanged();
		}
	};

	public void addDataComplete(int type, String reply_id, String comment) {

		// Type 0 counts a like. Any other type counts a comment and reloads that post's comments
		// through getComment.
		if (type == 0) {
			mData.NewsFeedsList.get(mData.position).addLikes();
		} else {
			mData.NewsFeedsList.get(mData.position).addComments();
			getComment(reply_id);
		}

		// Only a page whose layout is cached in mainLayoutMap has its counts and like button
		// redrawn.
		if (mData.mainLayoutMap.containsKey(Integer.toString(mData.position))) {
			final RelativeLayout tempView = mData.mainLayoutMap
					.get(Integer.toString(mData.position));
			TextView likeView = (TextView) tempView
					.findViewById(R.id.paper_like_textView);
			likeView.setText("Likes "
					+ mData.NewsFeedsList.get(mData.position).getLikes()
					+ " Comments "
					+ mData.NewsFeedsList.get(mData.position).getComments());
			if (mData.NewsFeedsList.get(mData.position).getUserLike())
				((Button) tempView.findViewById(R.id.bottom_button0))
						.setBackgroundResource(R.drawable.btn_main_like2);
		}
	}

	boolean isClock = false;
	/**
	 * "hh" is a 12-hour clock, so 14:05 is shown as 02:05.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");

	public void setLockScreen() {
		
		// The list is cleared on the calling thread. The view work is posted through
		// runOnUiThread, so this method can also be called from the service callback's binder
		// thread.
		mData.NewsFeedsList.clear();
		Thread t = new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						mPagerAdapter.notifyDataSetChanged();
						mPager.invalidate();
						mPager.setVisibility(View.INVISIBLE);
						lockView.showLock();

						// The current page's back layout is hidden so its caption does not show
						// over the lock view.
						if (mData.mainLayoutMap
								.containsKey(Integer.toString(mData.position))) {
							RelativeLayout tempView = mData.mainLayoutMap
									.get(Integer.toString(mData.position));
							LinearLayout backLayout = (LinearLayout) tempView
									.findViewById(R.id.back_layout);
							backLayout.setVisibility(View.GONE);
							backLayout.invalidate();
						}
					}
				});
			}
		};
		t.start();
	}

	/**
	 * Multiplies before dividing to keep integer precision. For example, on a 1080-wide screen
	 * calWidth(364) = 1080 * 364 / 720 = 546.
	 */
	private int calWidth(int getwidth) {
		return mData.disWidth * getwidth / 720;
	}

	/**
	 * Same scaling for heights from a 1280-pixel design; for example, calHeight(6) is 9 on a
	 * 1920-high screen.
	 */
	public int calHeight(int geheight) {
		return mData.disHeight * geheight / 1280;
	}

	public void openFacebook(String id) {

		Intent intent;
		try {
			// getPackageInfo throws when the Facebook app is not installed, which switches to the
			// web profile URL. Both paths start an activity.
			getPackageManager().getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"
					+ id));
			
			mGaTracker.sendEvent("ui_facebook_app_run",
					"facebook_user_image_click", "facebook_app_run", 0L);

		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://www.facebook.com/" + id));

			mGaTracker.sendEvent("ui_facebook_web_run",
					"facebook_user_image_click", "facebook_web_run", 0L);
		}
		startActivity(intent);
	}

	/**
	 * Non-null while a guide overlay is on screen; onBackPressed removes it before doing anything
	 * else.
	 */
	private LinearLayout guideLayout = null;

	/**
	 * Builds the RSS side panel once. A full-screen layer holds a transparent click area that
	 * closes the panel, plus the panel itself. The panel has margin 356 and width 364 on the 720
	 * design width, so its right edge meets the screen edge.
	 */
	private void setRssSideListLayout() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		sideMainLayout = new RelativeLayout(this);
		sideMainLayout.setLayoutParams(lp);
		bgLayout.addView(sideMainLayout);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		LinearLayout clickArea = new LinearLayout(this);
		clickArea.setLayoutParams(lp1);
		clickArea.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				setRssSideList();
			}
		});
		sideMainLayout.addView(clickArea);

		RelativeLayout.LayoutParams sideMenuParam = new RelativeLayout.LayoutParams(
				calWidth(364), RelativeLayout.LayoutParams.MATCH_PARENT);
		sideMenuParam.leftMargin = calWidth(356);
		rssSideLayout = new LinearLayout(this);
		rssSideLayout.setOrientation(LinearLayout.VERTICAL);
		rssSideLayout.setLayoutParams(sideMenuParam);
		sideMainLayout.addView(rssSideLayout);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, calWidth(111));
		Button setRssBtn = new Button(this);
		setRssBtn.setText(getResources().getString(R.string.rss_setting));
		setRssBtn.setPadding(0, 0, 0, 0);
		setRssBtn.setTypeface(mData.font);
		setRssBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		setRssBtn.setBackgroundResource(R.drawable.btn_side_rss_button);
		setRssBtn.setLayoutParams(lp2);
		setRssBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(KNPMainActivity.this,
						RssActivity.class);
				startActivity(intent);
			}
		});
		rssSideLayout.addView(setRssBtn);

		// Height 0 with weight 1 lets the list fill the space left below the settings button.
		LinearLayout.LayoutParams sideListViewParam = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 0, 1);
		sideListView = new ListView(this);
		sideListView.setBackgroundColor(0xFFFFFFFF);

		LayoutInflater inflacter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sideListAdapter = new SideListAdapter(this,
				R.layout.model_contents_side, mData.rssInputList, inflacter);

		sideListView.setAdapter(sideListAdapter);
		ColorDrawable color = new ColorDrawable(0xFF8B8B8B);
		sideListView.setDivider(color);
		sideListView.setDividerHeight(2);
		sideListView.setVerticalScrollBarEnabled(false);
		sideListView.setLayoutParams(sideListViewParam);
		sideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// The chosen source's id is saved under "rssId" and committed before startView
				// runs.
				int id = mData.rssInputList.get(position).getId();
				editor.putInt("rssId", id);
				editor.commit();

				// The cached RSS list is cleared so startView(RSS) fetches the chosen source instead
				// of reusing the old items.
				mData.rssList.clear();

				// startView runs before setRssSideList, so the fetch starts while the panel slides
				// away. The row position is then passed to mDB.upDateclick and the list redrawn.
				startView(StaticData.RSS);
				setRssSideList();
				mDB.upDateclick(position);
				sideListAdapter.notifyDataSetChanged();
			}
		});
		rssSideLayout.addView(sideListView);

		// The panel starts hidden; setRssSideList toggles it.
		sideMainLayout.setVisibility(View.INVISIBLE);

	}

	public void setRssSideList() {

		// The first toggle also shows the "guide2" overlay once, saving the flag before the
		// overlay is added.
		if (pref.getBoolean("isGuide2", true)) {
			editor.putBoolean("isGuide2", false);
			editor.commit();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			guideLayout = new LinearLayout(this);
			guideLayout.setBackgroundResource(R.drawable.guide2);
			guideLayout.setLayoutParams(lp);
			guideLayout.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					bgLayout.removeView(guideLayout);
					guideLayout = null;
				}
			});
			bgLayout.addView(guideLayout);
		}

		if (!isAnim) {
			// When visible, the panel plays the hide animation and becomes INVISIBLE only when it
			// ends; otherwise it plays the show animation and becomes VISIBLE at the end. isAnim
			// is set before each animation starts so a second toggle is ignored meanwhile.
			if (sideMainLayout.getVisibility() == View.VISIBLE) {
				Animation invisible = AnimationUtils.loadAnimation(this,
						R.anim.invisible_side_menu);
				invisible.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						sideMainLayout.setVisibility(View.INVISIBLE);
						sideMainLayout.invalidate();
						isAnim = false;
					}
				});
				isAnim = true;
				sideMainLayout.startAnimation(invisible);
			} else {
				Animation visible = AnimationUtils.loadAnimation(this,
						R.anim.visible_side_menu);

				visible.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation arg0) {
					}

					public void onAnimationRepeat(Animation arg0) {
					}

					public void onAnimationEnd(Animation arg0) {
						sideMainLayout.setVisibility(View.VISIBLE);
						sideMainLayout.invalidate();
						isAnim = false;
						sideListAdapter.notifyDataSetChanged();
						sideListView.invalidate();
					}
				});
				isAnim = true;
				sideMainLayout.startAnimation(visible);
			}
		}
	}

	public void openTwitter(String id) {
		try {
			// If the Twitter app is missing, getPackageInfo throws, and only the analytics event
			// is sent; no page is opened.
			getPackageManager().getPackageInfo("com.twitter.android", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("twitter://user?user_id=" + id));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			mGaTracker.sendEvent("ui_twitter_app_run",
					"twitter_user_image_click", "twitter_app_run", 0L);

			startActivity(intent);
		} catch (Exception e) {
			mGaTracker.sendEvent("ui_twitter_web_run",
					"twitter_user_image_click", "twitter_app_web", 0L);
		}
	}

	/**
	 * Cleared in every onStart; set through setOpendWeb.
	 */
	public boolean isOpendWeb() {
		return isOpendWeb;
	}

	public void setOpendWeb(boolean isOpendWeb) {
		this.isOpendWeb = isOpendWeb;
	}
	public boolean isClick() {
		return isClick;
	}

	private void setClick(boolean isClick) {
		this.isClick = isClick;
	}
	//SERVICE
	IRemoteService mService;
	/**
	 * Restart alarm delay and period, in milliseconds.
	 */
	private static final int RESTART_INTERVAL = 10000;
	
	/**
	 * Runs on a binder thread. When the service reports 417, the screen is reset to the lock view;
	 * setLockScreen posts its view work to the UI thread.
	 */
	IRemoteServiceCallback mCallbcak = new IRemoteServiceCallback.Stub() {
        
		@Override
		public void valueChanged(long value) throws RemoteException {
			if(value == 417L){
				KNPMainActivity.this.setLockScreen();
			}
		}
	};
    
    /**
     * On connect, the binder is wrapped and this activity's callback registered. mService keeps
     * its value after a disconnect, so onDestroy may still try to unregister through it.
     */
    ServiceConnection mConntection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) { 
        	if( mService != null) {
				try {
					mService.unregisterCallback(mCallbcak);
				} catch (RemoteException e) { e.printStackTrace(); }
			}
        }
         
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) { 
        	if( service != null) {
                mService = IRemoteService.Stub.asInterface(service); 
                try {
					mService.registerCallback(mCallbcak);
				} catch (RemoteException e) { e.printStackTrace(); }
            }
        }
    };
}
