/*
 * Fetches a list of items as JSON on a worker thread, caches it in the shared "social" preferences
 * as naverData, and turns each item into a NewsFeedInput in StaticData.naverList. When the fetch
 * returns nothing, the cached copy is parsed instead; in both cases the activity gets
 * finishLoading(NAVER) through recvEndHandler.
 */
package knp.link.cover;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.manager.Communicator;
import knp.link.cover.manager.StaticData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadNaver {
	private Context mContext;
	private String jsonString;
	private StaticData mData = StaticData.GetInstance();
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public ReadNaver(Context ctx) {
		mContext = ctx;
        pref = mContext.getSharedPreferences("social", Context.MODE_PRIVATE);
        editor = pref.edit();
	}
	
	public void getNaver () {
		Thread t = new Thread()
		{
			@Override
			public void run() 
			{
				Communicator mCom = new Communicator();
				jsonString =  mCom.getNaver();
				jsonToArray(jsonString);
			}
	    };
		
		t.start();
	}

	private void jsonToArray(String str) {
    	if (str == null || str.equals(""))
    		str = pref.getString("naverData", "");
    	if (str == null || str.equals(""))
    		return;

    	try {
    		// Cleared before parsing; a failure midway keeps the items added so far, and
    		// finishLoading(NAVER) is still sent.
    		mData.naverList.clear();
    		
    		JSONArray Dataset= new JSONArray(str);
			// Cached only after the text parses as an array, so malformed text never replaces the
			// stored copy.
			editor.putString("naverData", str);
			editor.commit();
    		
    		for(int i=0; Dataset.length()>i ;i++)
    	    {
    	    	JSONObject mObject = Dataset.getJSONObject(i);
    	    	
    	    	// Both the id and the name are "seq. keyword", e.g. seq 3 and keyword rain give
    	    	// "3. rain".
    	    	String contentsId= mObject.getString("seq")+". "+mObject.getString("keyword");
    	    	String message= mObject.getString("description");
    	    	String story= mObject.getString("title")+" ("+mObject.getString("source")+")";
    	    	String link= mObject.getString("link");
    	    	String name= mObject.getString("seq")+". "+mObject.getString("keyword");
    	    	String userId= mObject.getString("info");
    	    	String imgUrl = mObject.getString("img_url");
    	    	String userImgUrl= mObject.getString("write_time");

    	    	String ttime= mObject.getString("pub_time");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A pub_time not in yyyy-MM-dd HH:mm:ss format throws and ends the loop.
                Date created_time = format.parse(ttime);
    	    	
    	    	NewsFeedInput tempInput;
    	    	tempInput = new NewsFeedInput(
    	    			StaticData.NAVER, contentsId, name, userId, message, created_time, 0, 
    	    			0, imgUrl, userImgUrl, false, false, story, link, false);
    	    	mData.naverList.add(tempInput);
    	    }
    	}catch (Exception e) {
    	}
    	recvEndHandler.sendEmptyMessage(StaticData.NAVER);
    }	
    
    /**
     * Bound to the constructing thread's looper, so finishLoading runs there even though
     * jsonToArray runs on the worker thread.
     */
    private Handler recvEndHandler = new Handler() {
        public void handleMessage(Message msg) {
        	((KNPMainActivity)mContext).finishLoading(msg.what);
		}
	};
}
