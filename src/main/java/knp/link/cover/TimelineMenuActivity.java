/*
 * Shows a menu panel over a transparent full-screen layout, listing the entries of
 * mData.manuInputList that TimeLineActivity built. Tapping the background closes it with no
 * result. Tapping an entry marks only that entry as selected and returns its position under
 * "position" with RESULT_OK, which TimeLineActivity's onActivityResult reads.
 */
package knp.link.cover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

import knp.link.cover.adapter.TimelineMenuAdapter;
import knp.link.cover.manager.StaticData;

public class TimelineMenuActivity extends Activity { 
	
	/**
	 * Shares manuInputList with TimeLineActivity, which fills it in setData before this activity
	 * is opened.
	 */
	StaticData mData = StaticData.GetInstance(); 
	private TimelineMenuAdapter menuAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		  
		super.onCreate(savedInstanceState); 
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.TRANSPARENT);
		// Finishing without setResult leaves the result as RESULT_CANCELED, so the caller changes
		// nothing.
		layout.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// On a 1080-pixel-wide display the panel is 690 wide, with a left margin of 420 and a top
		// margin of 120.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(calWidth(460), LayoutParams.WRAP_CONTENT); 
		lp.leftMargin = calWidth(280);
		lp.topMargin = calWidth(80);
		LinearLayout listLayout = new LinearLayout(this);
		listLayout.setLayoutParams(lp);
		listLayout.setBackgroundResource(R.drawable.timeline_menu_bg);
		layout.addView(listLayout);
		
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		ListView menuList = new ListView(this);
		menuList.setLayoutParams(lp2);
		menuList.setOnItemClickListener(new OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Leaves exactly one entry flagged, the tapped one, so the adapter shows a single
				// selection.
				for(int i=0;i<mData.manuInputList.size();i++)
				{
					if(i==position)
						mData.manuInputList.get(i).setSelect(true);
					else
						mData.manuInputList.get(i).setSelect(false);
				}
				Bundle extra = new Bundle();	
				Intent setIntent = new Intent();
				// The key "position" must match what TimeLineActivity reads.
				extra.putInt("position",position);
				setIntent.putExtras(extra);
				TimelineMenuActivity.this.setResult(RESULT_OK, setIntent);
				TimelineMenuActivity.this.finish();
			}
		});
		LayoutInflater inflacter = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuAdapter = new TimelineMenuAdapter(this, R.layout.model_timeline_menu,mData.manuInputList,inflacter);
		menuList.setAdapter(menuAdapter);
		
		listLayout.addView(menuList);
		 
		setContentView(layout);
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
	
	
	/**
	 * Scales a 720-wide design value using the width stored in mData, not this activity's own
	 * display metrics.
	 */
	private int calWidth(int getwidth)
	{ 
		return (mData.disWidth*getwidth)/720;
	} 

}
