/*
 * Records each ad showing as a row in a local SQLite table keyed by GMT day, and caches how many
 * rows belong to today. setup must run once with a Context before getInstance returns a non-null
 * instance. Construction opens the database, creates the table, prunes old rows and loads today's
 * count. addNewShowAD prunes, inserts, recounts and returns the new count, while getShowADTimes
 * only reads the cache. If opening fails, _db stays null and every method skips database work.
 */
package com.ixderia.sgsdk.tgsdklib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TGDatabaseHelper {
	/**
	 * Set only by setup, so it stays null until setup has run.
	 */
	private static TGDatabaseHelper _instance = null;
	
	private TGDatabaseOpenHelper _dbHelper = null;
	private SQLiteDatabase _db = null;
	
	/**
	 * Today's row count, refreshed by refreshShowADTimesTable and kept at its last value when a
	 * query fails.
	 */
	private int showADTimes = 0;

	private TGDatabaseHelper(Context ctx) {
		try {
			if (_dbHelper == null) {
				_dbHelper = new TGDatabaseOpenHelper(ctx);
				_db = _dbHelper.getWritableDatabase();
			}
			
			initShowADTimesTable();
		} catch (SQLiteException ex) {
			_dbHelper = null;
			_db = null;
		}
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance; any later call ignores
	 * its Context.
	 */
	public static synchronized void setup(Context ctx) {
		if (_instance == null) {
			_instance = new TGDatabaseHelper(ctx);
		}
	}
	
	public static TGDatabaseHelper getInstance() {
		return _instance;
	}
	
	/**
	 * Shifts the current time by offset days and prints the date in GMT as yyyyMMdd, so an offset
	 * of -7 gives the day one week back.
	 */
	private String getDayStr(int offset) {
        Calendar cal = Calendar.getInstance();
        if (offset != 0) {
            cal.add(Calendar.DATE, offset);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(cal.getTime());
    }
	
	private String getToday() {
		return getDayStr(0);
	}

	private void cleanShowADTimesTable() {
		if (_db != null) {
			try {
				// Rows dated seven or more days back are removed, which keeps today and the six
				// days before it.
				String queryStr = String.format("DELETE FROM `show_ad_times` WHERE `ts`<='%s';", getDayStr(-7));
				_db.execSQL(queryStr);
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private int refreshShowADTimesTable() {
		if (_db != null) {
			try {
				String queryStr = String.format("SELECT COUNT(1) FROM `show_ad_times` WHERE `ts`='%s';", getToday());
				Cursor cursor = _db.rawQuery(queryStr, null);
				if (cursor != null) {
					// COUNT yields exactly one row, and that row holds the count.
					cursor.moveToFirst();

					this.showADTimes = cursor.getInt(0);
					
					cursor.close();
				} else {
					this.showADTimes = 0;
				}
				TGSDKUtil.debug("Today you have showed " + this.showADTimes + " ADs");
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}
		
		return this.showADTimes;
	}

	private void initShowADTimesTable() {
		if (_db != null) {
			try {
				String queryStr = "CREATE TABLE IF NOT EXISTS show_ad_times (id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, ad VARCHAR(32) NOT NULL);";
				_db.execSQL(queryStr);

				cleanShowADTimesTable();
				
				refreshShowADTimesTable();
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}
	}

	public int addNewShowAD(String adName) {
		if (_db != null) {			
			cleanShowADTimesTable();

			try {
				// bound arguments keep quotes in the ad name from breaking the statement
				String queryStr = "INSERT INTO `show_ad_times` (`ts`, `ad`) VALUES (?, ?);";
				// String.valueOf turns a null name into the text "null", so the NOT NULL column
				// still takes the row.
				_db.execSQL(queryStr, new Object[] { getToday(), String.valueOf(adName) });
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			}
		}
		
		return refreshShowADTimesTable();
	}
	
	public int getShowADTimes() {
		return this.showADTimes;
	}
}
