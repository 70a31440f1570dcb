/*
 * Connects a Facebook account and turns its news feed into NewsFeedInput entries in
 * StaticData.facebookList, and also posts comments, likes and a promotional story. facebookProc
 * opens the session. Its status callback saves the user id and name, then either fetches the feed
 * through getNewsFeed or rebuilds it from the cached JSON, and asks for publish rights on the
 * first pass. Fetched pages are cached as jsonString1 and jsonString2 in the "social" preferences
 * and parsed by jsonToArray, which then posts finishLoading to the activity. The Context must be a
 * KNPMainActivity, since several paths cast it.
 */
package knp.link.cover;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.manager.Communicator;
import knp.link.cover.manager.CustomProgressDialog;
import knp.link.cover.manager.StaticData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadFacebook {
	private Context mContext;
	/**
	 * Shared singleton that holds the session, the user id and name, the feed list and the screen
	 * flags read and written here.
	 */
	private StaticData mData = StaticData.GetInstance();
    /**
     * Set by sendFcomment and sendLike; the callbacks and likeHandler dismiss whichever dialog was
     * shown last.
     */
    private CustomProgressDialog pDialog;
	
	/**
	 * Cleared after the first feed fetch, so later session callbacks parse the cached JSON instead
	 * of fetching again.
	 */
	private boolean isFisrtStart = true;
	/**
	 * Cleared after the first publish-permission check (sendFcomment clears it too); once false,
	 * the status callback returns before checking again.
	 */
	private boolean isFirstPermission = true;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Communicator communi = new Communicator();
        
	// Likes
	private Handler likeHandler = new Handler() {
		// Receives the outcome from sendLike's worker thread on the looper of the thread that
		// constructed this object; the dialog is dismissed in both branches.
		public void handleMessage(Message msg) {
			// Code 0 is success: the activity refreshes with code 0 and no post or text, and the
			// toast shows the stored user name followed by the success string.
			if(msg.what == 0) {
				((KNPMainActivity)mContext).addDataComplete(0, "", "");
				Toast toast = Toast.makeText(mContext, mData.facebookUserName+mContext.getResources().getString(R.string.like_success), Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.like_fail2), Toast.LENGTH_SHORT);
				toast.show();
			}
            pDialog.dismiss();
		}
	};

	public ReadFacebook(Context ctx) {
		mContext = ctx;
        // Same private "social" file that ReadNaver uses; it holds the login flags and
        // the cached feed JSON.
        pref = mContext.getSharedPreferences("social", Context.MODE_PRIVATE);
        editor = pref.edit();
	}
	
	/**
	 * Passes the flag straight through as the sso argument of facebookProc.
	 */
	public void initNewsFeedsInfo(boolean activeSession) {
		facebookProc(activeSession);
	}
	
	public void facebookProc(final boolean sso) {
		// Each call builds a new session and stores it in StaticData, replacing any earlier one;
		// setWritePermission later adds its callback to this stored session.
		mData.facebookSession = new Session.Builder(mContext).setApplicationId(mContext.getResources().getString(R.string.app_id)).build();		
		Session.OpenRequest openRequest = new Session.OpenRequest((KNPMainActivity)mContext);    		
        List<String> readPermissions = Arrays.asList("read_stream");
    	// With SSO, native login is tried first and no permission is asked up front, so
    	// read_stream is requested later from the callback. Without SSO, read_stream is requested
    	// in the initial login.
    	if(sso) {
    		openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
    	}
    	else {
    		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);    		
        	openRequest.setPermissions(readPermissions);        	
    	}
    	openRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    	mData.facebookSession.openForRead(openRequest);
		// The callback runs on every state change of this session, so the steps below can repeat;
		// the two flags above limit the fetch and the publish request to the first pass.
		mData.facebookSession.addCallback(new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception exception) {
		        if (session.isOpened()) {
		        	// The user lookup runs asynchronously and independently of the feed steps
		        	// below; a null user leaves the stored id, name and flags unchanged.
		        	Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {			
						@Override
						public void onCompleted(GraphUser user, Response response) {
		                    if (user != null) {
		                    	mData.facebookUserId = user.getId();
		                    	mData.facebookUserName = user.getName();
		                        editor.putString("facebook_userId", mData.facebookUserId);
		                        editor.putString("facebook_name", mData.facebookUserName);
		                        editor.putBoolean("facebook_auth", true);
		                        editor.putBoolean("facebook", true);
		                        editor.commit();
		                    }
		                }
		        	});
		        	// Feed work happens only once read_stream is granted; the same session can
		        	// reach here again after requestNewReadPermissions succeeds.
		        	if(session.getPermissions().contains("read_stream")) {
		        		
		            	// getNewsFeed and the permission checks read the session through
		            	// getActiveSession, so it must be set first.
		            	Session.setActiveSession(mData.facebookSession);
		            	
		                if (isFisrtStart) {
		                	getNewsFeed();
			            	isFisrtStart = false;
		                }
		                else {
		                	setPagerLayout();
		                	setPagerLayout2();
		                }
		                editor.putBoolean("facebook_auth", true);
		                editor.putBoolean("facebook", true);
		                editor.commit();
		                
		        		Boolean isPermission = false;
		        		List<String> permissions = Session.getActiveSession().getPermissions();
		        		// Matches by substring, so any granted permission whose text contains
		        		// publish_stream counts.
		        		for(int i = 0 ; permissions.size() > i ; i++) {
		        			if(permissions.get(i).contains("publish_stream"))
		        				isPermission = true;
		        		}
		        		// Returns from the whole callback, so later passes skip the permission
		        		// request entirely.
		        		if(!isFirstPermission) {
		        			return;
		        		}
		        		else if(!isPermission) {
		        			setWritePermission();
		        		}
		        		isFirstPermission = false;
		        	}
		        	// Runs on every open, including SSO logins, which request no permissions up
		        	// front. A declined request comes back with an exception and is not asked again.
		        	if(exception == null && !session.getPermissions().contains("read_stream")) {
		        		List<String> PERMISSIONS = Arrays.asList("read_stream");
		        		session.requestNewReadPermissions(new Session.NewPermissionsRequest((KNPMainActivity)mContext, PERMISSIONS));
		        	}
		       }
		    }
		});
	}

	/**
	 * Rebuilds the list from the cached first page: jsonToArray with isTop true clears
	 * facebookList before adding. An empty cache leaves the list as it is and sends no
	 * finishLoading.
	 */
	private void setPagerLayout() {
    	String jsonString1 = pref.getString("jsonString1", "");
    	mData.isFacebookNext = false;
    	if(!jsonString1.equals("")) {
    	    jsonToArray(true, jsonString1);
    	}
	}

	/**
	 * Appends the cached second page after the first, because isTop false keeps the existing
	 * entries.
	 */
	private void setPagerLayout2() {
    	String jsonString2 = pref.getString("jsonString2", "");
    	mData.isFacebookNext = true;
    	if(!jsonString2.equals("")) {
    	    jsonToArray(false, jsonString2);
    	}
	}
	
	/**
	 * Expects "data" to hold the two result sets in query order: index 0 is the stream rows (qq1),
	 * index 1 the actor id/name rows (qq2). Any exception stops parsing and keeps the rows added
	 * so far, and finishLoading(FACEBOOK) is still sent.
	 */
	private void jsonToArray(boolean isTop, String str) {
    	if (str == null || str.equals(""))
    		return;
    	// Declared outside the loop: a row whose actor has no match among the profile rows keeps
    	// the previous row's name, and a first row with no match gets an empty name.
    	String name1 = "";
    	String sourceId = "";
    	try {
    		// Only the first page clears; the second page appends to what the first added.
    		if(isTop) {
				mData.facebookList.clear();
    		}
    		JSONObject allObject= new JSONObject(str);
    		
    		JSONArray mJsonArray= allObject.getJSONArray("data");
    		JSONObject data= mJsonArray.getJSONObject(0);// fql_query
    		JSONArray Dataset= data.getJSONArray("fql_result_set");
    		JSONObject data2= mJsonArray.getJSONObject(1);
    		JSONArray nameData= data2.getJSONArray("fql_result_set");

    		// post_id of the previous entry; its child posts keep the previous actor
    		String source = "";
    		for(int i=0 ; Dataset.length()>i ; i++) {
    			JSONObject mObject = Dataset.getJSONObject(i);
    			int type = mObject.getInt("type");
    			String parent_id = mObject.getString("parent_post_id");

    			// Example: a row with post_id p1 sets source to p1; if the next row's
    			// parent_post_id is p1, its actor lookup is skipped and it is shown under p1's
    			// actor.
    			if(!source.equals(parent_id))
                {
                    sourceId = mObject.getString("actor_id");
                    mObject.getString("message");
                    try {
                    	mObject.getString("description");
    				} catch (Exception e) {}
                    // Linear scan of the profile rows; if several rows share the id, the last one
                    // wins.
                    for(int j=0 ; nameData.length()>j ; j++) {
                    	JSONObject nObject = nameData.getJSONObject(j);
                    	if(sourceId.equals(nObject.getString("id")))
                        {
                            name1 = nObject.getString("name");
                        }
                    }
                }

				String message="";
				String story1 = "";
				String link = "";
				Boolean isCheckThrough = false;
				Boolean use_video = false;
				// updated_time is in seconds, e.g. 1,000,000,000 s becomes 1,000,000,000,000 ms.
				// The entry's date comes from the update time, not created_time.
				long millisecond = mObject.getLong("updated_time") *1000L;
				Date created_time = new Date(millisecond);
				String source_id = mObject.getString("post_id");
				// Recorded before the type check, so a type-245 row can still act as parent for
				// the rows after it.
				source = source_id;
				String userImgUrl = "";
                // Rows of type 245 produce no entry.
                if(type != 245)
                {
                	String imgUrl = "";
                	try {
                		mObject.getString("message");
    				} catch (Exception e) {}
               		int likes=0;
       				// A null count leaves likes at 0; a row with no likes object throws here and
       				// ends parsing for the rest of the page.
       				if(!mObject.getJSONObject("likes").isNull("count"))
       					likes = mObject.getJSONObject("likes").getInt("count");
       				int comments=0;
       				try {
       					comments = mObject.getJSONObject("comment_info").getInt("comment_count");
       				} catch (Exception e) {}
       				Boolean can_comment = false;
       				try {
       					can_comment = mObject.getJSONObject("comment_info").getBoolean("can_comment");
       				} catch (Exception e) {}
       				Boolean user_likes = false;
       				try {
       					user_likes = mObject.getJSONObject("likes").getBoolean("user_likes");
       				} catch (Exception e) {}
       				Boolean can_likes = false;
       				try {
       					can_likes = mObject.getJSONObject("likes").getBoolean("can_like");
       				} catch (Exception e) {}

       				isCheckThrough=true;
       				// Unlike the guarded fields around them, message and description are read
       				// without a try, so a row missing either one ends the parse here.
       				message = mObject.getString("message");
       				story1 = mObject.getString("description");
           			try {
           				// The three link reads below overwrite each other, so the final priority
           				// is the video display URL, then the first media href, then the attachment
           				// href.
           				link= mObject.getJSONObject("attachment").getString("href");
    				} catch (Exception e) {}
       				try {
       					JSONArray mediaArray = mObject.getJSONObject("attachment").getJSONArray("media");
           				link= mediaArray.getJSONObject(0).getString("href");
                   		imgUrl= mediaArray.getJSONObject(0).getString("src");
                   		// Swaps the _s. and _q. markers in the media src for _b., e.g. a src
                   		// ending in photo_s.jpg becomes photo_b.jpg.
                   		imgUrl = imgUrl.replace("_s.", "_b.");
                   		imgUrl = imgUrl.replace("_q.", "_b.");
                   		// Only the first media item is read, for the link, the image and the video
                   		// flag.
                   		if(mediaArray.getJSONObject(0).getString("type").equals("video"))
                   			use_video= true;
    				} catch (Exception e) {}
                    
                	String msgname = "", descript = "";
       				try {
       					msgname = mObject.getJSONObject("attachment").getString("name");
    				} catch (Exception e) {}
       				try {
    					descript = mObject.getJSONObject("attachment").getString("description");
					} catch (Exception e) {}
       				try {
       					link = mObject.getJSONObject("attachment").getJSONArray("media").getJSONObject(0).getJSONObject("video").getString("display_url");
    				} catch (Exception e) {}
       				
       				String story = "";					
					// Maps the row type to a caption; types with no case leave story empty.
					switch (type) {
                        case 11: story = " Group created."; break;
                        case 12: story = " Event created."; break;
                        case 46: story = " Status update."; break;
                        case 56: story = " Post on Timeline from another user."; break;
                        case 60: story = " changed profile picture."; break;
                        case 65: story = " Tagged photo."; break;
                        case 66: story = " Note created."; break;
                        case 80: story = " Link posted"; break;
                        case 128: story = " Video posted."; break;
                        case 161: story = " Likes."; break;
                        case 237: story = " App/Games story."; break;
                        case 247: story = " Photos posted."; break;
                        case 257: story = " Comment created."; break;
                        case 272: story = " App story."; break;
                        case 285: story = " Checkin to a place."; break;
                        case 295: story = " Post to Timeline of a friend from other friend."; break;
                        case 308: story = " Post in Group."; break;
                        case 347: story = " Likes a Link."; break;
                        case 373: story = " updated cover photo."; break;
                        case 283: story = " Likes a Link*."; break;
                        case 245: story = " Likes a photo/Link"; break;
					}

    				// The text "null" is checked as well as the empty string, since getString can
    				// return a JSON null as that text. Example: actor name A and type 46 give "A
    				// Status update.".
    				if(story1.equals("null") || story1.equals("")) {
    					story1 = name1+story;
    				}

                	// Short messages get the attachment name and description appended: message
                	// "Hi" (2 chars), name "Article" and an empty description give
                	// "Hi\nArticle\n".
                	if(message.length()<10 && !(msgname+descript).equals(""))
                		message+="\n"+msgname+"\n"+descript;
                	NewsFeedInput tempInput;
                	
                	tempInput = new NewsFeedInput(
                			StaticData.FACEBOOK, source_id, name1, sourceId, message, created_time, likes, 
                			comments, imgUrl, userImgUrl, user_likes, can_likes, story1, link, can_comment);
                	// Entries are added in the order the stream rows arrive.
                	mData.facebookList.add(tempInput);         	
                }
            }
    	}catch (Exception e) {}
    	// Sent whether parsing finished or stopped on an exception, so the activity always learns
    	// that loading for FACEBOOK is done.
    	recvEndHandler.sendEmptyMessage(StaticData.FACEBOOK);
    }	
    
    /**
     * A field initializer, so the handler binds to the looper of the thread constructing
     * ReadFacebook and finishLoading runs there.
     */
    private Handler recvEndHandler = new Handler() {
        public void handleMessage(Message msg) {
        	((KNPMainActivity)mContext).finishLoading(msg.what);
		}
	};
	
    private void getNewsFeed() {
		// qq1 takes up to 50 news-feed stream rows of the listed types; qq2 looks up id and name
		// for every actor in qq1's result, and jsonToArray joins the two by actor_id.
		String fqlQuery = "{'qq1':'SELECT  post_id,parent_post_id, type, created_time, updated_time,actor_id, message,  description,likes, attachment, comment_info,  likes.count, likes.user_likes, likes.can_like  FROM stream WHERE filter_key  = \"nf\" and type in  (\"12\",\"46\",\"56\",\"60\",\"80\",\"128\",\"237\",\"245\",\"247\",\"295\",\"308\",\"347\") limit 50', 'qq2':'SELECT  id, name FROM profile  WHERE id IN (SELECT actor_id FROM #qq1)'}";
		Bundle params = new Bundle();
		params.putString("q",fqlQuery);
		Session session = Session.getActiveSession();
		Request request = new Request(
				session,
				"/fql",
				params,
				HttpMethod.GET,
				new Request.Callback(){
			public void onCompleted(Response response) {
				if(response!=null) {
					if(response.getGraphObject() != null) {
						try {
							JSONObject jsonobj = response.getGraphObject().getInnerJSONObject();

							JSONArray mJsonArray= jsonobj.getJSONArray("data");
							// An empty data array keeps the previous cache, which setPagerLayout
							// below then shows.
							if(mJsonArray.length()>0) {
								editor.putString("jsonString1", response.getGraphObject().getInnerJSONObject().toString());
								editor.commit();
								// The second page is requested only while the Facebook screen is
								// shown, with the first page's row count as the offset.
								if(mData.screenType==StaticData.FACEBOOK)
									getNewsFeedNext(mJsonArray.getJSONObject(0).getJSONArray("fql_result_set").length());
							}
						} catch (JSONException e) { e.printStackTrace(); }
						// Runs even when reading the JSON failed, showing whatever jsonString1
						// holds; the second page's request is still in flight, so its rows are
						// appended later.
						setPagerLayout();
					}
				}
			}
		});
		Request.executeBatchAsync(request);
	}

	void getNewsFeedNext(int n) {
		// Example: a first page of 50 rows gives limit 50,50, which is rows 50 to 99 of the
		// stream. A count of 51 or more sends nothing.
		if(n<51) {
			String fqlQuery = "{'qq1':'SELECT  post_id,parent_post_id, type, created_time, updated_time,actor_id, message,  description,likes, attachment, comment_info,  likes.count, likes.user_likes, likes.can_like  FROM stream WHERE filter_key  = \"nf\" and type in   (\"12\",\"46\",\"56\",\"60\",\"80\",\"128\",\"237\",\"245\",\"247\",\"295\",\"308\",\"347\") limit "+n+",50', 'qq2':'SELECT  id, name FROM profile  WHERE id IN (SELECT actor_id FROM #qq1)'}";
			Bundle params = new Bundle();
			params.putString("q",fqlQuery);
			Session session = Session.getActiveSession();
			Request request = new Request(
					session,
					"/fql",
					params,
					HttpMethod.GET,
					new Request.Callback(){
				public void onCompleted(Response response) {
					if(response!=null) {
						// Checks AppNavigator here, while getNewsFeed checked screenType before
						// calling this method.
						if(mData.AppNavigator==StaticData.FACEBOOK) {
							if(response.getGraphObject() != null) {
								try {
						    		JSONObject jsonobj = response.getGraphObject().getInnerJSONObject();
						    		JSONArray mJsonArray= jsonobj.getJSONArray("data");
						    		
						    		if(mJsonArray.length()>0) {
										editor.putString("jsonString2", response.getGraphObject().getInnerJSONObject().toString());
										editor.commit();
									}
								} catch (JSONException e) { e.printStackTrace(); }
								// Parses the cached second page even when this response was empty
								// or failed.
								setPagerLayout2();
							}
						}
					}
				}
			});
			Request.executeBatchAsync(request);
		}
	}
	        
    
    /**
     * publishStory runs once the grant arrives, from the session's callback.
     */
    public void setWritePermission() {
		List<String> PERMISSIONS = Arrays.asList("publish_stream");
		Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
				(KNPMainActivity)mContext, PERMISSIONS);
		request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		// Registered before the request so that the grant is seen; it removes itself the first
		// time publish_stream appears, so publishStory runs once per registration.
		mData.facebookSession.addCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.getPermissions().contains("publish_stream")) {
					session.removeCallback(this);
					// 해당 Story를 발행
					publishStory();
				}
			}
		});
		mData.facebookSession.requestNewPublishPermissions(request);
	}
    
    /**
     * Posts the comment to postID/comments with the active session. A null response or a failure
     * reading the returned id is handled as missing rights, and publish_stream is requested if it
     * is not yet granted.
     */
    public void sendFcomment (final String postID, final String comment) {
    	pDialog = CustomProgressDialog.show(mContext, "Send comment", "Loading...", true, true);
    	// Not cancelable, so it stays up until the callback's dismiss.
    	pDialog.setCancelable(false);
    	
		final Bundle _postParameter = new Bundle();
		_postParameter.putString("message", comment);
		
		((KNPMainActivity)mContext).runOnUiThread(new Runnable(){
            public void run(){
            	
            	final Request.Callback callback = new Request.Callback() {
        	        public void onCompleted(Response response) {
        	        	if (response == null) {
        	        		Boolean isPermission = false;
        	        		List<String> permissions = Session.getActiveSession().getPermissions();
        	        		for(int i = 0 ; permissions.size() > i ; i++) {
        	        			if(permissions.get(i).contains("publish_stream"))
        	        				isPermission = true;
        	        		}
        	        		if(!isPermission) {
        	        			setWritePermission();
        	        		}
        	        		isFirstPermission = false;
        	        	}
        	        	else {
        	        		try {
        	        			// If the graph object or its id is missing, this throws and falls
        	        			// into the catch below, which handles it as a permission problem.
        	        			String entry = response.getGraphObject().getInnerJSONObject().get("id").toString();
            	        		if (entry != null) {
            	    				Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.reply_success), Toast.LENGTH_SHORT);
            	    	            toast.show();
            	    				((KNPMainActivity)mContext).addDataComplete(1, postID, comment);
            	        		}else {
            	    				Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.reply_fail), Toast.LENGTH_SHORT);
            	    	            toast.show();
            	        		}
        	        		}catch (Exception e) {
        	        			e.printStackTrace();
        	        			Boolean isPermission = false;
        	        			List<String> permissions = Session.getActiveSession().getPermissions();
        	        			for(int i = 0 ; permissions.size() > i ; i++) {
        	        				if(permissions.get(i).contains("publish_stream"))
        	        					isPermission = true;
        	        			}
        	        			if(!isPermission) {
        	        				setWritePermission();
        	        			}
        	        			isFirstPermission = false;
        	        		}
        	        	}
                        // Reached in every branch, so the dialog closes after each reply.
                        pDialog.dismiss();
        	        }
            	};
            	
        	    Request request = new Request(Session.getActiveSession(), postID+"/comments", _postParameter, HttpMethod.POST, callback);
        	    RequestAsyncTask task = new RequestAsyncTask(request);
			    task.execute();
			}
		});
    }
    
    /**
     * 사용자가 앱을 사용하는 도중에 Story를 발행해주는 메서드
     */ 
    private void publishStory() {
        Session session = Session.getActiveSession();
        // Without an active session nothing is posted.
        if (session != null){
            Bundle postParams = new Bundle();
            postParams.putString("name", mContext.getString(R.string.ad_title));
            postParams.putString("description", mContext.getString(R.string.use_link));
            postParams.putString("link", "http://goo.gl/LVQjd");
            postParams.putString("picture", "http://app-site.example/event/b1.jpg");
            Request.Callback callback = new Request.Callback() {
                public void onCompleted(Response response) {
                	try {
                		response.getGraphObject().getInnerJSONObject().getString("id");
					} catch (Exception e) { }
                    response.getError();
                }
            };
            Request request = new Request(session, "me/feed", postParams, 
                                  HttpMethod.POST, callback);
            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
        }
    }
    
    /**
     * Runs communi.getNewfeed on a new thread, and only the text "true" counts as success;
     * likeHandler reports the outcome. A null result dismisses the dialog directly from the worker
     * thread, with no toast.
     */
    public void sendLike(final String Url) {
    	pDialog = CustomProgressDialog.show(mContext, "Like", "Loading...", true, true);
    	pDialog.setCancelable(false);
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				String result =  communi.getNewfeed(Url);
				if (result != null)
				{
					if(result.equals("true"))
						likeHandler.sendEmptyMessage(0);
					else
						likeHandler.sendEmptyMessage(1);
				}else
				{
                    pDialog.dismiss();					
				}
			}
		};
		
		t.start();
    }
}
