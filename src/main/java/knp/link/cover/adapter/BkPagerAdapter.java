/*
 * Fills a ViewPager with one full-screen page for each entry of the shared
 * StaticData.NewsFeedsList, building a layout for each content type and a "not found" page for the
 * empty-source types. Most builders record their page in mData.mainLayoutMap, keyed by its
 * position as a string. Background threads fetch profile and content images into the shared
 * userImgMap and imgDrawableMap caches and then post that position to a Handler, which looks the
 * page up in the map again and applies the image only if the page is still there. destroyItem
 * undoes this: it drops the page from the map and recycles its cached content bitmap. Facebook
 * pages can also open a comment dialog, which loads comments through an FQL request into
 * mData.replyData and then fetches the commenters' avatars. Every size is scaled from a 720 by
 * 1280 design grid to the display.
 */
package knp.link.cover.adapter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Browser;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import knp.link.cover.KNPMainActivity;
import knp.link.cover.R;
import knp.link.cover.ReadFacebook;
import knp.link.cover.ReadTwitter;
import knp.link.cover.TimeLineActivity;
import knp.link.cover.WriteActivity;
import knp.link.cover.manager.CustomProgressDialog;
import knp.link.cover.manager.ImgManager;
import knp.link.cover.manager.StaticData;

import org.json.JSONArray;
import org.json.JSONObject;

public class BkPagerAdapter extends PagerAdapter {
	/**
	 * Base of the Graph API address for the like request; the post id, a "/likes" path,
	 * method=POST and the session access token are appended to it.
	 */
	private static final String F_URL = "https://graph.facebook.com/";

	/**
	 * Used for inflating, toasts and starting activities. Several handlers cast it to
	 * KNPMainActivity, so it must be that activity or those casts throw ClassCastException.
	 */
	private Context mContext;
	private KNPMainActivity mActivity;

	/**
	 * Message text size in pixels for the Twitter and Naver pages, recomputed as calWidth(45) on
	 * each instantiateItem call; RSS and Facebook messages use calWidth(35) instead.
	 */
	private int contentSize;
	/**
	 * Opaque ARGB colour used for link text and for linked story text.
	 */
	private final int linkColor = 0xffccffff;

	/**
	 * Replaced by a new reader on each like, comment send or retweet tap, so no reader state
	 * carries over between taps.
	 */
	private ReadFacebook facebookReader;
	private ReadTwitter readTwitter;
	private StaticData mData;
	/**
	 * Point at the views of the most recently opened reply dialog; each setReplyDialog call
	 * overwrites them, and the send handler reads replyMsg from here.
	 */
	private ListView replyList;
	private EditText replyMsg;
	private ImgManager imgManager;
	/**
	 * Shown by getComment and dismissed at the end of getCommentSuccess.
	 */
	private CustomProgressDialog pDialog;
	/**
	 * True while a comment request is in flight; getComment ignores further calls until the
	 * request callback sets it back to false.
	 */
	private boolean getReplyProcess = false;
	
	/**
	 * Only stores collaborators; pages are built later, when the ViewPager calls instantiateItem.
	 * The one ImgManager made here is shared by every image-loading thread this adapter starts.
	 */
	public BkPagerAdapter(Context context, KNPMainActivity mainActivity) {
		mData = StaticData.GetInstance();
		imgManager = new ImgManager();
		mContext = context;
		mActivity = mainActivity;
	}

	@Override
	public int getCount() {
		// The count is read live from the shared list, so whoever changes NewsFeedsList has to
		// call notifyDataSetChanged afterwards, because ViewPager expects the count to stay
		// consistent between updates.
		return mData.NewsFeedsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		RelativeLayout tempView = null;
		// Recomputed here so it follows the current display width stored in mData; for example
		// disWidth 1080 gives 1080*45/720 = 67 px.
		contentSize = calWidth(45);
		// A position past the end of the list gets a plain model_paper page that is left unfilled
		// and is not stored in mainLayoutMap, so no image Handler can later find it.
		if (mData.NewsFeedsList.size() > position) {
			int type = mData.NewsFeedsList.get(position).getContentsType();
			// RSS, Facebook, Twitter, Naver and the Naver list have their own layouts, and the
			// NULL_ types get a "not found" page.
			// Any other type falls back to the RSS layout.
			if (type == StaticData.RSS) {
				tempView = setRssView(position);
			} else if (type == StaticData.FACEBOOK) {
				tempView = setFacebookView(position);
			} else if (type == StaticData.TWITTER) {
				tempView = setTwitterView(position);
			} else if (type == StaticData.NAVER) {
				tempView = setHotView(position);
			} else if (type == StaticData.NAVERLIST) {
				tempView = setHotListView(position);
			} else if (type == StaticData.NULL_FACEBOOK) {
				tempView = setNullView(StaticData.NULL_FACEBOOK);
			} else if (type == StaticData.NULL_TWITTER) {
				tempView = setNullView(StaticData.NULL_TWITTER);
			} else if (type == StaticData.NULL_RSS) {
				tempView = setNullView(StaticData.NULL_RSS);
			} else {
				tempView = setRssView(position);
			}
			((ViewPager) pager).addView(tempView, 0);
		} else {
			tempView = (RelativeLayout) View.inflate(mContext,
					R.layout.model_paper, null);
			((ViewPager) pager).addView(tempView, 0);
		}
		return tempView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the ViewPager destroy and rebuild all pages on each
		// notifyDataSetChanged, so the pages always show the list's current contents at the cost
		// of rebuilding views.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		// Frees this position's cached content bitmap. Removing the map entry next means any image
		// Handler message still pending for this position finds no page and does nothing.
		releaseImgViewImg(position, (View) view);
		mData.mainLayoutMap.remove(Integer.toString(position));
		((ViewPager) pager).removeView((View) view);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it is given, so pages are
		// always rebuilt from NewsFeedsList.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public void startUpdate(View container) {

	}

	/**
	 * The content type (NULL_FACEBOOK, NULL_TWITTER or NULL_RSS) selects which "not found" string
	 * is shown. All three hide the profile row and the message area. Only NULL_RSS keeps
	 * bottom_button4, which opens the RSS side list.
	 */
	private RelativeLayout setNullView(int contentsType) {
		// All three branches start from the normal paper layout and hide parts of it rather than
		// using a layout of their own.
		RelativeLayout tempView = (RelativeLayout) View.inflate(mContext,
				R.layout.model_paper, null);
		TextView storyTextView;
		Button bt;
		LinearLayout.LayoutParams lp = null;
		// A value other than the three NULL_ types hides nothing and sets no text, leaving the
		// inflated layout as it is.
		switch (contentsType) {
		case StaticData.NULL_FACEBOOK:
			((LinearLayout) tempView.findViewById(R.id.paper_message_listner))
					.setVisibility(View.GONE);
			((TextView) tempView.findViewById(R.id.paper_story_icon))
					.setVisibility(View.GONE);

			((Button) tempView.findViewById(R.id.bottom_button4))
					.setVisibility(View.GONE);
			((Button) tempView.findViewById(R.id.bottom_button0))
					.setVisibility(View.GONE);
			((Button) tempView.findViewById(R.id.bottom_button1))
					.setVisibility(View.GONE);
			((Button) tempView.findViewById(R.id.bottom_button3))
					.setVisibility(View.GONE);

			((LinearLayout) tempView.findViewById(R.id.paper_profile_layout))
					.setVisibility(View.GONE);

			 // Zero height with weight 1 lets the story text take the rest of the vertical space,
			 // so the centred notice sits in the middle of the page.
			 lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			storyTextView = (TextView) tempView
					.findViewById(R.id.paper_story_textView);
			storyTextView.setLayoutParams(lp);
			storyTextView.setText(storyTextView.getResources().getString(
					R.string.facebook_data_notfound));
			storyTextView.setTypeface(mData.font);
			// For example 75 px on a display 1080 px wide.
			storyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(50));
			storyTextView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			break;
		case StaticData.NULL_TWITTER:
			((LinearLayout) tempView.findViewById(R.id.paper_message_listner))
					.setVisibility(View.GONE);
			((TextView) tempView.findViewById(R.id.paper_story_icon))
					.setVisibility(View.GONE);

			((Button) tempView.findViewById(R.id.bottom_button4))
					.setVisibility(View.GONE);
			((Button) tempView.findViewById(R.id.bottom_button0))
					.setVisibility(View.GONE);
			((Button) tempView.findViewById(R.id.bottom_button1))
					.setVisibility(View.GONE);
			((Button) tempView.findViewById(R.id.bottom_button3))
					.setVisibility(View.GONE);

			((LinearLayout) tempView.findViewById(R.id.paper_profile_layout))
					.setVisibility(View.GONE);

			 lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			storyTextView = (TextView) tempView
					.findViewById(R.id.paper_story_textView);
			storyTextView.setLayoutParams(lp);
			storyTextView.setText(storyTextView.getResources().getString(
					R.string.tweet_data_notfound));
			storyTextView.setTypeface(mData.font);
			storyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(50));
			storyTextView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			break;
		case StaticData.NULL_RSS:
			((LinearLayout) tempView.findViewById(R.id.paper_message_listner))
					.setVisibility(View.GONE);
			((TextView) tempView.findViewById(R.id.paper_story_icon))
					.setVisibility(View.GONE);

			// bottom_button4 stays visible on this page so the user can pick another RSS source
			// from the side list.
			bt = (Button) tempView.findViewById(R.id.bottom_button4);
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((KNPMainActivity) mContext).setRssSideList();
				}
			});

			((Button) tempView.findViewById(R.id.bottom_button0))
					.setVisibility(View.GONE);
			((Button) tempView.findViewById(R.id.bottom_button1))
					.setVisibility(View.GONE);
			((Button) tempView.findViewById(R.id.bottom_button3))
					.setVisibility(View.GONE);

			((LinearLayout) tempView.findViewById(R.id.paper_profile_layout))
					.setVisibility(View.GONE);

			 lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			storyTextView = (TextView) tempView
					.findViewById(R.id.paper_story_textView);
			storyTextView.setLayoutParams(lp);
			storyTextView.setText(storyTextView.getResources().getString(
					R.string.rss_data_notfound));
			storyTextView.setTypeface(mData.font);
			storyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(50));
			storyTextView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			break;
		}
		mData.mainLayoutMap.put(Integer.toString(0), tempView);
		return tempView;
	}

	/**
	 * Builds a Twitter page. The profile image opens the author, bottom_button2 opens the timeline
	 * and bottom_button3 retweets. bottom_button4 hands off to the Twitter compose screen, or to
	 * WriteActivity when no Twitter app is installed.
	 */
	private RelativeLayout setTwitterView(final int position) {
		// Read once for the fields set while building; the click handlers look the list up again
		// by position when tapped.
		NewsFeedInput tempInput = mData.NewsFeedsList.get(position);

		RelativeLayout mainView = (RelativeLayout) View.inflate(mContext,
				R.layout.model_paper, null);
		TextView iconTextView = (TextView) mainView
				.findViewById(R.id.paper_content_icon);
		iconTextView.setBackgroundResource(R.drawable.img_twitter);

		ImageView profileImageView = (ImageView) mainView
				.findViewById(R.id.paper_imageView);
		// Tapping the avatar looks up the entry at this position at tap time and opens that user's
		// id through the activity.
		profileImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.openTwitter(mData.NewsFeedsList.get(position)
						.getUserId());
			}
		});
		TextView nameTextView = (TextView) mainView
				.findViewById(R.id.paper_textView0);
		nameTextView.setTypeface(mData.font);
		nameTextView.setTextColor(0xff60b7af);
		nameTextView.setText(tempInput.getName());
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(40));
		// ORs synthetic bold into the existing paint flags instead of replacing them.
		nameTextView.setPaintFlags(nameTextView.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);

		TextView dateTextView = (TextView) mainView
				.findViewById(R.id.paper_date_textView);
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		// Two-digit month and day plus 24-hour time, in the device's default locale and time zone.
		SimpleDateFormat fmt2 = new SimpleDateFormat("MM-dd HH:mm");
		dateTextView.setTypeface(mData.font);
		// This size is set again near the end of the method, so the size that is finally applied
		// is calWidth(25).
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(28));

		dateTextView.setText(fmt2.format(tempInput.getCreatedTime()));
		TextView likeTextView = (TextView) mainView
				.findViewById(R.id.paper_like_textView);
		// Tweets show no like or comment counts.
		likeTextView.setVisibility(View.GONE);

		LinearLayout storyLayout = (LinearLayout) mainView
				.findViewById(R.id.paper_story_layout);

		// The story row is hidden, so only the message body carries the tweet text.
		storyLayout.setVisibility(View.GONE);

		TextView messageTextView = (TextView) mainView
				.findViewById(R.id.paper_message_textView);
		messageTextView.setText(tempInput.getMessage());
		messageTextView.setTypeface(mData.font);
		messageTextView.setLinkTextColor(linkColor);
		messageTextView.setLinksClickable(true);
		messageTextView.setAutoLinkMask(Linkify.ALL);
		// LinkMovementMethod makes the link spans in the message respond to taps instead of only
		// being drawn.
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		messageTextView
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);

		LinearLayout listnerView = (LinearLayout) mainView
				.findViewById(R.id.paper_message_listner);

		// A long press anywhere on the message area calls viewSmallImg and consumes the gesture.
		listnerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return true;
			}
		});

		// On release or cancel, viewAniImg runs only when the activity's isClick reports a click.
		// Returning false passes the event on to the view's own handling, which is where the long
		// press above is detected.
		listnerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}
				}
				return false;
			}
		});

		// The same long-press and release handling is attached to the text view itself as well as
		// to its container.
		messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return true;
			}
		});

		messageTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}
				}
				return false;
			}
		});

		// Loads the author's avatar on a background thread; userImgHandler applies the result
		// later by finding the page again through mainLayoutMap.
		loadUserImgViewImg(position, profileImageView, tempInput.getUserId(),
				tempInput.getUserImgUrl(), StaticData.TWITTER);

		ImageView imageView = (ImageView) mainView.findViewById(R.id.backView);
		imageView.setScaleType(ScaleType.FIT_XY);
		// Unlike the text handlers, this long-press handler returns false, so the gesture is not
		// consumed.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return false;
			}
		});

		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}
				}
				return false;
			}
		});

		// The content image is cached in imgDrawableMap under the entry's contents id.
		loadImgViewImg(position, imageView, tempInput.getContentsId(),
				tempInput.getImgUrl());

		// The like and comment buttons are used only on Facebook pages and are hidden here.
		Button bt = (Button) mainView.findViewById(R.id.bottom_button0);
		bt.setVisibility(View.GONE);

		bt = (Button) mainView.findViewById(R.id.bottom_button1);
		bt.setVisibility(View.GONE);

		// bottom_button2 opens TimeLineActivity on every page type that shows it, after setting
		// the activity's isTimeline flag.
		bt = (Button) mainView.findViewById(R.id.bottom_button2);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.isTimeline = true;
				Intent intent = new Intent(mContext, TimeLineActivity.class);
				mContext.startActivity(intent);
			}
		});

		bt = (Button) mainView.findViewById(R.id.bottom_button3);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tweet id comes from the entry at mData.position, the shared current index,
				// and is parsed as a long, so a contents id that is not numeric throws
				// NumberFormatException.
				readTwitter = new ReadTwitter(mContext);
				long tweetId = Long.parseLong(mData.NewsFeedsList.get(
						mData.position).getContentsId());
				readTwitter.sendRetweet(tweetId);
				((KNPMainActivity) mContext).GaTracker(
						"ui_twitter_retweet_button", "retweet_button",
						"twitter", 0);
			}
		});

		bt = (Button) mainView.findViewById(R.id.bottom_button4);
		bt.setBackgroundResource(R.drawable.btn_write_default);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A plain-text ACTION_SEND intent is used to list share targets; if the Twitter
				// composer is found, this same intent and its placeholder text are sent to it.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Content to share");

				// Look for the Twitter compose activity among the share targets
				PackageManager pm = v.getContext().getPackageManager();
				boolean isInstalled = false;

				// With flags 0 the query returns every activity that accepts the intent.
				List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
				for (final ResolveInfo app : activityList) {
				    // Only an exact match on this activity class name counts, and the first match
				    // ends the loop.
				    if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
				        final ActivityInfo activity = app.activityInfo;
				        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				        // Setting an explicit component sends the intent straight to that activity
				        // without showing a chooser.
				        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				        shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				        shareIntent.setComponent(name);
				        v.getContext().startActivity(shareIntent);
				        isInstalled = true;
				        break;
				    }else{
				    	isInstalled = false;
				    }
				}
				
				
				// Reached when no share target matched, including when the query returned no
				// activities. The tweet is then written in the app's own screen.
				if (!isInstalled) {
					Toast toast = Toast.makeText(mContext, mContext.getResources()
							.getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT);
					toast.show();
					mContext.startActivity(new Intent(mContext, WriteActivity.class));
				}
			}
		});

		// Final sizing of the header row: a 45-unit icon, a thin divider with 10-unit margins on
		// both sides, and a 95-unit square avatar with a 20-unit right margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				calWidth(45), calWidth(45));
		iconTextView.setLayoutParams(lp);
		
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(25));
		likeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(25));

		// The width of 2 is raw pixels and is not scaled, while the height and margins scale with
		// the display.
		lp = new LinearLayout.LayoutParams(2, calWidth(45));
		lp.rightMargin = calWidth(10);
		lp.leftMargin = calWidth(10);
		TextView line = (TextView) mainView.findViewById(R.id.paper_profile_line);
		line.setLayoutParams(lp);

		lp = new LinearLayout.LayoutParams(calWidth(95), calWidth(95));
		lp.rightMargin = calWidth(20);
		profileImageView.setLayoutParams(lp);

		// Registering the page under its position is what lets the image Handlers find it when the
		// background loads finish.
		mData.mainLayoutMap.put(Integer.toString(position), mainView);
		return mainView;
	}

	/**
	 * Builds the Naver ranking page: a list bound to mData.naverList instead of to a single feed
	 * entry, plus two right-aligned text lines taken from the naverList entry that shares this
	 * page's position.
	 */
	private RelativeLayout setHotListView(int position) {
		RelativeLayout mainView = (RelativeLayout) View.inflate(mContext,
				R.layout.model_naver, null);
		ListView listview = (ListView) mainView.findViewById(R.id.naver_listView);

		LayoutInflater inflacter = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout foreground_layout = (LinearLayout) mainView.findViewById(R.id.foreground_layout);
		
		// The adapter is handed mData.naverList itself, so the rows follow whatever that shared
		// list holds.
		NaverListAdapter adapter = new NaverListAdapter(mContext,
				R.layout.model_naver_list, mData.naverList, inflacter);

		listview.setDivider(null);

		LinearLayout.LayoutParams lp = null;

		// The title is 362 by 60 design units; on a 1080 by 1920 display that is 543 by 90 px.
		lp = new LinearLayout.LayoutParams(calWidth(362), calHeight(60));
		listview.setAdapter(adapter);

		TextView nameTextView = (TextView) mainView
				.findViewById(R.id.paper_textView0);
		nameTextView.setBackgroundResource(R.drawable.img_title);
		nameTextView.setLayoutParams(lp);

		
		// 666 units wide plus 27 on each side adds up to exactly the 720-unit design width.
		lp = new LinearLayout.LayoutParams(calWidth(666), LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = calWidth(27);
		lp.rightMargin = calWidth(27);
		lp.topMargin = calWidth(40);
		foreground_layout.setLayoutParams(lp);
		
		LinearLayout title_layout = (LinearLayout) mainView
				.findViewById(R.id.title_layout);
		// The title row and the divider below it are both 641 units wide and centred.
		lp = new LinearLayout.LayoutParams(calWidth(641), calHeight(84));
		lp.gravity = Gravity.CENTER;
		title_layout.setLayoutParams(lp);

		TextView line_layout = (TextView) mainView.findViewById(R.id.line_layout);
		lp = new LinearLayout.LayoutParams(calWidth(641), calHeight(2));
		lp.gravity = Gravity.CENTER;
		// Vertical spacing around the divider uses the height scale on a 1280 base, while widths
		// use the 720 base.
		lp.topMargin = calHeight(24);
		lp.bottomMargin = calHeight(56);
		line_layout.setLayoutParams(lp);
		line_layout.setBackgroundResource(R.drawable.img_line);

		LinearLayout time_layout = (LinearLayout) mainView
				.findViewById(R.id.time_layout);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		time_layout.setLayoutParams(lp);
		
		
		TextView dateTextView = (TextView) mainView
				.findViewById(R.id.paper_textView1);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calWidth(33));
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(27));
		dateTextView.setLayoutParams(lp);
		dateTextView.setTextColor(0xffffffff);
		dateTextView.setGravity(Gravity.RIGHT);
		dateTextView.setTypeface(mData.font);
		// The value of getUserImgUrl is shown as text split over two lines. The first six
		// characters go to the first line and the rest to the second, each trimmed: "abcdefgh"
		// gives "abcdef" and "gh". With no such entry both lines are empty.
		String written = mData.naverList.size() > position ? mData.naverList.get(position).getUserImgUrl() : "";
		// Math.min keeps the substring in range when the text is shorter than six characters, for
		// example "abc" gives "abc" on the first line and an empty second line.
		int dateEnd = Math.min(6, written.length());
		dateTextView.setText(written.substring(0, dateEnd).trim());

		
		TextView dateTextView2 = (TextView) mainView
				.findViewById(R.id.paper_textView2);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calWidth(33));
		dateTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(27));
		dateTextView2.setLayoutParams(lp);
		dateTextView2.setTextColor(0xffffffff);
		dateTextView2.setGravity(Gravity.RIGHT);
		dateTextView2.setTypeface(mData.font);
		dateTextView2.setText(written.substring(dateEnd).trim());
			

		// The listener's position parameter shadows the page position, so it indexes naverList by
		// the tapped row.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				try {
					// Tells the activity that a web page is being opened before the intent starts.
					mActivity.setOpendWeb(true);
					String temp = mData.naverList.get(position).getName();
					String keyWord = "";
					try{
						// Drops the first three characters of the row's name and searches for the
						// rest, so a name "01 abc" searches for "abc".
						keyWord = "http://m.search.naver.com/search.naver?where=m&sm=mtp_lve&query="+temp.substring(3, temp.length());
					}catch(Exception e){
					}	
					// A name shorter than three characters, or a null name, makes the line above
					// throw, which leaves keyWord empty, so the row's own link is opened instead.
					if(keyWord.equals(""))
						keyWord = mData.naverList.get(position).getLink();
					((KNPMainActivity) mContext).GaTracker("ui_naver_list_search_touch", "naver_list", "naver",	0);
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(keyWord));
					// The browser uses this application id to reuse one window for every link sent
					// with the same id.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, "linkcover");
					mActivity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mData.mainLayoutMap.put(Integer.toString(position), mainView);
		return mainView;
	}

	/**
	 * Builds a single Naver entry page: there is no avatar, the story is rendered from HTML and
	 * opens the entry's link when tapped, and the timeline button is the only bottom button left
	 * visible.
	 */
	private RelativeLayout setHotView(final int position) {
		NewsFeedInput tempInput = mData.NewsFeedsList.get(position);

		RelativeLayout mainView = (RelativeLayout) View.inflate(mContext,
				R.layout.model_paper, null);

		TextView iconTextView = (TextView) mainView
				.findViewById(R.id.paper_content_icon);
		iconTextView.setBackgroundResource(R.drawable.img_naver);

		ImageView profileImageView = (ImageView) mainView
				.findViewById(R.id.paper_imageView);
		profileImageView.setVisibility(View.GONE);

		TextView nameTextView = (TextView) mainView
				.findViewById(R.id.paper_textView0);
		nameTextView.setTypeface(mData.font);
		nameTextView.setTextColor(0xff60b7af);
		nameTextView.setText(tempInput.getName());
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(40));
		nameTextView.setPaintFlags(nameTextView.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);

		TextView dateTextView = (TextView) mainView
				.findViewById(R.id.paper_date_textView);
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(28));
		SimpleDateFormat fmt2 = new SimpleDateFormat("MM-dd HH:mm");
		dateTextView.setTypeface(mData.font);
		dateTextView.setText(fmt2.format(tempInput.getCreatedTime()));

		TextView likeTextView = (TextView) mainView
				.findViewById(R.id.paper_like_textView);
		likeTextView.setTypeface(mData.font);
		likeTextView.setVisibility(View.GONE);

		TextView storyTextView = (TextView) mainView
				.findViewById(R.id.paper_story_textView);
		storyTextView.setTypeface(mData.font);
		storyTextView.setText(Html.fromHtml(tempInput.getStory()));
		storyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(40));
		storyTextView.setTextColor(linkColor);
		storyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The link is read from the list at tap time; a parse or launch failure is
					// caught and logged, and the tracking call after it is skipped.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.NewsFeedsList.get(position).getLink()));
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, "linkcover");
					mActivity.startActivity(intent);
					((KNPMainActivity) mContext).GaTracker(
							"ui_naver_link_touch_web_open", "naver_link",
							"naver", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		TextView messageTextView = (TextView) mainView
				.findViewById(R.id.paper_message_textView);
		messageTextView.setText(Html.fromHtml(tempInput.getMessage()));
		messageTextView.setLinkTextColor(linkColor);
		messageTextView.setTypeface(mData.font);
		messageTextView.setLinksClickable(true);
		messageTextView.setAutoLinkMask(Linkify.ALL);
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		messageTextView
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);

		LinearLayout listnerView = (LinearLayout) mainView
				.findViewById(R.id.paper_message_listner);
		listnerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return true;
			}
		});

		listnerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return true;
			}
		});

		messageTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		ImageView imageView = (ImageView) mainView.findViewById(R.id.backView);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return false;
			}
		});

		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		loadImgViewImg(position, imageView, tempInput.getContentsId(),
				tempInput.getImgUrl());

		Button bt = (Button) mainView.findViewById(R.id.bottom_button0);
		bt.setVisibility(View.GONE);

		bt = (Button) mainView.findViewById(R.id.bottom_button1);
		bt.setVisibility(View.GONE);

		bt = (Button) mainView.findViewById(R.id.bottom_button2);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.isTimeline = true;
				Intent intent = new Intent(mContext, TimeLineActivity.class);
				mContext.startActivity(intent);
			}
		});

		bt = (Button) mainView.findViewById(R.id.bottom_button4);
		bt.setVisibility(View.GONE);

		bt = (Button) mainView.findViewById(R.id.bottom_button3);
		bt.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(45), calWidth(45));
		iconTextView.setLayoutParams(lp);
		// These sizes replace the ones set earlier in the method; calWidth(25) is what finally
		// applies to the date.
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(25));
		likeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(25));
		// This divider gets a right margin only, unlike the Twitter page, which sets both sides.
		lp = new LinearLayout.LayoutParams(2, calWidth(45));
		lp.rightMargin = calWidth(10);
		TextView line = (TextView) mainView.findViewById(R.id.paper_profile_line);
		line.setLayoutParams(lp);
		lp = new LinearLayout.LayoutParams(calWidth(95), calWidth(95));
		lp.rightMargin = calWidth(20);
		profileImageView.setLayoutParams(lp);

		mData.mainLayoutMap.put(Integer.toString(position), mainView);
		return mainView;
	}


	/**
	 * Builds an RSS article page: the feed name opens the article link, the story text is shown in
	 * the like slot, and the message is rendered from HTML with images kept out by imgGetter.
	 */
	private RelativeLayout setRssView(final int position) {
		// Declared final so the name click handler can pass its story text to GaTracker.
		final NewsFeedInput tempInput = mData.NewsFeedsList.get(position);

		RelativeLayout mainView = (RelativeLayout) View.inflate(mContext,
				R.layout.model_paper, null);

		TextView iconTextView = (TextView) mainView
				.findViewById(R.id.paper_content_icon);
		iconTextView.setBackgroundResource(R.drawable.img_rss);

		ImageView profileImageView = (ImageView) mainView
				.findViewById(R.id.paper_imageView);
		profileImageView.setVisibility(View.GONE);

		TextView nameTextView = (TextView) mainView
				.findViewById(R.id.paper_textView0);
		nameTextView.setTypeface(mData.font);
		nameTextView.setTextColor(0xff60b7af);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		nameTextView.setText(tempInput.getName());
		nameTextView.setPaintFlags(nameTextView.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);
		nameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Sets the activity's isTimeline flag before the browser opens, as the
					// timeline button does before its activity starts.
					mActivity.isTimeline = true;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.NewsFeedsList.get(position).getLink()));
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, "linkcover");
					mActivity.startActivity(intent);
					((KNPMainActivity) mContext).GaTracker(
							"ui_rss_link_touch", "naver_list",
							tempInput.getStory(), 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		TextView dateTextView = (TextView) mainView
				.findViewById(R.id.paper_date_textView);
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(28));
		SimpleDateFormat fmt2 = new SimpleDateFormat("MM-dd HH:mm");
		dateTextView.setTypeface(mData.font);
		// If formatting the created time throws, the date is left blank and the page is still
		// built.
		try {
			dateTextView.setText(fmt2.format(tempInput.getCreatedTime()));
		} catch (Exception e) {
			dateTextView.setText("");
		}

		TextView likeTextView = (TextView) mainView
				.findViewById(R.id.paper_like_textView);
		likeTextView.setTypeface(mData.font);
		likeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(28));
		// The like slot shows the entry's story text instead of counts.
		likeTextView.setText(tempInput.getStory());

		LinearLayout storyLayout = (LinearLayout) mainView
				.findViewById(R.id.paper_story_layout);
		storyLayout.setVisibility(View.GONE);

		TextView storyIcon = (TextView) mainView
				.findViewById(R.id.paper_story_icon2);
		// The second story icon is made visible, while the story row itself stays hidden.
		storyIcon.setVisibility(View.VISIBLE);

		TextView messageTextView = (TextView) mainView
				.findViewById(R.id.paper_message_textView);
		messageTextView.setTypeface(mData.font);
		// Every img tag is given imgGetter's transparent placeholder, so no image is fetched while
		// the HTML is converted.
		messageTextView.setText(Html.fromHtml(tempInput.getMessage(), imgGetter,
				null));
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		messageTextView.setLinkTextColor(linkColor);
		messageTextView.setLinksClickable(true);
		messageTextView.setAutoLinkMask(Linkify.ALL);
		// RSS messages use a fixed calWidth(35) and do not use contentSize.
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(35));

		LinearLayout listnerView = (LinearLayout) mainView
				.findViewById(R.id.paper_message_listner);
		listnerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return true;
			}
		});

		listnerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return true;
			}
		});

		messageTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		ImageView imageView = (ImageView) mainView.findViewById(R.id.backView);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return false;
			}
		});

		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		loadImgViewImg(position, imageView, tempInput.getContentsId(), tempInput.getImgUrl());

		Button bt = (Button) mainView.findViewById(R.id.bottom_button0);
		bt.setVisibility(View.GONE);

		bt = (Button) mainView.findViewById(R.id.bottom_button1);
		bt.setVisibility(View.GONE);

		bt = (Button) mainView.findViewById(R.id.bottom_button2);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.isTimeline = true;
				Intent intent = new Intent(mContext, TimeLineActivity.class);
				mContext.startActivity(intent);
			}
		});

		// On RSS pages bottom_button4 opens the RSS source side list instead of a share target.
		bt = (Button) mainView.findViewById(R.id.bottom_button4);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((KNPMainActivity) mContext).setRssSideList();
			}
		});

		bt = (Button) mainView.findViewById(R.id.bottom_button3);
		bt.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				calWidth(45), calWidth(45));
		iconTextView.setLayoutParams(lp);
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(25));
		likeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(25));
		lp = new LinearLayout.LayoutParams(2, calWidth(45));
		lp.rightMargin = calWidth(10);
		TextView line = (TextView) mainView
				.findViewById(R.id.paper_profile_line);
		line.setLayoutParams(lp);

		mData.mainLayoutMap.put(Integer.toString(position), mainView);
		return mainView;
	}

	/**
	 * Builds a Facebook post page with like, comment, timeline and share buttons; both the counts
	 * label and the comment button open the reply dialog.
	 */
	private RelativeLayout setFacebookView(final int position) {
		NewsFeedInput tempInput = mData.NewsFeedsList.get(position);
		RelativeLayout mainView = (RelativeLayout) View.inflate(mContext,
				R.layout.model_paper, null);

		TextView iconTextView = (TextView) mainView
				.findViewById(R.id.paper_content_icon);
		iconTextView.setBackgroundResource(R.drawable.img_facebook);

		ImageView profileImageView = (ImageView) mainView
				.findViewById(R.id.paper_imageView);

		profileImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.openFacebook(mData.NewsFeedsList.get(position).getUserId());
			}
		});

		TextView nameTextView = (TextView) mainView
				.findViewById(R.id.paper_textView0);
		nameTextView.setTypeface(mData.font);
		nameTextView.setTextColor(0xff60b7af);
		nameTextView
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(40));
		nameTextView.setText(tempInput.getName());
		nameTextView.setPaintFlags(nameTextView.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);

		TextView dateTextView = (TextView) mainView
				.findViewById(R.id.paper_date_textView);
		SimpleDateFormat fmt2 = new SimpleDateFormat("MM-dd HH:mm");
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(28));
		dateTextView.setTypeface(mData.font);
		dateTextView.setText(fmt2.format(tempInput.getCreatedTime()));

		TextView likeTextView = (TextView) mainView
				.findViewById(R.id.paper_like_textView);
		likeTextView.setTypeface(mData.font);
		// Shows the like and comment counts stored on the entry when the page is built.
		likeTextView.setText("Likes " + tempInput.getLikes() + " Comments "
				+ tempInput.getComments());
		likeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(28));
		likeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The size check only guards against an empty feed; the dialog itself works on the
				// entry at mData.position.
				if (mData.NewsFeedsList.size() != 0) {
					setReplyDialog();
				} else {
					Toast toast = Toast.makeText(mContext, mData.facebookUserName+ mContext.getString(R.string.data_error), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	    
		TextView storyIcon = (TextView) mainView.findViewById(R.id.paper_story_icon);  
		TextView storyTextView = (TextView) mainView .findViewById(R.id.paper_story_textView);
		storyTextView.setTypeface(mData.font);
		storyTextView.setText(tempInput.getStory());
		
		storyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		// An empty link string marks a story without a link, which gets no icon and plain white
		// text; getLink must not return null here.
		if (!mData.NewsFeedsList.get(position).getLink().equals("")) {
			storyTextView.setTextColor(linkColor);
			
			// YouTube links, as recognised by isYoutube, switch to the movie icon; other links
			// keep the layout's default icon.
			if(isYoutube(mData.NewsFeedsList.get(position).getLink()))
				storyIcon.setBackgroundResource(R.drawable.icon_movie_link);
			

			storyTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// urlParse decides between the YouTube app and the browser, and any launch
						// failure is caught and logged here.
						urlParse(Uri.parse(mData.NewsFeedsList.get(position).getLink()).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			storyIcon.setVisibility(View.GONE);
			storyTextView.setTextColor(0xffffffff);
		}

		TextView messageTextView = (TextView) mainView
				.findViewById(R.id.paper_message_textView);
		messageTextView.setTypeface(mData.font);
		messageTextView.setText(tempInput.getMessage());
		messageTextView.setLinkTextColor(linkColor);
		messageTextView.setLinksClickable(true);
		messageTextView.setAutoLinkMask(Linkify.ALL);
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		messageTextView
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(35));

		LinearLayout listnerView = (LinearLayout) mainView
				.findViewById(R.id.paper_message_listner);
		listnerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return true;
			}
		});

		listnerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.viewSmallImg();
				return true;
			}
		});

		messageTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		loadUserImgViewImg(position, profileImageView, tempInput.getUserId(), tempInput.getUserImgUrl(), StaticData.FACEBOOK);

		ImageView imageView = (ImageView) mainView
				.findViewById(R.id.backView);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						mActivity.viewSmallImg();
						return false;
					}
				});

		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mActivity.isClick()) {
						mActivity.viewAniImg();
					}

				}
				return false;
			}
		});

		loadImgViewImg(position, imageView, tempInput.getContentsId(), tempInput.getImgUrl());

		Button bt = (Button) mainView.findViewById(R.id.bottom_button0);
		// The button image shows whether the user has already liked this post.
		if (tempInput.getUserLike()) {
			bt.setBackgroundResource(R.drawable.btn_main_like2);
		} else {
			bt.setBackgroundResource(R.drawable.btn_main_like);
		}

		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mData.NewsFeedsList.size() != 0) {
					((KNPMainActivity) mContext).GaTracker(
							"ui_facebook_like_button", "like_button",
							"facebook", 0);
					// Only a FACEBOOK entry at the current index is handled; for any other type
					// the tap does nothing beyond the tracking call.
					switch (mData.NewsFeedsList.get(mData.position)
							.getContentsType()) {
					case StaticData.FACEBOOK:
						if (!mData.NewsFeedsList.get(mData.position)
								.getUserLike()) {
							// Scans the active session's permissions for one that contains
							// "publish_stream", so an active session must exist when this runs.
							Boolean isPermission = false;
							List<String> permissions = Session
									.getActiveSession().getPermissions();
							for (int i = 0; permissions.size() > i; i++) {
								if (permissions.get(i).contains("publish_stream")) {
									isPermission = true;
								}
							}
							facebookReader = new ReadFacebook(mContext);
							if (isPermission) {
								// The address carries method=POST and the session's access token
								// as query parameters; sendLike performs the request.
								facebookReader
										.sendLike(F_URL
												+ mData.NewsFeedsList.get(
														mData.position)
														.getContentsId()
												+ "/likes?method=POST&access_token="
												+ Session.getActiveSession()
														.getAccessToken());
							} else {
								// Without publish permission, write permission is requested
								// instead and no like is sent on this tap.
								facebookReader.setWritePermission();
							}
						} else {
							// A post that is already liked only shows the like_fail0 message.
							Toast toast = Toast.makeText(mContext,
									mContext.getResources().getString(
											R.string.like_fail0),
									Toast.LENGTH_SHORT);
							toast.show();
						}
						break;
					}
				} else {
					Toast toast = Toast.makeText(mContext, mData.facebookUserName+mContext.getResources().getString(R.string.data_error),
							Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});


		bt = (Button) mainView.findViewById(R.id.bottom_button1);
		// The comment button is shown only when the post allows comments.
		if(tempInput.getCanComment())
			bt.setVisibility(View.VISIBLE);
		else
			bt.setVisibility(View.GONE);
		
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((KNPMainActivity) mContext).GaTracker(
						"ui_facebook_reply_dilog_button", "dialog_button",
						"facebook", 0);
				if (mData.NewsFeedsList.size() != 0)
					setReplyDialog();
				else {
					Toast toast = Toast
							.makeText(
									mContext,
									mData.facebookUserName
											+ mContext
													.getResources()
													.getString(
															R.string.data_error),
									Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		bt = (Button) mainView.findViewById(R.id.bottom_button2);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.isTimeline = true;
				Intent intent = new Intent(mContext, TimeLineActivity.class);
				mContext.startActivity(intent);
			}
		});

		bt = (Button) mainView.findViewById(R.id.bottom_button4);
		bt.setBackgroundResource(R.drawable.btn_write_default);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Content to share");

				// Look for a Facebook activity among the share targets
				PackageManager pm = v.getContext().getPackageManager();
				boolean isInstalled = false;

				List<ResolveInfo> activityList = pm.queryIntentActivities(	shareIntent, 0);
				for (ResolveInfo app : activityList) {
					// The first share target whose activity name contains "facebook" anywhere is
					// used.
					if ((app.activityInfo.name).contains("facebook")) {
						final ActivityInfo activity = app.activityInfo;
						final ComponentName name = new ComponentName(
								activity.applicationInfo.packageName,
								activity.name);
						shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						shareIntent.setComponent(name);
						v.getContext().startActivity(shareIntent);
						isInstalled = true;
						break;
					}else{
						isInstalled = false;
					}
				}

				// Unlike the Twitter page there is no in-app writing screen to fall back on; the
				// user only sees a message.
				if (!isInstalled) {
					Toast toast = Toast.makeText(mContext, mContext
							.getResources()
							.getString(R.string.facebook_not_installed),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		// Retweet is used only on Twitter pages.
		bt = (Button) mainView.findViewById(R.id.bottom_button3);
		bt.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				calWidth(45), calWidth(45));
		iconTextView.setLayoutParams(lp);
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(25));
		likeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(25));

		lp = new LinearLayout.LayoutParams(2, calWidth(45));
		lp.rightMargin = calWidth(10);
		TextView line = (TextView) mainView
				.findViewById(R.id.paper_profile_line);
		line.setLayoutParams(lp);

		lp = new LinearLayout.LayoutParams(calWidth(95),
				calWidth(95));
		lp.rightMargin = calWidth(20);
		profileImageView.setLayoutParams(lp);

		mData.mainLayoutMap.put(Integer.toString(position), mainView);
		return mainView;
	}

	/**
	 * Fetches a profile image off the main thread if userImgMap does not hold it yet, then hands
	 * the position to userImgHandler, which finds the page again by position.
	 */
	private void loadUserImgViewImg(final int position,
			final ImageView imageView, final String userId,
			final String userImgUrl, final int type) {

		Thread t = new Thread() {
			public void run() {
				if (!mData.userImgMap.containsKey(userId)) {
					imgManager.getAndSaveUserImgs(userId, type, userImgUrl);
				}

				// Posted even when the image was already cached, so a cached avatar is also
				// applied through the handler.
				userImgHandler.sendEmptyMessage(position);
			}
		};
		t.start();
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this adapter; that must be the UI thread for the view updates to work.
	 */
	private Handler userImgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the page position posted by the loader thread.
			int position = msg.what;
		    
			// The list may have changed since the load started; a position past its end is skipped.
			if (position < mData.NewsFeedsList.size()) {
				
				
				// Uses the user id now at that position, so if the list changed, the lookup
				// follows the new entry.
				String key = mData.NewsFeedsList.get(position).getUserId();
				if (mData.mainLayoutMap.containsKey(Integer.toString(position))) {
					ImageView imageView = (ImageView) mData.mainLayoutMap
							.get(Integer.toString(position)).findViewById(
									R.id.paper_imageView);
					BitmapDrawable drawable = null;
					if (mData.userImgMap.containsKey(key)) {
						drawable = mData.userImgMap.get(key);
					} 
					// Recycled bitmaps are skipped, since drawing one throws.
					if(drawable != null && !drawable.getBitmap().isRecycled()){
						imageView.setImageDrawable(drawable);
					}
				} 
			}
		}
	};

	/**
	 * Same pattern as the avatar loader, for the content image cached in imgDrawableMap under the
	 * contents id.
	 */
	private void loadImgViewImg(final int position,
			final ImageView imageView, final String key, final String Url) {

		Thread t = new Thread() {
			public void run() {
				if (!mData.imgDrawableMap.containsKey(key)) {
					imgManager.getContentsSingleImg(position, key, Url);
				}
				imgHandler.sendEmptyMessage(position);
			}
		};
		t.start();
	}

	private Handler imgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.what;
			if (mData.NewsFeedsList.size() > position) {
				String key = mData.NewsFeedsList.get(position).getContentsId();
				if (mData.mainLayoutMap.containsKey(Integer.toString(position))) {
					ImageView imageView = (ImageView) mData.mainLayoutMap
							.get(Integer.toString(position)).findViewById(
									R.id.backView);
					// Any running animation is stopped before the new image and a new animation
					// from setAnimation are applied.
					imageView.clearAnimation();
					BitmapDrawable drawable = null;
					if (mData.imgDrawableMap.containsKey(key)) {
						drawable = mData.imgDrawableMap.get(key);
					}else{
						// When the load left nothing in the cache, the ImgManager's null bitmap is
						// shown instead.
						drawable = imgManager.loadNullBitmap();
					}
					if(drawable != null && !drawable.getBitmap().isRecycled()){
						imageView.setImageDrawable(drawable);
						imageView.setBackgroundColor(0xff000000);
						mActivity.setAnimation(imageView, position,	drawable);
					}else{
						// With no usable bitmap the view is cleared and made transparent.
						imageView.setImageDrawable(null);
						imageView.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		}
	};

	/**
	 * Frees the content bitmap of a page the pager is destroying; a position past the end of the
	 * list is skipped.
	 */
	private void releaseImgViewImg(final int position, final View view) {
		if (position < mData.NewsFeedsList.size()) {
			
			final String id = mData.NewsFeedsList.get(position).getContentsId();
			ImageView imageView = (ImageView) ((RelativeLayout) view)
					.findViewById(R.id.backView);
			// The view drops its animation and drawable first, so it no longer draws the bitmap
			// when the background thread recycles it.
			imageView.clearAnimation();
			imageView.setAnimation(null);
			imageView.setImageDrawable(null);
			if (mData.imgDrawableMap.containsKey(id)) {

				Thread t = new Thread() {
					public void run() {
						// The entry is removed before recycling, so a later lookup sees the key as
						// missing and reloads it rather than getting a recycled bitmap; the
						// handlers also check isRecycled.
						Bitmap b = mData.imgDrawableMap.get(id).getBitmap();
						mData.imgDrawableMap.remove(id);
						b.recycle();	
					}
				};
				t.start();		
			}
		}
	}

	/**
	 * Opens the comment dialog for the entry at mData.position, wires the send button, binds
	 * mData.replyData through a ReplyAdapter kept in mData, and starts loading the comments.
	 */
	public void setReplyDialog() {
		final Dialog replyDialog = new Dialog(mContext, R.style.Theme_Dialog);
		replyDialog.setContentView(R.layout.dialog_reply);

		LinearLayout replyLayout = (LinearLayout) replyDialog
				.findViewById(R.id.reply_layout);

		LinearLayout.LayoutParams lp = null;
		// 680 by 800 design units, which is 1020 by 1200 px on a 1080 by 1920 display.
		lp = new LinearLayout.LayoutParams(calWidth(680), calHeight(800));
		replyLayout.setLayoutParams(lp);

		replyList = (ListView) replyDialog.findViewById(R.id.reply_listView);
		replyMsg = (EditText) replyDialog.findViewById(R.id.reply_editText);

		Button replySend = (Button) replyDialog.findViewById(R.id.reply_button);
		replySend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = replyMsg.getText().toString();
				// Only an empty message is rejected with a toast; text made only of spaces is
				// still sent.
				if (!msg.equals("")) {
					facebookReader = new ReadFacebook(mContext);
					// Sends to the post at mData.position at the moment of sending, then clears
					// the field straight away, without waiting for a result.
					facebookReader.sendFcomment(mData.NewsFeedsList
							.get(mData.position).getContentsId(), msg);
					replyMsg.setText("");
				} else {
					Toast toast = Toast.makeText(mContext, mContext.getResources()
							.getString(R.string.reply_empty), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		LayoutInflater inflacter = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Kept in mData so getCommentSuccess and commentHandler refresh this same adapter.
		mData.replyAdapter = new ReplyAdapter(mContext,
				R.layout.model_reply, mData.replyData, inflacter);

		replyList.setAdapter(mData.replyAdapter);
		// 10 px black dividers between comments.
		replyList.setDividerHeight(10);
		replyList.setDivider(new ColorDrawable(0xff000000));
		replyDialog.show();

		// The dialog is shown first, and its list fills in when the request returns.
		getComment(mData.NewsFeedsList.get(mData.position).getContentsId());
		((KNPMainActivity) mContext).GaTracker(
				"ui_facebook_reply_dialog_open_button", "facebook_reply",
				"facebook", 0);
	}

	/**
	 * Starts an asynchronous FQL multi-query for a post's comments behind a progress dialog that
	 * cannot be cancelled; a call made while a request is still running is dropped.
	 */
	void getComment(String post_id) {
		if(getReplyProcess==false){
			getReplyProcess = true;
			pDialog = CustomProgressDialog.show(mContext, "Comment",
					"Loading...", true, true);
			pDialog.setCancelable(false);
			// qq1 selects up to 100 comments, newest first; qq2 looks up the names of their
			// authors through a subquery on qq1's fromid column. The post id is inserted between
			// double quotes.
			String fqlQuery = "{"
					+ "'qq1':"
					+ "'SELECT id, fromid, text, time,  likes, user_likes FROM comment WHERE post_id =\""
					+ post_id
					+ "\" ORDER BY time DESC LIMIT 0,100',"
					+ "'qq2':"
					+ "'SELECT  id, name FROM profile  WHERE id IN (SELECT fromid FROM #qq1)'"
					+ "}";
	
			Bundle params = new Bundle();
			params.putString("q", fqlQuery);
			Session session = Session.getActiveSession();
			Request request = new Request(session, "/fql", params, HttpMethod.GET,
					new Request.Callback() {
						public void onCompleted(Response response) {
							// Only a null response or one whose string form is empty is filtered
							// out; anything else goes to getCommentSuccess, which shows a toast
							// when it cannot parse the data.
							if (response != null && !response.toString().equals("")) {
								getCommentSuccess(response);
								
							}
							// Set back to false in the callback after parsing, so a new request
							// can start only once this one has returned.
							getReplyProcess = false;
						}
					});
			Request.executeBatchAsync(request);
		}
	}

	/**
	 * Parses the two FQL result sets into ReplyInput rows, refreshes the reply list, starts
	 * loading the avatars and closes the progress dialog.
	 */
	private void getCommentSuccess(Response response) {
		String userId = "";
		String userName = "";
		String desc = "";
		String replyId = "";
		String date = "";
		ReplyInput input = null;

		// Old comments are cleared before parsing, so after a parse failure the list holds only
		// the rows added before the error.
		mData.replyData.clear();
		try {
			JSONArray mJsonArray = response.getGraphObject()
					.getInnerJSONObject().getJSONArray("data");
			// Result index 0 is the qq1 comment set and index 1 is the qq2 name set, in the order
			// of the query.
			JSONArray data = mJsonArray.getJSONObject(0).getJSONArray(
					"fql_result_set");
			JSONObject nameArray = mJsonArray.getJSONObject(1);
			JSONArray name = nameArray.getJSONArray("fql_result_set");
			for (int i = 0; data.length() > i; i++) {
				JSONObject dObject = data.getJSONObject(i);
				userName = "";
				userId = dObject.getString("fromid");
				desc = dObject.getString("text");
				replyId = dObject.getString("id");

				// FQL times are in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, for example 1000000000 becomes 1000000000000.
				long timestamp = dObject.getLong("time") * 1000;
				Date d = new Date(timestamp);
				// Formatted as year, month and day in the default time zone.
				SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd");
				date = fmt2.format(d);

				// Scans every name for each comment; a commenter missing from the name set keeps
				// an empty name, and with duplicate ids the last match wins.
				for (int j = 0; name.length() > j; j++) {
					JSONObject nObject = name.getJSONObject(j);
					if (userId.equals(nObject.getString("id"))) {
						userName = nObject.getString("name");
					}
				}
				input = new ReplyInput("", userId, userName, desc, replyId,	date);
				mData.replyData.add(input);

			}
		} catch (Exception e) {
			// A missing key or any JSON error stops parsing for the whole set, and the user sees
			// the data_error message.
			Toast.makeText(mContext, mData.facebookUserName + mContext.getString(R.string.data_error),
					Toast.LENGTH_SHORT).show();
		}

		((KNPMainActivity) mContext).GaTracker(
				"ui_facebook_reply_send_button", "facebook_reply", "facebook",
				0);

		// Runs even after a parse error, so the list refresh, avatar loading and dialog dismissal
		// always happen once a response has arrived.
		mData.replyAdapter.notifyDataSetChanged();
		getUserImgs();
		pDialog.dismiss();

	}

	/**
	 * Refreshes the reply list each time getUserImgs fetches an avatar, running on the looper of
	 * the thread that created this adapter.
	 */
	private Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mData.replyAdapter.notifyDataSetChanged();
		}
	};

	private void getUserImgs() {
		final ArrayList<ReplyInput> tempImgUrlList = new ArrayList<ReplyInput>();
		// Copies replyData first, so the background loop walks a fixed snapshot even if a new
		// comment load clears the shared list.
		tempImgUrlList.addAll(mData.replyData);

		Thread t = new Thread() {
			public void run() {
				for (ReplyInput tempInput : tempImgUrlList) {
					if (!mData.userImgMap.containsKey(tempInput.getUserId())) {
						imgManager
								.getAndSaveUserImgs(tempInput.getUserId());
						// Sends one refresh for each avatar fetched rather than one at the end, so
						// images appear as they arrive.
						commentHandler.sendEmptyMessage(0);
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Uses the same id extraction as urlParse but only reports whether an id was found.
	 */
	private boolean isYoutube(String url){
		boolean isYoutube = false;
		if(url.contains("youtube") && url.contains("v=")){
			int location = url.indexOf("v=");
			String id = url.substring(location+2);
			// The id ends at the last "&" only when that "&" comes after "v=": "watch?v=abc&t=5"
			// gives "abc", and "?t=5&v=abc" takes "abc" from the tail.
			if(url.contains("&")){
				int secondLocation = url.lastIndexOf("&");
				if(location < secondLocation)
					id = url.substring(location+2, secondLocation);
			}
			if(!id.equals(""))
				isYoutube = true;
		}else if(url.contains("youtu.be")){
			int location = url.lastIndexOf("/");
			String id = url.substring(location+1);
			if(!id.equals(""))
				isYoutube = true;
		}
		return isYoutube;
	}
	/**
	 * Opens YouTube links in an app through the vnd.youtube scheme when an id can be extracted;
	 * everything else, including YouTube links with no id, opens in the browser.
	 */
	private void urlParse(String url){
		
		if(url.contains("youtube") && url.contains("v=")){
			int location = url.indexOf("v=");
			String id = url.substring(location+2);
			if(url.contains("&")){
				// Uses lastIndexOf, so with several parameters after the id, such as
				// "v=abc&x=1&y=2", the id runs up to the last "&" and becomes "abc&x=1".
				int secondLocation = url.lastIndexOf("&");
				if(location < secondLocation)
					id = url.substring(location+2, secondLocation);
			}

			if(id.equals(""))
				startWeb(url);
			else
				startYouTube(id);
				
		}else if(url.contains("youtu.be")){
			int location = url.lastIndexOf("/");
			String id = url.substring(location+1);
			if(id.equals(""))
				startWeb(url);
			else
				startYouTube(id);
			
		}else{
			startWeb(url);
		}
	}
	
	/**
	 * Browser launch shared by the link handlers; if no app can open the address,
	 * ActivityNotFoundException goes back to the caller.
	 */
	private void startWeb(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, "linkcover");
		mActivity.startActivity(intent);
	}
	
	/**
	 * The vnd.youtube URI carries only the extracted id; if no app handles that scheme, the
	 * exception goes back to the caller.
	 */
	private void startYouTube(String youTubeId){
		Intent videoClient = new Intent(Intent.ACTION_VIEW);
		videoClient.setData(Uri.parse("vnd.youtube:" + youTubeId));
		mActivity.startActivity(videoClient);
	}
	

	/**
	 * Every img source, whatever it is, gets a new transparent ColorDrawable.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			return new ColorDrawable(Color.TRANSPARENT);
		}
	};

	/**
	 * Scales a height from the 1280-unit design grid to disHeight with integer division, rounding
	 * down; for example disHeight 1920 gives 1920*84/1280 = 126.
	 */
	public int calHeight(int geheight) {
		return mData.disHeight * geheight / 1280;
	}

	/**
	 * Scales from the 720-unit design width with integer division; for example disWidth 1080 gives
	 * 1080*45/720 = 67.5, truncated to 67 px.
	 */
	private int calWidth(int getwidth) {
		return mData.disWidth * getwidth / 720;
	}
}
