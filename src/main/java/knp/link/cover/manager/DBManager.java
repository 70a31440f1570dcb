/*
 * Keeps the saved RSS feeds in one SQLite table and mirrors them into the shared
 * StaticData.rssInputList. The single instance comes from GetInstance, and initDBManager must run
 * with a Context before any other method, because it opens the writable database every other
 * member uses. getRssList rebuilds the in-memory list from the table, most-clicked first.
 * upDateclick changes a click through that list and writes it back, so its position refers to the
 * order of the last getRssList. Database exceptions are caught, so failures show only as 0, -1 or
 * an unchanged list.
 */
package knp.link.cover.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import knp.link.cover.adapter.RSSInput;

public class DBManager {
	
	/**
	 * Created when the class loads, before any Context exists; initDBManager supplies it later.
	 */
	private static DBManager instance = new DBManager();
	
	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    
	private final String DATABASE_NAME = "social.db";
	/**
	 * Raising this version makes onUpgrade drop and recreate the table, losing every saved feed.
	 */
	private final int DATABASE_VERSION = 1;
	
	private final String RSS_TABLE_NAME = "rss_list";
	
	private final String ID_COL = "_id";
	private final String NAME_COL = "name";
	private final String ADDRESS_COL = "address";
	private final String CATEGORY_COL = "category";
	private final String CATEGORY_NAME_COL = "category_name";
	private final String SERVER_ID_COL = "server";
	private final String CLICK = "click";
	
	StaticData mData = StaticData.GetInstance();
	
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createRssTable(db, true);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				// Destroy old database:
				db.execSQL("DROP TABLE IF EXISTS " + RSS_TABLE_NAME);
				createRssTable(db, false);
            }
		}
		
		/**
		 * Creates the underlying database table
		 */
	    private void createRssTable(SQLiteDatabase db, boolean isOnCreate)
	    {
	      // getRssList reads columns by index 0 to 6 in this order, so a new column must go at the
	      // end or those indices must change. INTEGER PRIMARY KEY makes _id the row id that insert
	      // returns.
	      db.execSQL("CREATE TABLE " + RSS_TABLE_NAME + "("
	    		  	+ ID_COL + " INTEGER PRIMARY KEY, "
	    		  	+ NAME_COL + " TEXT, "
	    		  	+ ADDRESS_COL + " TEXT, "
	    		  	+ CATEGORY_COL + " INTEGER, "
	    		  	+ CATEGORY_NAME_COL + " TEXT, "
	    		  	+ SERVER_ID_COL + " TEXT, "
	    		  	+ CLICK + " INTEGER)");
	    }
	}
	
	public static DBManager GetInstance() {
		return instance;
	}
	
	public void initDBManager(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		// The database stays open until close(); opening it may run onCreate or onUpgrade first.
		mDatabase = mDatabaseHelper.getWritableDatabase();
		
		pref =  context.getSharedPreferences("social", Context.MODE_PRIVATE);
		editor = pref.edit();
	}
	
	public void close() {
		// After this the database handle is closed, so initDBManager must run again before further
		// use.
		mDatabaseHelper.close();
	}
	
	public void deleteRssData(int rssId) {
		try {
			// The integer id is concatenated into the where clause, so no quoting is needed; an
			// unknown id deletes nothing.
			mDatabase.delete(RSS_TABLE_NAME, ID_COL + "=" + rssId, null);
		} catch (Exception e) {
		}
	}
	public void deleteRssAll() {
		try {
			// A null where clause deletes every row.
			mDatabase.delete(RSS_TABLE_NAME, null, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Counts rows by running a full query; returns 0 when the table is empty or the query throws.
	 */
	public int getRssInt() {
		int i = 0;
		try {
			Cursor c = mDatabase.query(RSS_TABLE_NAME, null, null, null, null, null, null);
			i = c.getCount();
			c.close();
		} catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * Returns the new row id, or -1 when insert fails. Each feed starts with 0 clicks, and nothing
	 * prevents saving the same feed twice.
	 */
	public long setRssData(String name, String address, int category, String categoryName, String serverRssId) {
		long ret = -1;
		
		ContentValues valueRecord = new ContentValues();
		
		valueRecord.put(NAME_COL, name);
		valueRecord.put(ADDRESS_COL, address);
		valueRecord.put(CATEGORY_COL, category);
		valueRecord.put(CATEGORY_NAME_COL, categoryName);
		valueRecord.put(SERVER_ID_COL, serverRssId);
		valueRecord.put(CLICK, 0);
		
		ret = mDatabase.insert(RSS_TABLE_NAME, null, valueRecord);
		
		return ret;
	}
	
	public void upDateclick(int position) {
		
		
		// A position at or beyond the list size is ignored.
		if (mData.rssInputList.size() > position) {
			int id = mData.rssInputList.get(position).getId();
			// The cached item is updated first, and its new click value is what gets written to
			// the row with the matching id.
			mData.rssInputList.get(position).setClick();
			int click = mData.rssInputList.get(position).getClick();
			
			ContentValues valueRecord = new ContentValues();
			valueRecord.put(CLICK, click);
			try {
				mDatabase.update(RSS_TABLE_NAME, valueRecord, ID_COL + "=" + id, null);
			} catch (Exception e) {
			}
			
		} 
	}
	
	public void getRssList() {
		// Rows come back highest click count first.
		String sortOrder = CLICK + " COLLATE LOCALIZED DESC";

		// The list is cleared before querying, so after a failed query it stays empty rather than
		// stale.
		mData.rssInputList.clear();
		
		try {
			Cursor c = mDatabase.query(RSS_TABLE_NAME, null, null, null, null, null, sortOrder);
			// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
			c.moveToFirst();
			for(; c.isAfterLast() == false; c.moveToNext()) {
				int id = c.getInt(0);
				String rssName = c.getString(1);
				String address = c.getString(2);
				int category = c.getInt(3);
				String categoryName = c.getString(4);
				String serverId = c.getString(5);
				int click = c.getInt(6);
				
				RSSInput tempInput = new RSSInput(id, rssName, address, category, categoryName, serverId, click);
				 
				mData.rssInputList.add(tempInput);
			}
			c.close();
		} catch (Exception e) {
		}
	}
}
