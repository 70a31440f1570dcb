/*
 * Builds and runs a full-screen lock overlay in code: a clock and date header, a three-by-three
 * grid of shortcut tiles, a settings button, and a slide handle that exits the app when dragged
 * far enough sideways. Each tile's action is stored in the "social" shared preferences as
 * startType<n>, plus packageName<n> for app launches. setButtonImg reads those keys to pick tile
 * images, centerBtnClick reads them to start an action, and the picker dialog writes them through
 * setButtons. The constructor builds the whole tree once, and callers then toggle it with showLock
 * and finishLock. Several paths cast the context to KNPMainActivity, so those paths need that
 * activity as the context.
 */
package knp.link.cover;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import knp.link.cover.adapter.ExternalAppInput;
import knp.link.cover.adapter.ExternalAppListAdapter;
import knp.link.cover.manager.StaticData;

/*
 * lock layout과 관련한 View 를 만들어준다.
 */
public class LockLayoutView {

	/**
	 * Used to build views and start activities. It is also cast to KNPMainActivity for finishApp,
	 * startView and GaTracker.
	 */
	private Context mContext;

	/**
	 * Shared singleton that supplies the display width and height used for scaling, the font, the
	 * language code, the feed lists, and mainContext for package lookups.
	 */
	private StaticData mData = StaticData.GetInstance();

	/**
	 * Root view returned by getLockLayout. Every child below is added to it, and its touch
	 * listener implements the slide handle.
	 */
	private RelativeLayout lockLayout;
	/**
	 * Shared between construction and the touch handler. The handler rewrites leftMargin while
	 * dragging and resets both margins to the rest spot on release or cancel.
	 */
	private RelativeLayout.LayoutParams lockBtnParam;
	private Button lockBtn;
	private TextView lockArrow;
	private TextView timeTextView;
	private TextView dateTextView;
	/**
	 * True only from a touch that enters the handle zone until the next up or cancel. MOVE drags
	 * the handle only while this is set.
	 */
	private boolean isLockBtnClicked = false;

	private Button settingBtn;
	/**
	 * Tiles in row-major order. Index i is the slot number used in the startType<i> and
	 * packageName<i> preference keys.
	 */
	private ImageButton[] centerBtns = new ImageButton[9];

	private ReadFacebook facebookReader;

	/**
	 * Opened on the "social" file in initLockBtn. Every slot, toggle and first-run key in this
	 * class is read and written here.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * Created anew each time the picker dialog opens. getAppList notifies it after refilling
	 * externalAppData.
	 */
	private ExternalAppListAdapter externalAppListAdapter;
	/**
	 * Backing list shared with the adapter. getAppList clears and refills it, and the picker's
	 * click handler indexes into it by list position.
	 */
	private ArrayList<ExternalAppInput> externalAppData = new ArrayList<ExternalAppInput>();

	/**
	 * Builds the whole view tree eagerly, so lockLayout and its children exist as soon as the
	 * object does.
	 */
	public LockLayoutView(Context context) {
		mContext = context;
		initLockBtn();
	}

	public RelativeLayout getLockLayout() {
		return lockLayout;
	}

	/**
	 * Refreshes the date text on every show. For "ko" it shows year, month name, day with 일, then
	 * weekday; any other language gets weekday, day, month name and year. Month and weekday names
	 * come from String.format using the default locale.
	 */
	public void showLock() {
		Date now = new Date();
		if (mData.language.equals("ko")) {
			dateTextView.setText(String.format("%tY %<tB %<td일, %<tA", now));
		} else {
			dateTextView.setText(String.format("%tA,%<td %<tB %<tY", now));
		}
		lockLayout.setVisibility(View.VISIBLE);
	}

	public TextView getTimeTextView() {
		return timeTextView;
	}

	/**
	 * Checks only the root's visibility, so INVISIBLE and GONE both count as hidden.
	 */
	public boolean isShow() {
		return lockLayout.getVisibility() == View.VISIBLE;
	}

	// lockBtn setting
	public void initLockBtn() {

		// Preferences must be opened before initButtonImg, which reads and writes through them.
		pref = mContext.getSharedPreferences("social",
				Context.MODE_PRIVATE);
		editor = pref.edit();

		// Seeds default slot types on first run, before any tile image is chosen.
		initButtonImg();

		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lockLayout = new RelativeLayout(mContext);
		lockLayout.setLayoutParams(param);
		lockLayout.setBackgroundResource(R.drawable.main_bg50);
		// The listener captures lockBtn, lockArrow and lockBtnParam, which are only created
		// further down. That works because they are used at touch time, not during construction.
		lockLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Coordinates are relative to lockLayout, which fills its parent, so they compare
				// directly against the scaled design positions.
				int x = (int) event.getX();
				int y = (int) event.getY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// A drag starts only inside the handle zone: x between calWidth(270) and
					// calWidth(460), and y at calHeight(1000) or more. A down anywhere else just
					// resets the handle image.
					if ((x >= calWidth(270) && x <= calWidth(460))
							&& (y >= calHeight(1000))) {
						isLockBtnClicked = true;
						lockArrow.setVisibility(Button.INVISIBLE);
					}

					lockBtn.setBackgroundResource(R.drawable.btn_open);
					break;

				case MotionEvent.ACTION_MOVE:

					// While dragging, the image switches to btn_open_on once x leaves the open
					// interval between calWidth(220) and calWidth(500). That marks the area where
					// releasing will exit.
					if (isLockBtnClicked) {
						// Centers the 106-wide handle under the finger by subtracting half its
						// width. On a 720-wide display, x=400 gives leftMargin 346. Only the
						// horizontal margin changes, so the handle slides along its row.
						lockBtnParam.leftMargin = x - calWidth(54);
						lockLayout.updateViewLayout(lockBtn, lockBtnParam);
						// 백그라운드 변경
						if (x > calWidth(220) && x < calWidth(500)) {
							lockBtn.setBackgroundResource(R.drawable.btn_open);
						} else
							lockBtn.setBackgroundResource(R.drawable.btn_open_on);
					} else if ((x >= calWidth(270) && x <= calWidth(460))
							&& (y >= calHeight(1000))) {
						// A drag can also begin when a finger that went down elsewhere slides into
						// the zone.
						isLockBtnClicked = true;
						lockArrow.setVisibility(Button.INVISIBLE);

						lockBtn.setBackgroundResource(R.drawable.btn_open);
					} else {
						lockBtn.setBackgroundResource(R.drawable.btn_open);
					}

					break;

				case MotionEvent.ACTION_UP:

					// The arrow comes back on every release, whether or not a drag happened.
					lockArrow.setVisibility(Button.VISIBLE);
					if (isLockBtnClicked) {
						// Snaps the handle back to its rest spot before deciding whether to exit.
						lockBtnParam.topMargin = calHeight(1064);
						lockBtnParam.leftMargin = calWidth(306);
						lockLayout.updateViewLayout(lockBtn, lockBtnParam);
						isLockBtnClicked = false;
						// 백그라운드 변경
						if (x > calWidth(220) && x < calWidth(500)) {
							lockBtn.setBackgroundResource(R.drawable.btn_open);
						} else {
							// A release at or beyond the thresholds exits the app. At 720 wide,
							// x=150 or x=600 calls finishApp, while x=300 only resets the image.
							lockBtn.setBackgroundResource(R.drawable.btn_open_on);
							((KNPMainActivity) mContext).finishApp();
						}
					} else
						lockBtn.setBackgroundResource(R.drawable.btn_open);
					break;

				case MotionEvent.ACTION_CANCEL:
					// 이벤트 취소: the arrow shows again and the button goes back to its rest spot.
					isLockBtnClicked = false;
					lockArrow.setVisibility(Button.VISIBLE);
					lockBtnParam.topMargin = calHeight(1064);
					lockBtnParam.leftMargin = calWidth(306);
					lockLayout.updateViewLayout(lockBtn, lockBtnParam);

					lockBtn.setBackgroundResource(R.drawable.btn_open);

					break;
				}

				// Returning true for every action, including downs outside the zone, keeps the
				// gesture's later MOVE and UP events coming to this listener.
				return true;
			}
		});

		// Tiles are calWidth(167) square on a 187-unit pitch, leaving 20-unit gaps. Column left
		// margins are 89, 276 and 463. Rows start at calHeight(400) and step by calWidth(187), so
		// the spacing stays square even when height scales differently from width. For example,
		// i=5 is column 2, row 1: left 463, top calHeight(400)+calWidth(187).
		RelativeLayout.LayoutParams[] btnParams = new RelativeLayout.LayoutParams[9];
		for (int i = 0; i < 9; i++) {
			// Anonymous listeners can capture only a final local, so each listener gets its own
			// copy of the slot index.
			final int position = i;
			btnParams[i] = new RelativeLayout.LayoutParams(calWidth(167),
					calWidth(167));
			btnParams[i].leftMargin = calWidth((i % 3) * 187 + 89);
			btnParams[i].topMargin = calHeight(400) + calWidth((i / 3) * 187);
			centerBtns[i] = new ImageButton(mContext);
			centerBtns[i].setLayoutParams(btnParams[i]);

			centerBtns[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					centerBtnClick(position);
				}
			});

			centerBtns[i].setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press opens the picker for this slot whatever it currently holds, and
					// reports the slot index to GaTracker.
					setExternalDialog(position);
					((KNPMainActivity)mContext).GaTracker("ui_long_app_setting_button", "long_press", String.valueOf(position), 0);
					// Consumed, so the click does not follow the long press.
					return true;
				}
			});

			lockLayout.addView(centerBtns[i]);
		}

		// Needs all nine tiles to exist, since it sets an image on each one.
		setButtonImg();

		// settingBtn setting
		RelativeLayout.LayoutParams settingParam = new RelativeLayout.LayoutParams(
				calWidth(57), calWidth(56));
		settingParam.leftMargin = calWidth(623);
		// Sits at the top right: 623 plus the 57 width reaches 680 of the 720-unit design width.
		settingParam.topMargin = calHeight(84);
		settingBtn = new Button(mContext);
		settingBtn.setBackgroundResource(R.drawable.btn_lock_setting);
		settingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, SettingActivity.class);
				mContext.startActivity(intent);

			}
		});

		lockLayout.addView(settingBtn, settingParam);

		lockBtnParam = new RelativeLayout.LayoutParams(calWidth(106),
				calWidth(106));
		lockBtnParam.topMargin = calHeight(1064);
		lockBtnParam.leftMargin = calWidth(306);

		lockBtn = new Button(mContext);
		lockBtn.setLayoutParams(lockBtnParam);
		lockBtn.setBackgroundColor(Color.parseColor("#ffffff"));
		// Not clickable, so touches on the handle fall through to lockLayout's listener, which
		// drags it.
		lockBtn.setClickable(false);
		lockBtn.setBackgroundResource(R.drawable.btn_open);
		lockBtn.setVisibility(View.VISIBLE);

		LayoutParams lockBtnParam2 = new LayoutParams(calWidth(193),
				calHeight(36));
		lockBtnParam2.topMargin = calHeight(1101);
		lockBtnParam2.leftMargin = calWidth(263);
		lockArrow = new TextView(mContext);
		lockArrow.setLayoutParams(lockBtnParam2);
		lockArrow.setBackgroundResource(R.drawable.img_arrow);
		// The arrow is added before the handle so the handle draws above it where they overlap.
		lockLayout.addView(lockArrow);

		lockLayout.addView(lockBtn, lockBtnParam);

		LayoutParams timeTextParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, calHeight(100));
		timeTextParam.topMargin = calHeight(100);
		timeTextView = new TextView(mContext);
		timeTextView.setText("07:32");
		timeTextView.setGravity(Gravity.CENTER);
		timeTextView.setTextColor(0xff40DAC5);
		// Text sizes are raw pixels derived from the scaled height, so the clock stays
		// proportional to the screen rather than to the system font scale.
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calHeight(90));
		timeTextView.setTypeface(mData.font);
		lockLayout.addView(timeTextView, timeTextParam);

		LayoutParams dateTextParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, calHeight(88));
		dateTextParam.topMargin = calHeight(200);
		dateTextView = new TextView(mContext);
		dateTextView.setText("SUNDAY,31 March 2013");
		dateTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		dateTextView.setTextColor(Color.WHITE);
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calHeight(30));
		dateTextView.setTypeface(mData.font);
		lockLayout.addView(dateTextView, dateTextParam);

		LayoutParams LineParam = new LayoutParams(calWidth(641),
				calLineHeight(2));
		LineParam.leftMargin = calWidth(39);
		LineParam.topMargin = calHeight(298);
		Button lineButton = new Button(mContext);
		lineButton.setBackgroundResource(R.drawable.img_line);
		lockLayout.addView(lineButton, LineParam);

		// Runs setButtonImg a second time. updateLayout is public, so callers can refresh the
		// tiles later through the same path.
		updateLayout();

	}

	/**
	 * Acts only while firstButtonSetting is missing or true, and writes false in the same commit
	 * as the slot defaults. Slot i gets type i, so tile position matches action number. Slot 0
	 * starts empty everywhere; outside country "KR", slots 2 and 7 also start empty, matching the
	 * two types missing from the non-KR picker list.
	 */
	private void initButtonImg() {

		if (pref.getBoolean("firstButtonSetting", true)) {
			editor.putBoolean("firstButtonSetting", false);
			// Uses the country code from the default locale, not the language. "KR" selects the
			// Korean default set.
			String language = Locale.getDefault().getCountry();
			for (int i = 0; i < 9; i++) {
				if (language.equals("KR")) {
					if (i == 0)
						editor.putInt("startType" + i, -1);
					else
						editor.putInt("startType" + i, i);
				} else {
					if (i == 0 || i == 7 || i == 2)
						editor.putInt("startType" + i, -1);
					else
						editor.putInt("startType" + i, i);
				}
			}

			editor.commit();
		}

	}

	/**
	 * A stored type of 0 or more starts that action, passing the slot's saved package name, which
	 * only type 0 uses. An empty slot (missing key or -1) shows the long-press hint toast and
	 * opens the picker anyway.
	 */
	private void centerBtnClick(final int pos) {
		int type = pref.getInt("startType" + pos, -1);

		if (type > -1) {

			String packageName = pref.getString("packageName" + pos, "");
			startFuctions(type, packageName);
		} else {
			Toast toast = Toast.makeText(mContext,
					mContext.getResources().getString(R.string.long_touch),
					Toast.LENGTH_LONG);
			toast.show();
			setExternalDialog(pos);
		}
	}

	/**
	 * Saves the chosen type for a slot, then redraws every tile. For any type other than 0, an
	 * older packageName<pos> stays stored but is ignored, because only type 0 reads it.
	 */
	private void setButtons(final int pos, final int type,
			final String packageName) {
		// startType pos 기준 type -> startFuctions switch, type 0 이면 packageName 저장
		editor.putInt("startType" + pos, type);

		if (type == 0)
			editor.putString("packageName" + pos, packageName);
		editor.commit();

		setButtonImg();
	}

	/**
	 * Maps each slot's stored type to a background. -1 gets backImg[9], type 0 gets the app's icon
	 * over the default background, and types 1, 3, 4 and 5 switch between a backClickImg and a
	 * backImgEnabled image depending on that feature's state. Other types index backImg directly:
	 * type 6 gives the camera image, type 8 gives btn_lock5.
	 */
	private void setButtonImg() {

		int[] backClickImg = new int[] { R.drawable.btn_lock0,
				R.drawable.btn_lock1, R.drawable.btn_lock2,
				R.drawable.btn_lock_all };
		int[] backImgEnabled = new int[] { R.drawable.btn_lock0_enable,
				R.drawable.btn_lock1_enable, R.drawable.btn_lock2_enable,
				R.drawable.btn_lock_all_enable };
		int[] backImg = new int[] { R.drawable.btn_lock_default,
				R.drawable.btn_lock0, R.drawable.btn_lock4,
				R.drawable.btn_lock1, R.drawable.btn_lock_all,
				R.drawable.btn_lock2, R.drawable.btn_lock_camera,
				R.drawable.btn_lock3, R.drawable.btn_lock5,
				R.drawable.btn_lock_plus };

		for (int i = 0; i < 9; i++) {

			int type = pref.getInt("startType" + i, -1);
			// A missing key also reads as -1, so a slot never written shows as empty.
			if (type < 0) {
				centerBtns[i].setImageDrawable(null);
				centerBtns[i].setBackgroundResource(backImg[9]);
			} else if (type == 0) {
				String packageName = pref.getString("packageName" + i, "");

				// If the package can't be found, the tile has no icon but keeps the default
				// background.
				PackageManager packagemanager = mData.mainContext
						.getPackageManager();
				try {
					centerBtns[i].setImageDrawable(packagemanager
							.getApplicationIcon(packageName));
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					centerBtns[i].setImageDrawable(null);
				}
				centerBtns[i].setBackgroundResource(backImg[0]);
			} else {

				centerBtns[i].setImageDrawable(null);
				if (type == 1) {
					// The type 1 tile tracks the "facebook" flag, not the "facebook_auth" flag
					// that the option dialog checks.
					if (pref.getBoolean("facebook", false)) {
						centerBtns[i].setBackgroundResource(backClickImg[0]);
					} else
						centerBtns[i].setBackgroundResource(backImgEnabled[0]);
				} else if (type == 3) {
					if (pref.getBoolean("twitter", false)) {
						centerBtns[i].setBackgroundResource(backClickImg[1]);
					} else
						centerBtns[i].setBackgroundResource(backImgEnabled[1]);
				} else if (type == 4) {
					boolean isAll = false;
					// These are the same four flags setAll checks, so the image shows whether a
					// tap will open the combined view or the option dialog.
					if (pref.getBoolean("all_facebook", false)
							|| pref.getBoolean("all_twitter", false)
							|| pref.getBoolean("all_rss", false)
							|| pref.getBoolean("all_naver", false)) {
						isAll = true;
					}

					if (isAll) {
						centerBtns[i].setBackgroundResource(backClickImg[3]);
					} else
						centerBtns[i].setBackgroundResource(backImgEnabled[3]);
				} else if (type == 5) {
					// Uses the same test as setRss.
					if (mData.rssInputList.size() > 0) {
						centerBtns[i].setBackgroundResource(backClickImg[2]);
					} else
						centerBtns[i].setBackgroundResource(backImgEnabled[2]);
				} else {
					// Reached for types 2, 6, 7 and 8 among the values the picker writes.
					centerBtns[i].setBackgroundResource(backImg[type]);
				}
			}
		}

	}

	/**
	 * Dispatches a slot type to its action; any type outside 0 to 8 matches no case and does
	 * nothing. Types 1, 3, 4, 5 and 7 go through helpers that either open a view in
	 * KNPMainActivity or first send the user to setup.
	 */
	private void startFuctions(final int type, final String packageName) {

		switch (type)
		{
		case 0:

			Intent intent = mData.mainContext.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			// An app uninstalled since it was picked has no launch intent.
			if (intent != null)
				mData.mainContext.startActivity(intent);
			break;

		case 1:
			setFacebook();
			break;

		case 2:
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.linkapp.example/sns/event.html"));
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, "linkcover");
			mContext.startActivity(intent);
			break;

		case 3:
			setTwitter();
			break;

		case 4:
			setAll();
			break;

		case 5:
			setRss();
			break;

		case 6:
			Intent camera0 = new Intent();
			camera0.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			mContext.startActivity(camera0);
			break;

		case 7:
			setNaver();
			break;

		case 8:
			Intent phone = new Intent();
			// ACTION_DIAL with no data opens the dialer with an empty number.
			phone.setAction(Intent.ACTION_DIAL);
			mContext.startActivity(phone);
			break;

		}

	}

	/**
	 * Hides the overlay with GONE. When feeds exist and a page is registered under the current
	 * position as a string key, it makes that page's back_layout visible; for example, position 2
	 * looks up key "2".
	 */
	public void finishLock() {
		lockLayout.setVisibility(View.GONE);
		if (mData.NewsFeedsList.size() != 0
				&& mData.mainLayoutMap.containsKey(Integer
						.toString(mData.position))) {
			LinearLayout view = (LinearLayout) mData.mainLayoutMap.get(
					Integer.toString(mData.position)).findViewById(
					R.id.back_layout);
			view.setVisibility(View.VISIBLE);
			view.invalidate();
		}

	}

	// calibration about each devices
	private int calWidth(final int width) {
		// Scales a design value from a 720-wide layout to the real width, truncating by integer
		// division. On a 1080-wide display, calWidth(167) is 1080*167/720 = 250.5, which becomes
		// 250.
		return mData.disWidth * width / 720;
	}

	private int calHeight(final int height) {
		// Does the same for a 1280-high layout: on a 1920-high display, calHeight(1064) is 1596.
		return mData.disHeight * height / 1280;
	}

	private int calLineHeight(final int height) {
		// On a 480-high display, 480*2/1280 is 0 and the line would vanish; the floor of 1 keeps
		// it visible.
		int lineHeight = mData.disHeight * height / 1280;
		return lineHeight > 0 ? lineHeight : 1;
	}

	public void updateLayout() {

		// Only re-reads preferences into tile images; it does not change any layout geometry.
		setButtonImg();
	}

	/**
	 * Opens the feed view without any check, unlike the twitter and rss helpers, which check setup
	 * first.
	 */
	private void setFacebook() {

		((KNPMainActivity) mContext).startView(StaticData.FACEBOOK);

	}

	private void setTwitter() {

		// Without stored authorization it starts TwitterOauthActivity instead of the view.
		if (pref.getBoolean("twitter_auth", false)) {
			((KNPMainActivity) mContext).startView(StaticData.TWITTER);
		} else {
			Intent intent = new Intent(mContext, TwitterOauthActivity.class);
			mContext.startActivity(intent);
		}
	}

	private void setRss() {

		// With no RSS sources yet, it opens RssActivity instead of the view.
		if (mData.rssInputList.size() > 0) {
			((KNPMainActivity) mContext).startView(StaticData.RSS);

		} else {
			Intent intent = new Intent(mContext, RssActivity.class);
			mContext.startActivity(intent);
		}
	}

	private void setAll() {

		// list title facebook,twitter 설정이 있을 경우모두 startview(0) 실행

		if (pref.getBoolean("all_facebook", false)
				|| pref.getBoolean("all_twitter", false)
				|| pref.getBoolean("all_rss", false)
				|| pref.getBoolean("all_naver", false)) {

			((KNPMainActivity) mContext).startView(StaticData.ALL);
		} else {
			// When no source is chosen for the combined view, the option dialog opens. Confirming
			// it does not open the view afterwards; the next tap does.
			setAllOptionDialog();
		}

	}

	private void setNaver() {

		((KNPMainActivity) mContext).startView(StaticData.NAVER);

	}

	/**
	 * Builds a dialog of toggle buttons for the "all_*" flags. Each click flips its flag, commits
	 * at once and swaps the button image, so changes persist even without pressing OK. The "_off"
	 * image marks a flag that is set, and "_on" one that is clear.
	 */
	private void setAllOptionDialog() {
		final Dialog AllOptionDialog = new Dialog(mContext,
				R.style.Theme_Dialog);
		AllOptionDialog.setContentView(R.layout.dialog_all_option);
		final String language = Locale.getDefault().getCountry();

		LinearLayout mainLayout = (LinearLayout) AllOptionDialog
				.findViewById(R.id.dialog_all_option_layout);
		TextView titleText = (TextView) AllOptionDialog
				.findViewById(R.id.dialog_all_option_textView);

		final Button facebookBtn = (Button) AllOptionDialog
				.findViewById(R.id.dialog_all_option_button0);
		final Button twitterBtn = (Button) AllOptionDialog
				.findViewById(R.id.dialog_all_option_button1);
		final Button rssBtn = (Button) AllOptionDialog
				.findViewById(R.id.dialog_all_option_button2);
		final Button naverBtn = (Button) AllOptionDialog
				.findViewById(R.id.dialog_all_option_button3);
		final Button okBtn = (Button) AllOptionDialog
				.findViewById(R.id.dialog_all_option_button4);

		// The KR height is 679 against 568 elsewhere. The 111 difference is exactly one more
		// 111-high button, for the naver toggle that only KR shows.
		if (language.equals("KR")) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					calWidth(430), calWidth(679));
			mainLayout.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					calWidth(430), calWidth(568));
			mainLayout.setLayoutParams(lp);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calWidth(80));

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(33));
		// Negative left padding shifts the title 60 units left; the OK button beside it is also 60
		// units wide.
		titleText.setPadding(calWidth(-60), 0, 0, 0);
		titleText.setTypeface(mData.font);
		titleText.setLayoutParams(lp);

		if (pref.getBoolean("all_facebook", false)) {

			facebookBtn.setBackgroundResource(R.drawable.btn_option_facebook_off);

		} else {
			facebookBtn
					.setBackgroundResource(R.drawable.btn_option_facebook_on);
		}

		if (pref.getBoolean("all_twitter", false)) {
			twitterBtn
					.setBackgroundResource(R.drawable.btn_option_twitter_off);
		} else {
			twitterBtn.setBackgroundResource(R.drawable.btn_option_twitter_on);
		}
		if (pref.getBoolean("all_rss", false)) {
			rssBtn.setBackgroundResource(R.drawable.btn_option_rss_off);
		} else {
			rssBtn.setBackgroundResource(R.drawable.btn_option_rss_on);
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				calWidth(329), calWidth(111));
		lp1.topMargin = calWidth(35);
		facebookBtn.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				calWidth(329), calWidth(111));
		lp2.topMargin = calWidth(13);
		twitterBtn.setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				calWidth(329), calWidth(111));
		lp3.topMargin = calWidth(13);
		rssBtn.setLayoutParams(lp3);

		facebookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This source can be toggled only once its account is authorized. Otherwise a
				// short toast appears and the flag is left unchanged.
				if (pref.getBoolean("facebook_auth", false)) {
					if (!pref.getBoolean("all_facebook", false)) {
						editor.putBoolean("all_facebook", true);
						editor.commit();
						facebookBtn
								.setBackgroundResource(R.drawable.btn_option_facebook_off);

					} else {
						editor.putBoolean("all_facebook", false);
						editor.commit();
						facebookBtn
								.setBackgroundResource(R.drawable.btn_option_facebook_on);
					}
				} else {
					Toast toast = Toast.makeText(mContext,
							mContext.getResources().getString(
									R.string.facebook_connect_fail),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		twitterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pref.getBoolean("twitter_auth", false)) {
					if (!pref.getBoolean("all_twitter", false)) {
						editor.putBoolean("all_twitter", true);
						editor.commit();
						twitterBtn
								.setBackgroundResource(R.drawable.btn_option_twitter_off);

					} else {
						editor.putBoolean("all_twitter", false);
						editor.commit();
						twitterBtn
								.setBackgroundResource(R.drawable.btn_option_twitter_on);
					}
				} else {
					Toast toast = Toast.makeText(mContext,
							mContext.getResources().getString(
									R.string.twitter_connect_fail),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		rssBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// RSS has no authorization step; it needs at least one entry in rssInputList.
				if (mData.rssInputList.size() > 0) {
					if (!pref.getBoolean("all_rss", false)) {
						editor.putBoolean("all_rss", true);
						editor.commit();
						rssBtn.setBackgroundResource(R.drawable.btn_option_rss_off);

					} else {
						editor.putBoolean("all_rss", false);
						editor.commit();
						rssBtn.setBackgroundResource(R.drawable.btn_option_rss_on);
					}
				} else {
					Toast toast = Toast.makeText(mContext,
							mContext.getResources().getString(
									R.string.rss_connect_fail),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		if (language.equals("KR")) {
			if (pref.getBoolean("all_naver", false)) {

				naverBtn.setBackgroundResource(R.drawable.btn_option_naver_off);

			} else {
				naverBtn.setBackgroundResource(R.drawable.btn_option_naver_on);
			}
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
					calWidth(329), calWidth(111));
			lp4.topMargin = calWidth(13);
			naverBtn.setLayoutParams(lp4);

			naverBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The naver toggle has no precondition.
					if (!pref.getBoolean("all_naver", false)) {
						editor.putBoolean("all_naver", true);
						editor.commit();
						naverBtn.setBackgroundResource(R.drawable.btn_option_naver_off);

					} else {
						editor.putBoolean("all_naver", false);
						editor.commit();
						naverBtn.setBackgroundResource(R.drawable.btn_option_naver_on);
					}
				}
			});

		} else {
			// Outside KR the naver flag can't be changed here, though setAll and the "all" tile
			// still read it.
			naverBtn.setVisibility(Button.GONE);
		}

		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				calWidth(60), calWidth(60));
		lp4.leftMargin = calWidth(5);
		okBtn.setLayoutParams(lp4);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Refreshes the tiles before closing so the "all" tile reflects the new flags.
				updateLayout();
				AllOptionDialog.dismiss();
			}
		});

		AllOptionDialog.show();

	}

	/**
	 * Refills externalAppData with default actions, then one entry per launcher activity. KR gets
	 * nine defaults with types -1, 4, 1, 2, 3, 5, 6, 7, 8; other countries get seven, without 2
	 * and 7. The icon, text and type arrays are parallel and matched by index.
	 * externalAppListAdapter must already exist; setExternalDialog creates it just before calling
	 * this.
	 */
	public void getAppList() {

		// Cleared first so reopening the picker doesn't append a second copy of every entry.
		externalAppData.clear();
		Drawable deleteIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.de);
		Drawable facebookIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.btn_facebook_on);
		Drawable questionIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.btn_question_on);
		Drawable twitterIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.btn_twitter_on);
		Drawable allIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.btn_all_on2);
		Drawable rssIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.btn_rss_on);
		Drawable cameraIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.btn_camera_on);
		Drawable naverIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.btn_naver_on);
		Drawable phoneIcon = mData.mainContext.getResources().getDrawable(
				R.drawable.btn_phone_on);

		String deleteText = mData.mainContext.getResources().getString(
				R.string.default_text0);
		String facebookText = mData.mainContext.getResources().getString(
				R.string.default_text1);
		String eventText = mData.mainContext.getResources().getString(
				R.string.default_text2);
		String twitterText = mData.mainContext.getResources().getString(
				R.string.default_text3);
		String allText = mData.mainContext.getResources().getString(
				R.string.default_text4);
		String rssText = mData.mainContext.getResources().getString(
				R.string.default_text5);
		String cameraText = mData.mainContext.getResources().getString(
				R.string.default_text6);
		String naverText = mData.mainContext.getResources().getString(
				R.string.default_text7);
		String phoneText = mData.mainContext.getResources().getString(
				R.string.default_text8);

		Drawable[] defaultIconKr = new Drawable[] { deleteIcon, allIcon,
				facebookIcon, questionIcon, twitterIcon, rssIcon, cameraIcon,
				naverIcon, phoneIcon, };

		Drawable[] defaultIcon = new Drawable[] { deleteIcon, allIcon,
				facebookIcon, twitterIcon, rssIcon, cameraIcon,
				phoneIcon };

		String[] defaultTextKr = new String[] { deleteText, allText,
				facebookText, eventText, twitterText, rssText, cameraText,
				naverText, phoneText };

		String[] defaultText = new String[] { deleteText, allText,
				facebookText, twitterText, rssText, cameraText, phoneText };

		// Array order is display order: KR position 3 is type 2, while outside KR position 3 is
		// type 3.
		int[] defaultTypeKr = new int[] { -1, 4, 1, 2, 3, 5, 6, 7, 8 };

		int[] defaultType = new int[] { -1, 4, 1, 3, 5, 6, 8 };

		int i;
		final String language = Locale.getDefault().getCountry();

		if (language.equals("KR")) {
			for (i = 0; 9 > i; i++) {
				ExternalAppInput input = new ExternalAppInput(defaultIconKr[i],
						defaultTextKr[i], "", defaultTypeKr[i]);
				externalAppData.add(input);
			}
		} else {
			for (i = 0; 7 > i; i++) {
				ExternalAppInput input = new ExternalAppInput(defaultIcon[i],
						defaultText[i], "", defaultType[i]);
				externalAppData.add(input);
			}
		}

		PackageManager manager = mData.mainContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Returns one result per launcher activity, so an app with several launcher activities
		// appears more than once. Each entry gets type 0 and its package name.
		List<ResolveInfo> resolveInfos = manager.queryIntentActivities(
				mainIntent, 0);

		int iend = resolveInfos.size();
		for (i = 0; i < iend; i++) {
			ResolveInfo ri = resolveInfos.get(i);

			final String pkgName = ri.activityInfo.applicationInfo.packageName;
			final String title = ri.loadLabel(manager).toString();

			Drawable icon = ri.activityInfo.loadIcon(manager);
			ExternalAppInput input = new ExternalAppInput(icon, title,
					pkgName, 0);
			externalAppData.add(input);

		}
		externalAppListAdapter.notifyDataSetChanged();

	}

	/**
	 * Opens the picker for one slot. It creates a fresh adapter over externalAppData, fills the
	 * list through getAppList, and on an item click saves the choice with setButtons and closes.
	 * The slot comes from the captured pos; the list position only selects the entry.
	 */
	private void setExternalDialog(final int pos) {
		final Dialog ExternalDialog = new Dialog(mContext, R.style.Theme_Dialog);
		ExternalDialog.setContentView(R.layout.dialog_external_app);

		LinearLayout mainLayout = (LinearLayout) ExternalDialog
				.findViewById(R.id.dialog_external_layout);
		TextView titleText = (TextView) ExternalDialog
				.findViewById(R.id.dialog_external_textView);
		final Button closeBtn = (Button) ExternalDialog
				.findViewById(R.id.dialog_external_button0);
		final ListView externalAppList = (ListView) ExternalDialog
				.findViewById(R.id.dialog_external_listView);

		// The dialog body is 850 design units tall, scaled by width rather than height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calWidth(850));
		mainLayout.setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				calWidth(60), calWidth(60));
		lp1.leftMargin = calWidth(5);
		closeBtn.setLayoutParams(lp1);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ExternalDialog.dismiss();
			}
		});

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calWidth(100));

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(33));
		titleText.setPadding(calWidth(-60), 0, 0, 0);
		titleText.setTypeface(mData.font);
		titleText.setLayoutParams(lp2);

		final LayoutInflater inflacter = (LayoutInflater) mData.mainContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		externalAppListAdapter = new ExternalAppListAdapter(mData.mainContext,
				R.layout.model_external_app, externalAppData, inflacter);

		externalAppList.setAdapter(externalAppListAdapter);

		// Must come after the adapter is created, because getAppList calls notifyDataSetChanged on
		// it.
		getAppList();

		externalAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final String language = Locale.getDefault().getCountry();

				// entries after the default items are installed apps
				if (language.equals("KR")) {
					// With nine KR defaults, position 9 is the first installed app. Position 0
					// saves -1, which clears the slot back to the empty tile.
					if (position >= 9)
						setButtons(pos, 0, externalAppData.get(position)
								.getAppPackageName());
					else
						setButtons(pos,
								externalAppData.get(position).getType(), "");
				} else {
					if (position >= 7)
						setButtons(pos, 0, externalAppData.get(position)
								.getAppPackageName());
					else
						setButtons(pos,
								externalAppData.get(position).getType(), "");
				}

				ExternalDialog.dismiss();
			}
		});
		ExternalDialog.show();

	}

	/**
	 * Launches an app's main activity by package name, and does nothing when the package has no
	 * launch intent.
	 */
	private void startExternalApp(final String packageName) {

		Intent intent = mData.mainContext.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent != null)
			mData.mainContext.startActivity(intent);

	}

}
