/*
 * Builds a settings screen in code inside a layout loaded from XML. The screen has a header bar
 * with close and help buttons, three setting rows (lock toggle, image toggle and an "all options"
 * dialog) and three account buttons for Facebook, Twitter and RSS. Its state lives in
 * SharedPreferences, written through one Editor, and in the StaticData singleton, which it shares
 * with other screens. onCreate builds the views once, and onResume re-syncs the "rss" flag and
 * redraws the account buttons after the user returns from login or feed screens. Most handlers
 * also call into mData.mainContext, which they cast to KNPMainActivity, to log analytics events
 * and to start or stop the lock service.
 */
package knp.link.cover;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.internal.Utility;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

import knp.link.cover.manager.Communicator;
import knp.link.cover.manager.DBManager;
import knp.link.cover.manager.StaticData;

public class SettingActivity extends Activity {
	
	/**
	 * One row per setting, indexed like settingBtn: 0 is the lock toggle, 1 is the image toggle
	 * and 2 is the options action.
	 */
	private LinearLayout[] lockscreenOnOffLayout = new LinearLayout[3];
	private LinearLayout settingMainLayout, lockscreenTopLayout;
	/**
	 * settingBtn index i is handled by clickSetting(i). appBtn index 0 is Facebook, 1 is Twitter
	 * and 2 is RSS, the same order as the drawable arrays in updateLayout, clickApp and
	 * rssChanged.
	 */
	private Button[] settingBtn =new Button[3], appBtn = new Button[3];
	private Button closeBtn, helpBtn;
	private SharedPreferences pref;
	/**
	 * Created once in onCreate and reused by every handler and dialog listener; each change is
	 * followed by commit(), which writes synchronously.
	 */
	private Editor editor;
	/**
	 * Screen size in pixels, read in onCreate; both must be set before any calWidth or calHeight
	 * call, or every scaled size comes out as 0.
	 */
	private int disWidth, disHeight;
	/**
	 * Created in clickApp when needed; each field keeps only the last instance.
	 */
	private ReadFacebook facebookReader;
	private ReadTwitter twitterReader;
	private StaticData mData = StaticData.GetInstance();
	private DBManager mDB = DBManager.GetInstance();
	private Communicator communi = new Communicator();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the window is created
		// without a title bar.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_list);
		
		// These drive all scaling; on a 1080-pixel-wide screen, calWidth(110) = 1080 * 110 / 720 =
		// 165 pixels.
		disWidth = getResources().getDisplayMetrics().widthPixels;
		disHeight = getResources().getDisplayMetrics().heightPixels;
		// Every key read or written in this class lives in this "social" file.
		pref = getSharedPreferences("social", Context.MODE_PRIVATE);
		editor = pref.edit();
		
		settingMainLayout = (LinearLayout)findViewById(R.id.settingLayout);
		
		// Builds every view and applies the saved toggle states; the account buttons stay blank
		// until onResume calls updateLayout.
		setSettingLayout();
		
		// The tracker needs its context before onStart calls activityStart.
		EasyTracker.getInstance().setContext(this);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	
	private void setSettingLayout() {
		// Both sides use calWidth, so the header keeps its 720:110 shape whatever the screen's
		// aspect ratio.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(720), calWidth(110));
		lockscreenTopLayout = new LinearLayout(this);
		lockscreenTopLayout.setLayoutParams(lp);
		lockscreenTopLayout.setPadding(calWidth(20), 0, calWidth(25), 0);
		lockscreenTopLayout.setBackgroundResource(R.drawable.img_top);
		lockscreenTopLayout.setGravity(Gravity.CENTER_VERTICAL);
		settingMainLayout.addView(lockscreenTopLayout);
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(calWidth(70), calWidth(70));
		closeBtn = new Button(this);
		closeBtn.setLayoutParams(lp1);
		closeBtn.setBackgroundResource(R.drawable.btn_timeline_close);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lockscreenTopLayout.addView(closeBtn);
		
		// Zero width with weight 1 makes the title take all the space left between the close and
		// help buttons, which centers the text.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		TextView settingsText = new TextView(this);
		settingsText.setLayoutParams(lp2);
		settingsText.setText(getResources().getString(R.string.menu_settings));
		settingsText.setTextColor(Color.WHITE);
		settingsText.setGravity(Gravity.CENTER);
		// The size is given in raw pixels because calWidth already returns screen pixels; sp units
		// would scale it a second time.
		settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(40));
		settingsText.setTypeface(mData.font);
		lockscreenTopLayout.addView(settingsText);
		
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(calWidth(70), calHeight(70));
		helpBtn = new Button(this);
		helpBtn.setLayoutParams(lp3);
		helpBtn.setBackgroundResource(R.drawable.btn_help);
		helpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no activity can open the link or the cast fails, the exception is only
				// printed and the tap does nothing else.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://blog.example/helpdesk/help"));
					// Tags the browser request with an application id so the browser can reuse a
					// window it already opened for the same id.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, "linkcover");
					startActivity(intent);
					
					((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_help_touch_web_open", "help_link", "help", 0L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		lockscreenTopLayout.addView(helpBtn);
		
		Resources res = getResources();
		// The array needs at least three entries, because row i takes its label from
		// settingStrings[i].
		String[] settingStrings = res.getStringArray(R.array.settingStrings);
		   
		for(int i=0; lockscreenOnOffLayout.length>i; i++) {
			// A final copy of the loop index, so each listener passes its own row number to
			// clickSetting.
			final int position = i;
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, calHeight(130));
			lp4.leftMargin = calWidth(40);
			lp4.rightMargin = calWidth(40);
			lockscreenOnOffLayout[i] = new LinearLayout(this);
			lockscreenOnOffLayout[i].setLayoutParams(lp4);
			lockscreenOnOffLayout[i].setGravity(Gravity.CENTER_VERTICAL);
			// The main layout gets a row, then its gray divider, repeated three times.
			settingMainLayout.addView(lockscreenOnOffLayout[i]);
			
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(calWidth(29), calHeight(29));
			TextView imgSquare = new TextView(this);
			imgSquare.setLayoutParams(lp5);
			imgSquare.setBackgroundResource(R.drawable.img_square);
			lockscreenOnOffLayout[i].addView(imgSquare);
			
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			lp6.leftMargin = calWidth(20);
			TextView useTheLockscreenText = new TextView(this);
			useTheLockscreenText.setLayoutParams(lp6);
			useTheLockscreenText.setText(settingStrings[i]);
			useTheLockscreenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(35));
			useTheLockscreenText.setGravity(Gravity.CENTER_VERTICAL);
			useTheLockscreenText.setTextColor(0xff2bc4b6);
			useTheLockscreenText.setTypeface(mData.font);
			lockscreenOnOffLayout[i].addView(useTheLockscreenText);
			
			LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(calWidth(140), calHeight(60));
			settingBtn[i] = new Button(this);
			settingBtn[i].setLayoutParams(lp7);
			// The handler reads and writes preferences at tap time, so it always acts on the saved
			// state, not on the button's look.
			settingBtn[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickSetting(position);
				}
			});
			lockscreenOnOffLayout[i].addView(settingBtn[i]);
			
			LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(calWidth(641), calHeight(2));
			lp8.gravity = Gravity.CENTER;
			TextView imgLine = new TextView(this);
			imgLine.setLayoutParams(lp8);
			imgLine.setBackgroundResource(R.drawable.img_grayline);
			settingMainLayout.addView(imgLine);
		}
		// Only buttons 0 and 1 get on/off images; button 2 is styled as a text button just below.
		setSettingIcon();
		
		// The third row is an action, not a toggle, so it shows a text label on a plain
		// background.
		settingBtn[2].setBackgroundResource(R.drawable.btn_setting_default);
		settingBtn[2].setText(getResources().getString(R.string.update_string));
		settingBtn[2].setTextColor(0xff099a8d);
		settingBtn[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		settingBtn[2].setPadding(0,0,0,0);
		
		// The apps section fills what is left of the main layout; its header and three app rows
		// are stacked vertically inside it.
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp4.leftMargin = calWidth(40);
		lp4.rightMargin = calWidth(40);
		LinearLayout usingAppsLayout = new LinearLayout(this);
		usingAppsLayout.setLayoutParams(lp4);
		usingAppsLayout.setOrientation(LinearLayout.VERTICAL);
		settingMainLayout.addView(usingAppsLayout);
		
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, calHeight(160));
		LinearLayout usingAppsTextLayout = new LinearLayout(this);
		usingAppsTextLayout.setLayoutParams(lp5);
		usingAppsTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		usingAppsLayout.addView(usingAppsTextLayout);
		
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(calWidth(29), calWidth(29));
		TextView imgSquare = new TextView(this);
		imgSquare.setLayoutParams(lp6);
		imgSquare.setBackgroundResource(R.drawable.img_square);
		usingAppsTextLayout.addView(imgSquare);
		
		LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, calHeight(160));
		lp7.leftMargin = calWidth(20);
		TextView usingAppText = new TextView(this);
		usingAppText.setLayoutParams(lp7);
		usingAppText.setText("Using Apps");
		usingAppText.setGravity(Gravity.CENTER_VERTICAL);
		usingAppText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(35));
		usingAppText.setTextColor(0xff2bc4b6);
		usingAppText.setTypeface(mData.font);
		usingAppsTextLayout.addView(usingAppText);
		
		// Text colors by appBtn index: Facebook, Twitter, RSS.
		int[] txtColor = {0xff668dd1, 0xff6fc2de, 0xfff89c57};
		
		for(int i=0; appBtn.length>i; i++) {
			final int position = i;
			// Zero height with weight 1 splits the space left under the 160-unit header equally
			// among the three app rows.
			LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(calWidth(640), 0, 1);
			
			LinearLayout appLayout = new LinearLayout(this);
			appLayout.setLayoutParams(lp8);
			usingAppsLayout.addView(appLayout);
			
			LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(calWidth(640), calWidth(116));
			appBtn[i] = new Button(this);
			// The account name is drawn right-aligned, so it sits clear of the service logo in the
			// background image.
			appBtn[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			appBtn[i].setLayoutParams(lp9);
			appBtn[i].setTypeface(mData.font);
			// One line only, so a long account or feed name cannot grow the button's height.
			appBtn[i].setSingleLine();
			appBtn[i].setTextColor(txtColor[i]);
			appBtn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(40));
			appBtn[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickApp(position);
				}
			});
			appLayout.addView(appBtn[i]);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The "rss" flag is set from whether any feed is configured each time the screen resumes,
		// for example after returning from RssActivity.
		if(mData.rssInputList.size() > 0) {
			editor.putBoolean("rss", true);
			editor.commit();
		}else {
			editor.putBoolean("rss", false);
			editor.commit();
		}
		
		// Redraws the account buttons after other screens, such as Twitter OAuth or the RSS
		// editor, may have changed the login state.
		updateLayout();
	}
	
	/**
	 * Facebook and Twitter take their on/off state and shown name from preferences; RSS takes both
	 * from the in-memory feed list, not from the "rss" flag. A hidden account gets the off image
	 * and an empty label.
	 */
	private void updateLayout() {
		int[] appBtnBgOn = {R.drawable.img_facebook_on, R.drawable.img_twitter_on, R.drawable.img_rss_on};
		int[] appBtnBgOff = {R.drawable.img_facebook_off, R.drawable.img_twitter_off, R.drawable.img_rss_off};
		
		for(int i=0; appBtn.length>i; i++) {
			switch(i) {
			case 0: if(pref.getBoolean("facebook", false)) {
						appBtn[i].setBackgroundResource(appBtnBgOn[i]);
						appBtn[i].setText(pref.getString("facebook_name", ""));
					}else {
						appBtn[i].setBackgroundResource(appBtnBgOff[i]);
						appBtn[i].setText("");
					}
					break;
			case 1: if(pref.getBoolean("twitter", false)) {
						appBtn[i].setBackgroundResource(appBtnBgOn[i]);
						appBtn[i].setText(pref.getString("twitter_name", ""));
					}else {
						appBtn[i].setBackgroundResource(appBtnBgOff[i]);
						appBtn[i].setText("");
					}
					break;
			// Three feeds whose first is named "News" show "News +2"; one feed shows its name
			// alone; none shows the off image and no text.
			case 2: int size = mData.rssInputList.size();
					if(size > 0) {
						appBtn[i].setBackgroundResource(appBtnBgOn[i]);
						if(size > 1)
							appBtn[i].setText(mData.rssInputList.get(0).getRssName()+" +"+(size-1));
						else
							appBtn[i].setText(mData.rssInputList.get(0).getRssName());
					}else {
						appBtn[i].setBackgroundResource(appBtnBgOff[i]);
						appBtn[i].setText("");
					}
					break;
			}
		}
	}
	
	private void setSettingIcon() {
		// Both toggles default to true, so with no saved value they show as on.
		if(pref.getBoolean("settingLock", true))
			settingBtn[0].setBackgroundResource(R.drawable.btn_on);
		else
			settingBtn[0].setBackgroundResource(R.drawable.btn_off);
		
		if(pref.getBoolean("settingImg", true))
			settingBtn[1].setBackgroundResource(R.drawable.btn_on);
		else
			settingBtn[1].setBackgroundResource(R.drawable.btn_off);
	}
	
	/**
	 * Handles a tap on an account button by index. Facebook and Twitter either confirm a logout or
	 * start a login, and RSS opens the feed editor.
	 */
	private void clickApp(int position) {
		int[] appBtnBgOn = {R.drawable.img_facebook_on, R.drawable.img_twitter_on, R.drawable.img_rss_on};
		int[] appBtnBgOff = {R.drawable.img_facebook_off, R.drawable.img_twitter_off, R.drawable.img_rss_off};
		
		// Set on every tap before the switch, even if the user then cancels the logout dialog.
		mData.statusChanged = true;
		
		switch(position) {
		case 0:
			if(pref.getBoolean("facebook", false)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.alert_string));
				alert.setMessage(getResources().getString(R.string.logout_string));  
				// The positive slot has the "no" label and no listener, so it only closes the
				// dialog; the logout work is on the negative slot labeled "yes".
				alert.setPositiveButton(getResources().getString(R.string.no_string), null);
				alert.setNegativeButton(getResources().getString(R.string.yes_string), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The session is closed and cookies cleared only when one exists, but the
						// three Facebook flags are cleared either way.
						if(mData.facebookSession != null) {
							mData.facebookSession.closeAndClearTokenInformation();
							Utility.clearFacebookCookies(mData.mainContext);
							mData.facebookSession = null;
						}
						editor.putBoolean("facebook_auth", false);
						editor.putBoolean("facebook", false);
						editor.putBoolean("all_facebook", false);
						editor.commit();
						appBtn[0].setBackgroundResource(appBtnBgOff[0]);
						appBtn[0].setText("");
						
						((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_facebook_logout", null, null, 0L);
						
						// Drops the Facebook items cached in shared data, so nothing from the
						// logged-out account is shown.
						mData.facebookList.clear();
					}  
				}); 
				alert.show();
			}else {
				// With no Facebook login, the reader is built on the main context and this screen
				// closes, so the login continues from the main activity.
				facebookReader = new ReadFacebook(mData.mainContext);
				facebookReader.initNewsFeedsInfo(false);
				finish();
				
				((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_facebook_oauth_open", null, null, 0L);
			}
			break;
			
		case 1:
			// Twitter uses two flags: "twitter_auth" means credentials exist and "twitter" means
			// the account is shown. If authorized and shown, a tap asks to log out; if authorized
			// but hidden, it turns the account back on without a login; if not authorized, it
			// opens the OAuth screen.
			if(pref.getBoolean("twitter_auth", false)) {
				if(pref.getBoolean("twitter", false)) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getResources().getString(R.string.alert_string));
					alert.setMessage(getResources().getString(R.string.logout_twit_string));  
					alert.setPositiveButton(getResources().getString(R.string.no_string), null);
					alert.setNegativeButton(getResources().getString(R.string.yes_string), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logs out through a new reader on the main context, then clears all
							// three Twitter flags and blanks the button at once.
							twitterReader = new ReadTwitter(mData.mainContext);
							twitterReader.logoutTwitter();
							editor.putBoolean("twitter_auth", false);
							editor.putBoolean("twitter", false);
							editor.putBoolean("all_twitter", false);
							editor.commit();
							appBtn[1].setBackgroundResource(appBtnBgOff[1]);
							appBtn[1].setText("");
							
							((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_twitter_logout", null, null, 0L);
						}  
					}); 
					alert.show();
				}else {
					editor.putBoolean("twitter", true);
					appBtn[position].setBackgroundResource(appBtnBgOn[position]);
				}
				// Saves the re-enable branch; in the dialog branch, the dialog's listener runs
				// later and commits its own changes.
				editor.commit();
			}else {
				Intent intent = new Intent(this, TwitterOauthActivity.class);
				startActivity(intent);
				
				((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_twitter_oatuh_open", null, null, 0L);
			}
			
			break;
			
		case 2:
			// Feed changes made in RssActivity are picked up by onResume when this screen comes
			// back.
			Intent intent = new Intent(this, RssActivity.class);
			startActivity(intent);
			
			break;
		}
	}
	
	/**
	 * Rows 0 and 1 flip a boolean that defaults to true and update their image. Row 2 opens the
	 * options dialog. One commit and a redraw of both toggles follow every case.
	 */
	private void clickSetting(int position) {
		switch(position) {
		case 0:
			if(pref.getBoolean("settingLock", true)) {
				editor.putBoolean("settingLock", false);
				settingBtn[0].setBackgroundResource(R.drawable.btn_off);
				// Stopping and starting the lock service is delegated to the main activity, next
				// to the saved flag.
				disableService();
				
				((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_lock_off", null, null, 0L);
			}else {
				editor.putBoolean("settingLock", true);
				settingBtn[0].setBackgroundResource(R.drawable.btn_on);
				enableService();
				
				((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_lock_ok", null, null, 0L);
			}
			break;
			
		case 1:
			if(pref.getBoolean("settingImg", true)) {
				// The shared field is kept equal to the saved flag, so other code sees the change
				// without reading preferences again.
				mData.settingImg = false;
				editor.putBoolean("settingImg", false);
				settingBtn[1].setBackgroundResource(R.drawable.btn_off);
				
				((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_img_false", null, null, 0L);
			}else {
				mData.settingImg = true;
				editor.putBoolean("settingImg", true);
				settingBtn[1].setBackgroundResource(R.drawable.btn_on);
				
				((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_img_true", null, null, 0L);
			}
			break;
			
		case 2:
			setAllOptionDialog();
			((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_all_option", null, null, 0L);
			break;
		}
		// This one commit saves the toggle change for rows 0 and 1; for row 2 nothing is pending,
		// because the dialog commits its own changes.
		editor.commit();
		setSettingIcon();
	}
	
	private void enableService() {
		((KNPMainActivity)mData.mainContext).setService();
	}
	
	private void disableService() {
		((KNPMainActivity)mData.mainContext).setUnservice();
	}
	
	/**
	 * Flips the saved "rss" flag and swaps the RSS button image to match. It leaves the button
	 * text and the feed list as they are.
	 */
	public void rssChanged() {
		((KNPMainActivity)mData.mainContext).GaTracker("ui_setting__rss_change", null, null, 0L);
		int[] appBtnBgOn = {R.drawable.img_facebook_on, R.drawable.img_twitter_on, R.drawable.img_rss_on};
		int[] appBtnBgOff = {R.drawable.img_facebook_off, R.drawable.img_twitter_off, R.drawable.img_rss_off};
		
		if(pref.getBoolean("rss", false)) {
			editor.putBoolean("rss", false);
			editor.commit();
			appBtn[2].setBackgroundResource(appBtnBgOff[2]);
		}else {
			editor.putBoolean("rss", true);
			editor.commit();
			appBtn[2].setBackgroundResource(appBtnBgOn[2]);
		}
	} 
	
	/**
	 * Builds the options dialog from its XML layout and resizes it for the device's region. In
	 * this dialog, a true all_* flag is drawn with the *_off image and false with the *_on image,
	 * both at open time and after each tap. Each button flips its own flag and commits at once.
	 */
	private void setAllOptionDialog() {
		((KNPMainActivity)mData.mainContext).GaTracker("ui_setting_all_option_dialog", null, null, 0L);
		final Dialog AllOptionDialog = new Dialog(this, R.style.Theme_Dialog);
		AllOptionDialog.setContentView(R.layout.dialog_all_option);
		// getCountry returns the region code, such as "KR", not the language code, so this value
		// picks the region branch below.
		String language = Locale.getDefault().getCountry();
		
		LinearLayout mainLayout = (LinearLayout)AllOptionDialog.findViewById(R.id.dialog_all_option_layout);
		TextView titleText = (TextView)AllOptionDialog.findViewById(R.id.dialog_all_option_textView);
		final Button facebookBtn = (Button)AllOptionDialog.findViewById(R.id.dialog_all_option_button0),
				twitterBtn = (Button)AllOptionDialog.findViewById(R.id.dialog_all_option_button1),
				rssBtn = (Button)AllOptionDialog.findViewById(R.id.dialog_all_option_button2),
				naverBtn = (Button)AllOptionDialog.findViewById(R.id.dialog_all_option_button3);
		Button okBtn = (Button)AllOptionDialog.findViewById(R.id.dialog_all_option_button4);
		
		// the Korean layout is taller because it also shows the Naver option
		if(language.equals("KR")) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(430), calWidth(679));
			mainLayout.setLayoutParams(lp);
		}else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(430), calWidth(568));
			mainLayout.setLayoutParams(lp);
		}
		
		// Every size below is scaled by width only, so the dialog keeps its design proportions on
		// any screen height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, calWidth(80));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(33));
		// A negative left padding pulls the title left; on a 1080-pixel-wide screen, calWidth(-60)
		// = -90 pixels.
		titleText.setPadding(calWidth(-60),0,0, 0);
		titleText.setTypeface(mData.font);
		titleText.setLayoutParams(lp);
		
		if(pref.getBoolean("all_facebook", false)) {
			facebookBtn.setBackgroundResource(R.drawable.btn_option_facebook_off);
		}else {
			facebookBtn.setBackgroundResource(R.drawable.btn_option_facebook_on);
		}
		
		if(pref.getBoolean("all_twitter", false)) {
			twitterBtn.setBackgroundResource(R.drawable.btn_option_twitter_off);
		}else {
			twitterBtn.setBackgroundResource(R.drawable.btn_option_twitter_on);
		}
		
		if(pref.getBoolean("all_rss", false)) {
			rssBtn.setBackgroundResource(R.drawable.btn_option_rss_off);
		}else {
			rssBtn.setBackgroundResource(R.drawable.btn_option_rss_on);
		}
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(calWidth(329), calWidth(111));
		lp1.topMargin = calWidth(35);
		facebookBtn.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(calWidth(329), calWidth(111));
		lp2.topMargin = calWidth(13);
		twitterBtn.setLayoutParams(lp2);
		
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(calWidth(329), calWidth(111));
		lp3.topMargin = calWidth(13);
		rssBtn.setLayoutParams(lp3);
		
		facebookBtn.setOnClickListener(new OnClickListener(){
		      public void onClick(View v) {
		    	  // The Facebook flag can change only while "facebook_auth" is set; otherwise a
		    	  // toast is shown and the flag stays as it was.
		    	  if(pref.getBoolean("facebook_auth", false)) {
		    		  if(!pref.getBoolean("all_facebook", false)) {
		    			  editor.putBoolean("all_facebook", true);
		    			  editor.commit();
		    			  facebookBtn.setBackgroundResource(R.drawable.btn_option_facebook_off);
		    		  }else {
		    			  editor.putBoolean("all_facebook", false);
		    			  editor.commit();
		    			  facebookBtn.setBackgroundResource(R.drawable.btn_option_facebook_on);
		    		  }
		    	  }else {
		    		  Toast toast = Toast.makeText(SettingActivity.this, getResources().getString(R.string.facebook_connect_fail), Toast.LENGTH_SHORT);
		    		  toast.show();
		    	  }
		      }
		});
		
		twitterBtn.setOnClickListener(new OnClickListener(){
		      public void onClick(View v) {
		    	  // Same rule as Facebook, gated on "twitter_auth".
		    	  if(pref.getBoolean("twitter_auth", false)) {
		    		  if(!pref.getBoolean("all_twitter", false)) {
		    			  editor.putBoolean("all_twitter", true);
		    			  editor.commit();
		    			  twitterBtn.setBackgroundResource(R.drawable.btn_option_twitter_off);
		    		  }else {
		    			  editor.putBoolean("all_twitter", false);
		    			  editor.commit();
		    			  twitterBtn.setBackgroundResource(R.drawable.btn_option_twitter_on);
		    		  }
		    	  }else {
		    		  Toast toast = Toast.makeText(SettingActivity.this, getResources().getString(R.string.twitter_connect_fail), Toast.LENGTH_SHORT);
		    		  toast.show();
		    	  }
		      }
		});
		
		rssBtn.setOnClickListener(new OnClickListener(){
		      public void onClick(View v) {
		    	  // RSS is gated on the in-memory feed list being non-empty, not on a saved flag.
		    	  if(mData.rssInputList.size() > 0) {
		    		  if(!pref.getBoolean("all_rss", false)) {
		    			  editor.putBoolean("all_rss", true);
		    			  editor.commit();
		    			  rssBtn.setBackgroundResource(R.drawable.btn_option_rss_off);
		    		  }else {
		    			  editor.putBoolean("all_rss", false);
		    			  editor.commit();
		    			  rssBtn.setBackgroundResource(R.drawable.btn_option_rss_on);
		    		  }
		    	  }else {
		    		  Toast toast = Toast.makeText(SettingActivity.this, getResources().getString(R.string.rss_connect_fail), Toast.LENGTH_SHORT);
		    		  toast.show();
		    	  }
		      }
		});
		
		if(language.equals("KR")) {
			// The Naver option has no login check and is wired up only in the KR branch.
			if(pref.getBoolean("all_naver", false)) {
				naverBtn.setBackgroundResource(R.drawable.btn_option_naver_off);
			}else {
				naverBtn.setBackgroundResource(R.drawable.btn_option_naver_on);
			}
			
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(calWidth(329), calWidth(111));
			lp4.topMargin = calWidth(13);
			naverBtn.setLayoutParams(lp4);
			
			naverBtn.setOnClickListener(new OnClickListener(){
			      public void onClick(View v) {
			    	  if(!pref.getBoolean("all_naver", false)) {
			    		  editor.putBoolean("all_naver", true);
			    		  editor.commit();
			    		  naverBtn.setBackgroundResource(R.drawable.btn_option_naver_off);
			    	  }else {
			    		  editor.putBoolean("all_naver", false);
			    		  editor.commit();
			    		  naverBtn.setBackgroundResource(R.drawable.btn_option_naver_on);
			    	  }
			      }
			});
		}else {
			// GONE also removes the button's space from the layout, which matches the shorter
			// non-KR dialog height.
			naverBtn.setVisibility(View.GONE);
		}
		
		// The close button is a 60-unit square set 5 units from its left neighbor; it is the only
		// code here that dismisses the dialog.
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(calWidth(60), calWidth(60));
		lp4.leftMargin = calWidth(5);
		okBtn.setLayoutParams(lp4);
		okBtn.setOnClickListener(new OnClickListener(){
		      public void onClick(View v) {
		    	  AllOptionDialog.dismiss();
		      }
		});
		AllOptionDialog.show();
	}
	
	// scales a size given for a 720px wide design to the screen width
	private int calWidth(int width) {
		// Multiplying before dividing keeps precision in integer math: with disWidth 1080,
		// calWidth(29) = 31320 / 720 = 43, truncated from 43.5.
		return disWidth * width / 720;
	}
	
	// scales a size given for a 1280px high design to the screen height
	private int calHeight(int height) {
		// With disHeight 1920, calHeight(130) = 249600 / 1280 = 195 pixels; the result is
		// truncated, not rounded.
		return disHeight * height / 1280;
	}
	
}
