/*
 * Loads the selected RSS or Atom feed on a background thread, turns each entry into a
 * NewsFeedInput appended to StaticData.rssList, and then notifies the activity through a Handler.
 * The feed is chosen by the "rssId" integer in the private "social" preferences, matched against
 * StaticData.rssInputList. checkRss separately tests whether a URL serves at least one complete
 * item element, using a pull parser on the caller's thread. The Context passed in must be a
 * KNPMainActivity, because the handler casts it to that type.
 */
package knp.link.cover;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.SyndFeedInput;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.XmlReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import knp.link.cover.adapter.NewsFeedInput;
import knp.link.cover.adapter.RSSInput;
import knp.link.cover.manager.StaticData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReadRss {
	
	private Context mContext;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
		
	/**
	 * Both the preferences and the editor come from the "social" file, the same store whose rssId
	 * getRss reads and rewrites.
	 */
	public ReadRss(Context con){
		
		mContext = con;
		
		pref = mContext.getSharedPreferences("social",Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	private ArrayList<HashMap<String, String>> list_board = new ArrayList<HashMap<String,String>>();
	private ArrayList<String> contents;
	/**
	 * A new map is made at each item start tag in checkRss, and the subject, date, writer and link
	 * text of that item is put into it.
	 */
	private HashMap<String, String> map;
	
	private StaticData mData = StaticData.GetInstance();
	
	/**
	 * The handler belongs to the thread that constructs ReadRss, so finishLoading runs there
	 * rather than on the worker thread; getRss always sends StaticData.RSS as msg.what.
	 */
	private Handler recvEndHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((KNPMainActivity)mContext).finishLoading(msg.what);
		}
	};
	
	/**
	 * Reads the whole stream as UTF-8 and ends every line with "\n", so "a\r\nb" becomes "a\nb\n".
	 * The finally block closes the stream even when reading throws, and a null stream gives "".
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		if (is == null)
			return "";

		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			while ((line = reader.readLine()) != null) {

				sb.append(line).append("\n");
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}
	
	/**
	 * mData.rssList is not cleared here, so each call appends the fetched entries to whatever the
	 * list already holds.
	 */
	public void getRss() {
		contents = new ArrayList<String>();
		list_board.clear();
		
		Thread t = new Thread() {
			@Override
			public void run() {			
				try 
				{ 
					String rssName = "";
					String str = "";
					
					contents.clear();
										
					// The default is -1 when no feed has been chosen yet. The loop does not stop
					// at a match, so if ids repeat, the last matching input wins.
					int rssid = pref.getInt("rssId", -1);
					for(RSSInput tempInput : mData.rssInputList){
						if(rssid == tempInput.getId()){
							str = tempInput.getAddress();
							rssName = tempInput.getRssName();
						}
					}
					
					// fall back to the first feed and remember it
					if(str.equals("") && mData.rssInputList.size() > 0){
						RSSInput tempInput = mData.rssInputList.get(0);
						str = tempInput.getAddress();
						rssName = tempInput.getRssName();
						editor.putInt("rssId", tempInput.getId());
						editor.commit();
						
					}
					
					// Nothing is fetched when the feed list is empty or the chosen address is
					// empty, but the completion message below is still sent.
					if(str != null && !str.equals("")){
						String s = "";
						// These keep their initial values for every entry and are passed unchanged
						// to each NewsFeedInput.
						int fakelike = 0;
						String userName;
						String story;
						String userImgUrl = "";
						String link = "";
						
						URL url = new URL(str);
						SyndFeedInput input = new SyndFeedInput();
						SyndFeed feed;
						
						// XmlReader opens the URL and works out the character encoding, and the
						// finally block closes it even when build throws.
						XmlReader reader = new XmlReader(url);
						try {
							feed = input.build(reader);
						} finally {
							reader.close();
						}
						
						List<SyndEntry> feedItems = feed.getEntries();
						
						// The feed's own link is compared below to decide whether image URLs get
						// an "http:" prefix.
						String owner = feed.getLink();
						
						// Any exception thrown for one entry, such as a null title,
						// ends the whole loop in the outer catch. Entries already added stay in
						// rssList.
						for (SyndEntry rssItem : feedItems) {
							userName = rssItem.getTitle();
							// An entry without a link gets an empty one, not the previous entry's.
							try{
								link = rssItem.getLink().toString();
							}
							catch(Exception e){
								link = "";
							}
							
							// An entry without a description (Atom feeds often carry content
							// instead) gets an empty story and does not end the loop.
							story = rssItem.getDescription() == null ? "" : rssItem.getDescription().getValue();
							
							
							Date date;
							try{
								date= rssItem.getPublishedDate();
							}
							catch(Exception e){
								date = new Date();
							}
							
							// Together with the catch above, this gives every entry a non-null
							// date, falling back to the current time.
							if(date == null){
								date = new Date();
							}
							
							String firstImgUrl = "";
							
							// Group 1 captures the src value of the first img tag, quoted or not,
							// and is case-insensitive from "img" on, so <IMG SRC='/a/b.png' alt=x>
							// yields "/a/b.png".
							Pattern nonValidPattern = Pattern.compile("<(?i)img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>");
							Matcher matcher = nonValidPattern.matcher(story);
												
							if(matcher.find())
								firstImgUrl = matcher.group(1);	
														
							// Any URL containing ".gif" anywhere is discarded, so such entries
							// carry no image.
							if(firstImgUrl.contains(".gif")){
								firstImgUrl = "";
							}
							
							if(owner.contains("http://news.google.co.kr/news")){							
								firstImgUrl = "http:" + firstImgUrl;
							}
							
							// drop everything before the closing style tag
							int temp = story.indexOf("</style>");
							// The check is temp > 0, so a story that starts with "</style>" is
							// kept whole. The kept text begins with the "</style>" tag itself,
							// which the tag stripping below removes.
							if(temp > 0){
								story = story.substring(temp);
							}
							
							// strip every tag except the allowed ones
							String tagRegex = "<(\\/?)(?!\\/####)([^<|>]+)?>";
							String tagNames = "br,p,P,a,strong,h1";
							
							String[] temps = tagNames.split(",");
							StringBuffer tagnameBuffer = new StringBuffer();
							
							for (int i=0; i<temps.length; i++) {
								tagnameBuffer.append("|" + temps[i].trim() + "(?!\\w)");
							}
							
							tagRegex = tagRegex.replace("####", tagnameBuffer.toString());
						
							story = story.replaceAll(tagRegex, "");
							firstImgUrl = firstImgUrl.replace("&quot;", "http:");
							
							// When no line-break tags survive, each ". " becomes a paragraph
							// break, so "A. B" becomes "A.<BR><BR>B".
							if(!story.contains("<br") && !story.contains("<P>")){
								story = story.replace(". ", ".<BR><BR>");
							}
							
							// Slashes are dropped from the title to form the id, so "a/b" gives
							// "ab".
							String contentsId = userName.replace("/", "");
							
							NewsFeedInput tempInput = new NewsFeedInput(StaticData.RSS, contentsId, userName, s, story, date, fakelike, 0,
									firstImgUrl, userImgUrl, false, false, rssName, link, false);
							
							mData.rssList.add(tempInput);
						}
					}
					
					
				} 
				catch (Exception e) 
				{ 
					e.printStackTrace(); 
				}
				// Sent after success and failure alike, so the activity always receives
				// finishLoading(RSS).
				recvEndHandler.sendEmptyMessage(StaticData.RSS);
			} 
		};
		
		t.start();
	} 
	
	  /**
	   * Does network I/O on the calling thread. Returns true as soon as the first </item> is
	   * reached, and false if the document ends without one or if any exception occurs, such as a
	   * bad URL, a network failure or a parse error.
	   */
	  public boolean checkRss(String str) {
			
			list_board.clear();

			InputStream in = null;
			try {
				URL feedUrl = new URL(str);

				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();

				XmlPullParser parser = parserCreator.newPullParser();

				parser.setInput(in = feedUrl.openStream(), null);
					
				int parserEvent = parser.getEventType();
				
				// Each flag marks that the parser is between that tag's start and end, which tells
				// a TEXT event which field its text belongs to.
				boolean isItemTag = false, isSubjectTag = false, isWriterTag = false, isDateTag = false, isDescriptionTag = false,isLinkTag = false;
				
				do {
					switch (parserEvent) 
					{
						case XmlPullParser.START_DOCUMENT: 						
							break; 
							
						case XmlPullParser.START_TAG: 
							String tag = parser.getName(); 
				
							if (tag.compareTo("item") == 0) { 
								isItemTag = true; 
								map = new HashMap<String, String>();
							} 
							
							if (tag.compareTo("title") == 0) { 
								isSubjectTag = true; 
							} 
							
							if(tag.compareTo("dc:creator") == 0 || tag.compareTo("author") == 0)
							{
								isWriterTag = true;
							}
							if(tag.compareTo("pubDate") == 0)
							{
								isDateTag = true;
							}
							if(tag.compareTo("description") == 0)
							{
								isDescriptionTag = true;
							}
							if(tag.compareTo("link") == 0)
							{
								isLinkTag = true;
							}
							break; 
							
						case XmlPullParser.TEXT: 
							
							parser.getName(); 
							
							// Text is stored only inside an item, so channel-level title and link
							// are ignored. A later text event for the same key overwrites the
							// earlier one.
							if(isItemTag && isSubjectTag){
								map.put("subject", parser.getText());
							}
							
							if(isItemTag && isDateTag){
								map.put("date", parser.getText());
							}
							
							if(isItemTag && isWriterTag){							
								map.put("writer", parser.getText());
							}
							
							if(isItemTag && isLinkTag){							
								map.put("link", parser.getText());
							}
							
							break; 

						case XmlPullParser.END_TAG: 
							tag = parser.getName(); 
				
							// a complete item means the feed is valid
							if (tag.compareTo("item") == 0) { 
								isItemTag = false;
								return true;
							} 
							
							if (tag.compareTo("title") == 0) { 
								isSubjectTag = false; 
							} 
							
							if(tag.compareTo("dc:creator") == 0 || tag.compareTo("author") == 0)
							{
								isWriterTag = false;
							}
							if(tag.compareTo("pubDate") == 0)
							{
								isDateTag = false;
							
							}
							if(tag.compareTo("description") == 0)
							{
								isDescriptionTag = false;
							}
							if(tag.compareTo("link") == 0)
							{
								isLinkTag = false;
							}
							
							break; 
							
						default: 
							break; 
					} 
					
					// Advances to the next event. The loop ends at END_DOCUMENT unless an item
					// closes first.
					parserEvent = parser.next(); 
				} while (parserEvent != XmlPullParser.END_DOCUMENT); 

			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The stream is assigned inside setInput, so it is closed here even when parsing
				// fails; a failure on close is ignored.
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
			
			return false;
		}
}
