/*
 * Builds the timeline screen in code: a top bar with close button, logo and dropdown button, and
 * below it an animated list of the feed items held in the shared StaticData singleton. The
 * activity registers itself in the singleton while it exists. The dropdown opens
 * TimelineMenuActivity for a result, and the returned position indexes mData.manuInputList, which
 * setData rebuilds from the "social" preferences. A choice shows a progress dialog and asks the
 * main activity to start that view, and finishLoading later dismisses the dialog and refreshes the
 * list. All sizes are scaled from a 720×1280 design to the real display.
 */
package knp.link.cover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.Locale;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.adapter.RSSInput;
import knp.link.cover.adapter.TimeLineAdapter;
import knp.link.cover.adapter.TimelineMenuInput;
import knp.link.cover.manager.CustomProgressDialog;
import knp.link.cover.manager.ImgManager;
import knp.link.cover.manager.StaticData;

public class TimeLineActivity extends Activity {

	private LinearLayout timeLineMainLayout;
	private LinearLayout timeLineTopLayout;
	private LinearLayout timeLineVerticalLayout; 
	private ListView timeLineList; 
	private Button closeBtn,dropMenuBtn;
	private ImageView imgTitleLogo;
	private CustomProgressDialog pDialog;
	private TimeLineAdapter timeLineAdapter;
	private int disWidth,disHeight;
	/**
	 * Shared singleton whose lists (NewsFeedsList, manuInputList, rssInputList) and selection
	 * fields are read and rebuilt here and also used by the menu activity.
	 */
	private StaticData mData=StaticData.GetInstance(); 
	private SharedPreferences pref; 
	private SharedPreferences.Editor editor;   
	private ImgManager imgManager = new ImgManager();
	
	/**
	 * Created on the main thread, so its messages run there; a worker thread posts an empty
	 * message to have the adapter redrawn, since views may only be touched on the main thread.
	 */
	private Handler commentHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {   		
			timeLineAdapter.notifyDataSetChanged();
		}     	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, so that it applies before any view is
		// created.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_timeline);  
		// The same "social" preferences that TwitterOauthActivity writes ("twitter",
		// "twitter_name"); setData reads its flags and names.
		pref = getSharedPreferences("social",Context.MODE_PRIVATE);
        editor = pref.edit();
		// These screen pixels are the basis of calWidth and calHeight, so they must be set before
		// setTimeLineLayout runs.
		disWidth = getResources().getDisplayMetrics().widthPixels;
		disHeight = getResources().getDisplayMetrics().heightPixels;
		timeLineMainLayout = (LinearLayout)findViewById(R.id.timelineLayout);
		// Lets other code that holds the singleton reach this screen while it exists; onDestroy
		// clears it so no destroyed activity stays referenced.
		mData.timeLineContext = this;		
		setTimeLineLayout(); 
		
		//EasyTracker Setting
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

	@Override
	public void onDestroy() {    		 
		super.onDestroy(); 
		mData.timeLineContext = null;  
	} 
	
	/**
	 * The order of the addView calls sets the layout: the top bar comes first, then the grey
	 * vertical area holding the list. setData runs last, so its logo choice overrides the one made
	 * here.
	 */
	private void setTimeLineLayout(){     
		// 720 design units is the full display width; on a 1080-pixel display the bar is 1080 wide
		// and 85*1080/720 = 127 tall.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(720),calWidth(85)); 
		timeLineTopLayout = new LinearLayout(this);
		timeLineTopLayout.setLayoutParams(lp); 
		timeLineTopLayout.setPadding(calWidth(20), 0, calWidth(25), 0);
		timeLineTopLayout.setBackgroundResource(R.drawable.img_top); 
		timeLineTopLayout.setGravity(Gravity.CENTER_VERTICAL);
		timeLineMainLayout.addView(timeLineTopLayout);
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(calWidth(69),calWidth(69)); 
		closeBtn = new Button(this);
		closeBtn.setLayoutParams(lp1); 
		closeBtn.setBackgroundResource(R.drawable.btn_timeline_close);   
		closeBtn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				finish();
			}
		});
		timeLineTopLayout.addView(closeBtn);
		
		// A width of 0 with weight 1 gives this container all space left between the two buttons,
		// which centres the logo.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1.0f); 
		LinearLayout titleLinear = new LinearLayout(this);
		titleLinear.setLayoutParams(lp2);  
		titleLinear.setGravity(Gravity.CENTER);
		timeLineTopLayout.addView(titleLinear);
		 
		// The logo is scaled by height, unlike the buttons: at 1920 pixels high it is 88*1920/1280
		// = 132 by 106.
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(calHeight(88),calHeight(71)); 
		imgTitleLogo = new ImageView(this);
		imgTitleLogo.setLayoutParams(lp3);
		// Picks the logo from AppNavigator; if none of the five types matches, no background is
		// set here.
		if(mData.AppNavigator == StaticData.ALL){
			imgTitleLogo.setBackgroundResource(R.drawable.img_all);
		}else if(mData.AppNavigator == StaticData.FACEBOOK){
			imgTitleLogo.setBackgroundResource(R.drawable.logo_timeline_facebook);
		}else if(mData.AppNavigator == StaticData.TWITTER){
			imgTitleLogo.setBackgroundResource(R.drawable.logo_timeline_twitter);
		}else if(mData.AppNavigator == StaticData.NAVER){
			imgTitleLogo.setBackgroundResource(R.drawable.logo_timeline_naver);
		}else if(mData.AppNavigator == StaticData.RSS){
			imgTitleLogo.setBackgroundResource(R.drawable.logo_timeline_rss); 
		} 
		titleLinear.addView(imgTitleLogo);
		 
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(calWidth(70),calWidth(69)); 
		lp4.rightMargin = calWidth(20);
		dropMenuBtn = new Button(this);
		dropMenuBtn.setLayoutParams(lp4); 
		dropMenuBtn.setBackgroundResource(R.drawable.btn_timeline_dropdown); 
		dropMenuBtn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TimeLineActivity.this,TimelineMenuActivity.class);
				// Request code 0 is the case that onActivityResult handles.
				startActivityForResult(intent, 0);
			}
		});		
		timeLineTopLayout.addView(dropMenuBtn); 
		
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(calWidth(720), LayoutParams.MATCH_PARENT);  
		timeLineVerticalLayout = new LinearLayout(this);
		timeLineVerticalLayout.setLayoutParams(lp5); 
		timeLineVerticalLayout.setBackgroundColor(0xffdcdcdc);
		timeLineVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		timeLineMainLayout.addView(timeLineVerticalLayout); 
		
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(calWidth(680), LayoutParams.MATCH_PARENT);
		lp6.gravity = Gravity.CENTER;  
		lp6.topMargin = calHeight(20);
		timeLineList = new ListView(this);
		timeLineList.setLayoutParams(lp6);
		timeLineList.setVerticalFadingEdgeEnabled(false);   
		timeLineList.setBackgroundColor(0xffdcdcdc); 
	
		// No header views are added, so position is the index in NewsFeedsList; the main activity
		// moves to that page and this screen closes.
		timeLineList.setOnItemClickListener(new OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				((KNPMainActivity)mData.mainContext).setPage(position);
				finish();
			}
		});
		 
		LayoutInflater inflacter = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		timeLineAdapter = new TimeLineAdapter(this, R.layout.model_timeline_list,mData.NewsFeedsList,inflacter);
		// The wrapper is handed the ListView so it can animate rows in from the bottom as they
		// appear.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(timeLineAdapter);
		swingBottomInAnimationAdapter.setListView(timeLineList);
		timeLineList.setAdapter(swingBottomInAnimationAdapter);
		timeLineList.setDividerHeight(0); 
		// Restores the saved position only when it is in range, so an emptied or shortened feed
		// list is not scrolled past its end.
		if(mData.position < mData.NewsFeedsList.size())
		{
			timeLineList.setSelection(mData.position);
		}
		timeLineVerticalLayout.addView(timeLineList);      
		
		setData();
	} 
	
	/**
	 * Sets the logo from screenType, then rebuilds manuInputList in a fixed order: All, Facebook,
	 * Twitter, Naver, then one entry per RSS feed. This order defines the positions the menu
	 * returns, and each entry is flagged as selected when it matches the current screenType.
	 */
	private void setData()
	{
		 if(mData.screenType==StaticData.ALL){  
				imgTitleLogo.setBackgroundResource(R.drawable.img_all);
			}
			else if(mData.screenType==StaticData.FACEBOOK){
				imgTitleLogo.setBackgroundResource(R.drawable.logo_timeline_facebook);
			}
			else if(mData.screenType==StaticData.TWITTER)
			{ 
				imgTitleLogo.setBackgroundResource(R.drawable.logo_timeline_twitter);
			}else if(mData.screenType==StaticData.NAVER)
			{
				imgTitleLogo.setBackgroundResource(R.drawable.logo_timeline_naver); 
			}
			else if(mData.screenType==StaticData.RSS){
				imgTitleLogo.setBackgroundResource(R.drawable.logo_timeline_rss);
			}
			 
			// Clearing first keeps repeated calls, such as the one after each menu choice, from
			// adding duplicate entries.
			mData.manuInputList.clear();
			boolean isAll = false;
			// The All entry appears if any of the four "all_*" flags is set.
			if(pref.getBoolean("all_facebook", false)||pref.getBoolean("all_twitter", false)||pref.getBoolean("all_rss", false)||pref.getBoolean("all_naver", false))
				isAll = true;
			if(isAll)
			{
				TimelineMenuInput input = new TimelineMenuInput(StaticData.ALL,"",-1,(mData.screenType==StaticData.ALL));
				mData.manuInputList.add(input);
			}	
			if(pref.getBoolean("facebook", false)){
				String facebookName = pref.getString("facebook_name", ""); 
				TimelineMenuInput input = new TimelineMenuInput(StaticData.FACEBOOK,facebookName,-1,(mData.screenType==StaticData.FACEBOOK));
				mData.manuInputList.add(input);  
			}
			if(pref.getBoolean("twitter", false)){
				String twitterName = pref.getString("twitter_name", "");
				TimelineMenuInput input = new TimelineMenuInput(StaticData.TWITTER,twitterName,-1,(mData.screenType==StaticData.TWITTER));
				mData.manuInputList.add(input);
			}
			
			// The Naver entry is added only when the default locale's country is KR.
			if(Locale.getDefault().getCountry().equals("KR"))
			{
				TimelineMenuInput input = new TimelineMenuInput(StaticData.NAVER,"실시간 검색어",-1,(mData.screenType==StaticData.NAVER));
				mData.manuInputList.add(input);
			} 
			
			// An rssId of -1 means no feed is saved. With screenType RSS and three feeds, entry 0
			// is then selected; with rssId 7, only the feed whose id is 7 is selected.
			int rssid = pref.getInt("rssId", -1);
			for(int i=0;i<mData.rssInputList.size();i++)
			{   
				boolean isSelect=false;
				RSSInput tempInput =mData.rssInputList.get(i);
				if(mData.screenType==StaticData.RSS){					
					if(rssid==-1&&i==0)
						isSelect=true;
					else{
						if(tempInput.getId()==rssid)
							isSelect=true;
					}
				} 
				TimelineMenuInput input = new TimelineMenuInput(StaticData.RSS, tempInput.getRssName(),tempInput.getId(),isSelect);
				mData.manuInputList.add(input);
			}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) { 
					// The position indexes manuInputList as last built by setData, which is the
					// same list the menu showed, so the indices match.
					int position = intent.getExtras().getInt("position"); 
					// The dialog stays up until finishLoading dismisses it.
					pDialog = CustomProgressDialog.show(this, "Timeline", "Linking...", true, true);						
					int type = mData.manuInputList.get(position).getContentType();
					int id = mData.manuInputList.get(position).getRssId();
					if(type==StaticData.RSS)
					{
						// The chosen feed id is saved so that setData selects that feed, and
						// rssList is emptied before the main activity starts the view.
						editor.putInt("rssId", id);
						editor.commit();
						mData.rssList.clear();
					}						 
					((KNPMainActivity)mData.mainContext).startView(type);
					// Rebuilds the logo and the selection flags from the values now in mData and
					// the preferences.
					setData();
				} 
				break;
			default:
				break;
		}
	}
	
	/**
	 * Dismisses the progress dialog if it is showing, redraws the list and scrolls to the top. It
	 * touches views, so it must run on the main thread.
	 */
	public void finishLoading(){          
		if(pDialog!=null&&pDialog.isShowing()) 
    	{	   
    		pDialog.dismiss();
    	}   
		timeLineAdapter.notifyDataSetChanged();
		timeLineList.setSelection(0);
	}
	
	/**
	 * For Facebook or Twitter only, a background thread fetches the image of each feed user not
	 * yet in userImgMap, posting to commentHandler after each one so the list redraws.
	 */
	private void getUserImgs(){		
		if(mData.screenType == StaticData.FACEBOOK || mData.screenType == StaticData.TWITTER)
		{
			Thread t = new Thread(){
				@Override
				public void run() {
					for(NewsFeedInput tempInput : mData.NewsFeedsList)
					{
						if(!mData.userImgMap.containsKey(tempInput.getUserId()))
						{
							imgManager.getAndSaveUserImgs(tempInput.getUserId(), mData.screenType, tempInput.getUserImgUrl());
							commentHandler.sendEmptyMessage(0);
						}
					}
				}
			};
			t.start();
		}
	}
	
	/**
	 * Multiplying before dividing keeps precision in integer math; at 1080 pixels wide, 69 becomes
	 * 74520/720 = 103.
	 */
	private int calWidth(int getwidth)
	{ 
		return (disWidth*getwidth)/720;
	} 
	
	/**
	 * Same scaling against a 1280 design height; 20 becomes 30 at 1920 pixels.
	 */
	private int calHeight(int geheight)
	{  
		return (disHeight*geheight)/1280;	 
	} 
}
