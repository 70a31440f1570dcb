/*
 * Shows RSS feeds grouped by server category in an expandable list, and lets the user mark a feed,
 * add a custom feed or clear all marked feeds, keeping the local database and the server's
 * favorite list in step. getRssList runs a worker thread that fetches category and feed JSON into
 * shared string fields, then signals rssHandler. rssHandler rebuilds groupName and childList on
 * the UI thread and refreshes the adapter, or retries when a reply is empty. Adding a feed runs
 * sendRss on a worker, then sendRssHandler, then addRss, which parses the reply, stores the feed
 * and reloads the list. Every size is scaled from a 720x1280 reference screen by calWidth and
 * calHeight.
 */
package knp.link.cover;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import knp.link.cover.adapter.RSSAdapter;
import knp.link.cover.adapter.RSSCategoryAdapter;
import knp.link.cover.adapter.RSSGroupInput;
import knp.link.cover.adapter.RSSInput;
import knp.link.cover.manager.Communicator;
import knp.link.cover.manager.CustomProgressDialog;
import knp.link.cover.manager.DBManager;
import knp.link.cover.manager.StaticData;

import org.json.JSONArray;
import org.json.JSONObject;

public class RssActivity extends Activity{
	StaticData mData = StaticData.GetInstance();
	private DBManager mDB = DBManager.GetInstance();
	private Communicator communi = new Communicator();
	/**
	 * groupName and childList are parallel lists: childList.get(g) holds the feeds of category
	 * groupName.get(g). The adapters receive these same objects, so they are cleared and refilled
	 * in place rather than replaced.
	 */
	ArrayList<RSSGroupInput> groupName = new ArrayList<RSSGroupInput>();
	ArrayList<ArrayList<RSSInput>>childList = new ArrayList<ArrayList<RSSInput>>();
	Dialog rssAddDialog;
	private ReadRss rssReader;
	TextView categoryText;
	/**
	 * Server category id picked in the category dialog; -1 means none is picked yet and blocks the
	 * add form's OK. It is reset to -1 after a successful add.
	 */
	int rssAddCategory = -1;
	String rssAddCategoryName="";
	
	/**
	 * A single progress dialog shared by loading, saving and adding; getRssList reuses it while it
	 * is showing, so retries do not stack dialogs.
	 */
	private CustomProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that it applies to the
		// window being created.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss);
		rssReader = new ReadRss(this);

		// Besides sizing the views, setRssLayout ends by calling getRssList, which starts the
		// first load.
		setRssLayout();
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

	private ExpandableListView rssList;
	private RSSAdapter rssAdapter;
	private RSSCategoryAdapter rssCategoryAdapter;
	
	private void setRssLayout() {
		//title layout
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.dialog_rss_title_layout);
		Button closeBtn = (Button) findViewById(R.id.dialog_rss_button0);
		Button terminationBtn = (Button) findViewById(R.id.dialog_rss_button1);

		// Title bar height is 85 of 720 reference units: on a 1080 px wide screen, 1080*85/720 =
		// 127 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calWidth(85));
		titleLayout.setLayoutParams(lp);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				calWidth(69), calWidth(69));
		closeBtn.setLayoutParams(lp1);
		// Clears everything stored: all local rows are deleted first, then each feed with a
		// positive row id gets a server favorite removal and is marked -1 (not marked).
		terminationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDB.deleteRssAll();
				Toast toast = Toast.makeText(RssActivity.this,
						RssActivity.this.getResources().getString(R.string.all_delete),
						Toast.LENGTH_SHORT);
				toast.show();
				for (int i = 0; childList.size() > i; i++) {

					for (int j = 0; childList.get(i).size() > j; j++) {

						mData.rssList.clear();
						// Only feeds with a positive id have a local row, so only they need a
						// server removal request.
						if (childList.get(i).get(j).getId() > 0) {
							removeRssForite(childList.get(i).get(j).getServerRssId());
							childList.get(i).get(j).setId(-1);
						}
					}
				}
				// Redraws the list so every row shows as not marked.
				rssAdapter.notifyDataSetChanged();
			}
		});
		
		Button addBtn = (Button) findViewById(R.id.dialog_rss_button2);
		Button okBtn = (Button) findViewById(R.id.dialog_rss_button3);
		// With no feeds stored (getRssInt() is 0), setClick stores every listed feed and the
		// activity finishes later from rssHandler's message 1. Otherwise it closes at once.
		okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//rss check
				if(mDB.getRssInt()==0)		{
					setClick();
				}else{
					finish();
				}
			}
		});

		rssList = (ExpandableListView) findViewById(R.id.dialog_rss_listView0);
		rssAdapter = new RSSAdapter(this, groupName, childList);
		rssList.setAdapter(rssAdapter);
		rssList.setGroupIndicator(null);
		rssList.setDividerHeight(0);
		// Tapping a feed toggles it. A negative id inserts a row and takes the returned row id.
		// Any other id deletes the row and sets the id to -1. The list is redrawn and the server
		// favorite list is updated to match.
		rssList.setOnChildClickListener(new OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long idd) {

				RSSInput tempInput = childList.get(groupPosition).get(
						childPosition);
				int id = tempInput.getId();
				if (id < 0) {
					//insert rss
					id = (int) mDB.setRssData(tempInput.getRssName(),
							tempInput.getAddress(), tempInput.getCategory(),
							tempInput.getCategoryName(),
							tempInput.getServerRssId());
				} else {
					//delete rss
					mDB.deleteRssData(id);
					id = -1;
				}
				mData.rssList.clear();
				childList.get(groupPosition).get(childPosition).setId(id);
				rssAdapter.notifyDataSetChanged();
				// A new row id above zero sends an add request; after a deletion the id is -1, so
				// a remove request is sent.
				if(id>0)addRssForite(childList.get(groupPosition).get(childPosition).getServerRssId());
				else{
					removeRssForite(childList.get(groupPosition).get(childPosition).getServerRssId());
				}
				return false;
			}
		});

		addBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//add rss
				addRssDialog();							
			}
		});

		
		TextView titleTextView = (TextView) findViewById(R.id.dialog_rss_title);
		titleTextView.setTypeface(mData.font);
		// Text size is in raw pixels, 33/720 of the screen width, so it scales with the screen
		// rather than with the font setting.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(33));
		titleTextView.setPaintFlags(titleTextView.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);

		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = calWidth(40);
		lp2.topMargin = calWidth(20);
		lp2.rightMargin = calWidth(40);
		lp2.bottomMargin = calWidth(40);
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.dialog_rss_bottom_layout);
		bottomLayout.setLayoutParams(lp2);
		
		// The close button is hidden, but its handler remains. If nothing is stored, it writes
		// every listed feed on the UI thread, then reloads the DB list and finishes.
		closeBtn.setVisibility(View.GONE);
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//db save
				if(mDB.getRssInt()==0){
					Log.i("test","count 0");
					for(int i=0;i<childList.size();i++){
						for(int j=0;j<childList.get(i).size();j++){
							RSSInput tempInput = childList.get(i).get(j);
							mDB.setRssData(tempInput.getRssName(), tempInput.getAddress(), tempInput.getCategory(), tempInput.getCategoryName(), tempInput.getServerRssId());
						}
					}
				}
				Log.i("test","count "+mDB.getRssInt());
				mDB.getRssList();
				finish();
			}
		});
		getRssList();

	}
	
	/**
	 * Shows a "Saving..." dialog and inserts every feed of every group on a worker thread. It then
	 * sends message 1, which makes rssHandler dismiss the dialog and finish the activity.
	 */
	private void setClick(){
		pDialog = CustomProgressDialog.show(this, getResources().getString(R.string.rss_setting),
				"Saving...", true, true);
		
		Thread t = new Thread(){
			public void run(){
				for(int i=0;i<childList.size();i++){
					for(int j=0;j<childList.get(i).size();j++){
						RSSInput tempInput = childList.get(i).get(j);
						mDB.setRssData(tempInput.getRssName(), tempInput.getAddress(), tempInput.getCategory(), tempInput.getCategoryName(), tempInput.getServerRssId());
					}
				}
				rssHandler.sendEmptyMessage(1);
				
				
			}
		};
		t.start();
	}
	
	private void addRssDialog() {
		rssAddDialog = new Dialog(this, R.style.Theme_Dialog);
		rssAddDialog.setContentView(R.layout.dialog_rss_add);

		LinearLayout mainLayout = (LinearLayout) rssAddDialog
				.findViewById(R.id.dialog_rss_add_layout);
		// Form height is 660 of 1280 reference units: on a 1920 px tall screen, 1920*660/1280 =
		// 990 px.
		mainLayout.getLayoutParams().height = calHeight(660);

		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		//title layout
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calHeight(120));
		lp.leftMargin = calWidth(30);
		lp.rightMargin = calWidth(30);

		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setLayoutParams(lp);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.addView(titleLayout);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				calWidth(70), calWidth(70));
		Button closeBtn = new Button(this);
		closeBtn.setTextColor(Color.WHITE);
		closeBtn.setLayoutParams(lp1);
		closeBtn.setBackgroundResource(R.drawable.btn_close);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rssAddDialog.dismiss();
			}
		});
		titleLayout.addView(closeBtn);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f);
		// The negative left margin equals the close button's 70-unit width, pulling the title back
		// over it so the text centers across the whole row.
		lp2.leftMargin = calWidth(-70);
		TextView titleTxt = new TextView(this);
		titleTxt.setText(getResources().getString(R.string.add_rss_title));
		titleTxt.setLayoutParams(lp2);
		titleTxt.setGravity(Gravity.CENTER);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(40));
		titleTxt.setTextColor(Color.WHITE);
		titleLayout.addView(titleTxt);

		//name
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calHeight(90));
		lp3.leftMargin = calWidth(30);
		lp3.rightMargin = calWidth(30);
		lp3.topMargin = calHeight(30);

		final EditText nameText = new EditText(this);
		nameText.setLayoutParams(lp3);
		nameText.setTextColor(0xff3c3c3c);
		nameText.setHint(getResources().getString(R.string.add_rss_hint_name));
		nameText.setBackgroundResource(R.drawable.img_text);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		nameText.setHintTextColor(0xff8b8b8b);
		mainLayout.addView(nameText);

		//category
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calHeight(90));
		lp4.leftMargin = calWidth(30);
		lp4.rightMargin = calWidth(30);
		lp4.topMargin = calHeight(30);

		categoryText = new TextView(this);
		categoryText.setGravity(Gravity.CENTER_VERTICAL);
		categoryText.setLayoutParams(lp4);
		categoryText.setTextColor(0xff3c3c3c);
		categoryText.setPadding(calWidth(20), 0, 0, 0);
		categoryText.setBackgroundResource(R.drawable.img_text);
		categoryText.setHintTextColor(0xff8b8b8b);
		categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		categoryText.setHint(getResources().getString(
				R.string.add_rss_hint_category));
		categoryText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCategoryDialog();

			}
		});
		mainLayout.addView(categoryText);

		//url
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, calHeight(90));
		lp5.leftMargin = calWidth(30);
		lp5.rightMargin = calWidth(30);
		lp5.topMargin = calHeight(30);

		final EditText srcText = new EditText(this);
		srcText.setLayoutParams(lp5);
		srcText.setBackgroundResource(R.drawable.img_text);
		srcText.setText("http://");
		srcText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		srcText.setTextColor(0xff3c3c3c);
		mainLayout.addView(srcText);

		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
				calWidth(111), calWidth(61));
		lp6.bottomMargin = calWidth(30);
		lp6.topMargin = calHeight(30);
		Button okBtn = new Button(this);
		okBtn.setLayoutParams(lp6);
		okBtn.setBackgroundResource(R.drawable.btn_ok);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String rssName = nameText.getText().toString();
				String rssAddress = srcText.getText().toString();
				
				if(rssName.equals("")){
					Toast toast = Toast.makeText(RssActivity.this, "이름을 입력하세요", Toast.LENGTH_SHORT);
					toast.show();
				}else if(rssAddress.equals("")){
					Toast toast = Toast.makeText(RssActivity.this, "정상적인 RSS 주소가 아닙니다", Toast.LENGTH_SHORT);
					toast.show();
				}else if(rssAddCategory==-1){
					Toast toast = Toast.makeText(RssActivity.this, "카테고리를 선택하여 주십시오.", Toast.LENGTH_SHORT);
					toast.show();
				}else{
					sendRss(rssName, rssAddress, rssAddCategory);
				}
			}
		});
		mainLayout.addView(okBtn);

		rssAddDialog.show();

	}

	/**
	 * Lists the groupName categories. A tap writes the category name into the form's label, stores
	 * its server category id in rssAddCategory and closes the picker.
	 */
	private void setCategoryDialog() {

		Dialog CategoryDialog = new Dialog(this, R.style.Theme_Dialog);
		CategoryDialog.setContentView(R.layout.dialog_rss_category);

		LinearLayout categoryLayout = (LinearLayout) CategoryDialog
				.findViewById(R.id.dialog_rss_category_layout);
		categoryLayout.getLayoutParams().height = calHeight(660);
		categoryLayout.getLayoutParams().width = calWidth(300);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ListView categoryList = new ListView(this);
		categoryList.setLayoutParams(lp);

		LayoutInflater inflacter = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		rssCategoryAdapter = new RSSCategoryAdapter(this, R.layout.model_rss_category, groupName, inflacter);
		categoryList.setAdapter(rssCategoryAdapter);
		categoryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				categoryText.setText(groupName.get(position).getCategory());
				
				rssAddCategory = groupName.get(position).getSeverCategoryId();
				CategoryDialog.dismiss();
			}
		});

		categoryLayout.addView(categoryList);
		CategoryDialog.show();
		rssCategoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Handler() binds to the looper of the thread that creates the activity, the main thread, so
	 * addRss runs on the UI thread even though the worker thread sends the message.
	 */
	private Handler sendRssHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			addRss();
		}
	};
	
	/**
	 * Receives the signal from the favorite add and remove workers and does nothing with it; the
	 * server reply stays in result.
	 */
	private Handler favoriteHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
		}
	};
	String sendRssResult;
	
	/**
	 * Posts the new feed to the server off the UI thread. The reply is kept in sendRssResult for
	 * addRss, and sendRssHandler is signaled when the call returns.
	 */
	private void sendRss(final String name, final String address, final int categoryIdx){
		
		Thread t = new Thread(){
			public void run(){
				sendRssResult = "";
				sendRssResult = communi.sendRss(name, address,categoryIdx);

				sendRssHandler.sendEmptyMessage(0);
			}
		};
		t.start();
	}
	
	/**
	 * Expects the reply as a JSON array. Each element overwrites the fields, so only the last
	 * element is stored: with two elements, the second one's name, url and id are used.
	 */
	private void addRss(){
		pDialog = CustomProgressDialog.show(this, getResources().getString(R.string.rss_setting),
				"Loading...", true, true);
		pDialog.show();
		String name = "";
		String address = "";
		String category = "";
		int categoryIdx = -1;
		String serverRssId = "";
		// "FAIL", unparsable JSON, a null or empty reply, or one with no id shows the failure
		// toast.
		if(sendRssResult!=null&&!sendRssResult.equals("")){
			if(!sendRssResult.equals("FAIL")){
				try{
					JSONArray mJsonArray = new JSONArray(sendRssResult);
					for(int i=0;mJsonArray.length()>i;i++){
						JSONObject tempObject = mJsonArray.getJSONObject(i);
						
						name = tempObject.getString("rss_name");
						address = tempObject.getString("url");
						categoryIdx = tempObject.getInt("category_id");
						category = tempObject.getString("category_name");
						serverRssId = tempObject.getString("id");
					}
					
					// An empty id means no element carried one, so nothing is stored and the add
					// dialog stays open, with the failure toast.
					if(!serverRssId.equals("")){
						pDialog.dismiss();
						rssAddCategory = -1;
						// The server's category id and name are stored, not the form's, so the row
						// matches what the server holds.
						mDB.setRssData(name,address,categoryIdx,category,serverRssId);
						// Reloading refetches both lists from the server, so the new feed shows in
						// its category group.
						getRssList();
						rssAddDialog.dismiss();
						Toast toast = Toast.makeText(this, getResources().getString(R.string.add_rss_success), Toast.LENGTH_SHORT);
						toast.show();
					}else{
						Toast.makeText(this, getResources().getString(R.string.add_rss_fail), Toast.LENGTH_SHORT).show();
						pDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast toast = Toast.makeText(this, getResources().getString(R.string.add_rss_fail), Toast.LENGTH_SHORT);
					toast.show();
					if(pDialog.isShowing())pDialog.dismiss();
				}
			}else{
				Toast toast = Toast.makeText(this, getResources().getString(R.string.add_rss_fail), Toast.LENGTH_SHORT);
				toast.show();
				if(pDialog.isShowing())pDialog.dismiss();
			}
		}else{
			Toast.makeText(this, getResources().getString(R.string.add_rss_fail), Toast.LENGTH_SHORT).show();
			pDialog.dismiss();
		}
	}
	String result;
	/**
	 * Sends the favorite add on a worker thread. The reply goes into result, which removeRssForite
	 * also writes, so the latest finished call decides its value.
	 */
	public void addRssForite(final String rssId){
		Thread t = new Thread(){
			public void run(){
				result = communi.addRssFavoriteList(rssId);
				favoriteHandler.sendEmptyMessage(0);
			}
		};
		t.start();
	}
	
	public void removeRssForite(final String rssId){
		Thread t = new Thread(){
			public void run(){
				result = communi.removeRssFavoriteList(rssId);
				favoriteHandler.sendEmptyMessage(0);
			}
		};
		t.start();
	}
	String categoryString;
	String jsonString;
	
	/**
	 * Message 0 means a fetch finished, so the category groups and their feeds are rebuilt. Any
	 * other message (1 from setClick) closes the progress dialog and finishes the activity.
	 */
	private Handler rssHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 0){
				groupName.clear();
				childList.clear();
				// Categories are parsed first so that every group exists before feeds are sorted
				// into it. A parse error keeps the groups read before the bad element, because the
				// catch is empty.
				if(categoryString!=null&&!categoryString.equals(""))
				{
						try{
							JSONArray mJsonArray = new JSONArray(categoryString);
							for(int i=0;mJsonArray.length()>i;i++){
								JSONObject tempObject = mJsonArray.getJSONObject(i);
								
								String name = tempObject.getString("category_name");
								int category_id = tempObject.getInt("category_id");
								RSSGroupInput input = new RSSGroupInput(name,category_id);
								groupName.add(input);
								childList.add(new ArrayList<RSSInput>());
							}
						}catch(Exception e){}
						
						// If feeds are missing while categories arrived, the whole fetch still
						// retries, and the groups built here are cleared again on the next
						// message.
						if(jsonString!=null&&!jsonString.equals(""))
						{
							try{
								JSONArray mJsonArray = new JSONArray(jsonString);
								for(int i=0;mJsonArray.length()>i;i++){
									JSONObject tempObject = mJsonArray.getJSONObject(i);
									int dbId = -1;
									
									String rssName = tempObject.getString("rss_name");
									String address = tempObject.getString("url");
									String serverRssId = tempObject.getString("id");
									
									// A feed is marked as stored when its URL matches an entry in
									// mData.rssInputList, whose id becomes the row id. Otherwise
									// dbId stays -1, meaning not stored.
									for(RSSInput input : mData.rssInputList){
										if(input.getAddress().equals(address)){
											dbId = input.getId();
											break;
										}
									}
									
									int category = tempObject.getInt("category_id");
									String categoryName = tempObject.getString("category_name");
									
									// Each feed goes into the child list of the group with its
									// category_id, whatever order the feeds arrive in; a category
									// without feeds keeps an empty list.
									for(int g=0;g<groupName.size();g++){
										if(groupName.get(g).getSeverCategoryId()==category){
											RSSInput dataInput = new RSSInput(dbId,rssName,address,category,categoryName,serverRssId,0);
											childList.get(g).add(dataInput);
										}
									}
								}
							}catch(Exception e){
								
							}
							
							rssAdapter.notifyDataSetChanged();
							// A complete load resets the counter, so later failures get the full
							// number of retries again.
							rssRetries = 0;

							if(pDialog!=null&&pDialog.isShowing())pDialog.dismiss();
						}else{
							retryRssList();
						}
						
					}else{
						retryRssList();
					}
			}else{
				if(pDialog!=null&&pDialog.isShowing())pDialog.dismiss();
				finish();
			}

			
		}
	};
	/**
	 * The dialog is created only when none is showing, so a retry keeps the existing dialog on
	 * screen.
	 */
	public void getRssList(){

		if(pDialog==null||!pDialog.isShowing()){
			pDialog = CustomProgressDialog.show(this, getResources().getString(R.string.rss_setting),
					"Loading...", true, true);
		}
		
		Thread t = new Thread(){
			public void run(){
				
				mDB.getRssList();

				// The lists are emptied and refilled on the UI thread, when rssHandler handles the
				// message.
				categoryString = communi.getCategoryList();
				jsonString = communi.getRssList();
				// The message is sent even when a call returns null or empty; rssHandler then
				// decides whether to retry.
				rssHandler.sendEmptyMessage(0);
				
				
			}
		};
		t.start();
	}
	
	private int rssRetries = 0;

	/**
	 * An empty or null response starts the whole fetch again, three times at most; then the
	 * progress dialog closes with a toast that the data could not be read.
	 */
	private void retryRssList(){
		if(++rssRetries < 3){
			getRssList();
		}else{
			if(pDialog!=null&&pDialog.isShowing())pDialog.dismiss();
			Toast.makeText(this, getResources().getString(R.string.rss_setting)
					+ getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		mDB.getRssList();
	}
	
	/**
	 * Scales a length from the 720-unit reference width. Multiplying before dividing keeps integer
	 * precision: with disWidth 1080 and 69, 1080*69/720 = 103 (103.5 truncated).
	 */
	private int calWidth(int getwidth){
		return mData.disWidth * getwidth / 720;
	}
	
	/**
	 * Scales a length from the 1280-unit reference height in the same way: with disHeight 1920 and
	 * 90, 1920*90/1280 = 135 px.
	 */
	private int calHeight(int geheight){
		return mData.disHeight * geheight / 1280;
	}
}
