/*
 * Adds one game's result to a player's running totals in the same database and table that
 * BouzuRankingActivity lists. Each SQLiteAdd call opens the database through the inner helper,
 * reads the player's current win and num, adds the new amounts, writes them back and closes the
 * database. If the file does not exist yet, the helper first creates the table and seeds the two
 * player rows.
 */
package jp.brinovo.game.bouzu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RankSQLiteCtrl {
	static final String TAG = "RankSQLiteCtrl";

	static final String DB 				=  "bouzu_ranking.db";
	static final int DB_VERSION 		=  1;
	static final String TABLE 			=  "tbl_ranking";

	static final String USER 			=  "user";
	static final String WIN 			=  "win";
	static final String NUM 			=  "num";

	static final String CREATE_TABLE 	=  "create table " + TABLE + 
			" (_id integer primary key autoincrement" + 
			", " + USER + " text not null" +
			", " + WIN + " integer DEFAULT 0" + 
			", " + NUM + " integer DEFAULT 0 );";

	static final String DROP_TABLE		=  "drop table " + TABLE + ";";
	
	String USER_1 = "プレイヤー壱";
	String USER_2 = "プレイヤー弐";
	
	private SQLiteDatabase mDb = null;
	
	/**
	 * The names must match the stored user text exactly, because SQLiteAdd finds rows only by user
	 * name.
	 */
	public RankSQLiteCtrl() {
		if(!Common.isJP()) {
			USER_1 = "PLAYER 1";
			USER_2 = "PLAYER 2";
		}
	}
	
	public class RankSQLiteHelper extends SQLiteOpenHelper {		
		public RankSQLiteHelper(Context c) {
			super(c, DB, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The seeding here matches BouzuRankingActivity.CreateTable, so whichever class opens
			// the file first creates the same two rows.
			Log.i(TAG, "onCreate");
			db.execSQL(CREATE_TABLE);
			
			Log.i(TAG, "CREATE_TABLE");
			ContentValues values = new ContentValues();
			
			values.put(USER, USER_1);
			values.put(WIN, 0);
			values.put(NUM, 0);
			db.insert(TABLE, null, values);
			Log.i(TAG, "insert " + USER_1);
		
			values.clear();
			
			values.put(USER, USER_2);
			values.put(WIN, 0);
			values.put(NUM, 0);
			db.insert(TABLE, null, values);
			Log.i(TAG, "insert " + USER_2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Version mismatch : " + oldVersion + "to " + newVersion);
			db.execSQL(DROP_TABLE);
			onCreate(db);
		}
	}
	
	/**
	 * Example: if the stored values are win 2 and num 30, calling SQLiteAdd with win 1 and
	 * card_num 8 writes 3 and 38. If no row has this user, the update changes nothing.
	 */
	public void SQLiteAdd(Context context, String user, int win, int card_num) {
		Log.i(TAG, user+ " win : "+ win+ " card : "+ card_num);
		
		RankSQLiteHelper h = new RankSQLiteHelper(context);
		
		try {
			// If the writable open fails, a read-only handle is used instead, and the update then
			// fails on it.
			mDb = h.getWritableDatabase();
		}catch (SQLiteException e) {
			Log.e(TAG, e.toString());
			mDb = h.getReadableDatabase();
		}

		String[] projection = { "user", "win","num" };
		String where = "user = ?";
		
		Cursor c = mDb.query(
				TABLE,
				projection,
				where,
				new String[] {user},
				null,
				null,
				null
		);
		
		if(c.moveToFirst()) {
			// Index 1 is win and index 2 is num, following the projection order.
			int old_win = c.getInt(1);
			win += old_win;
			int old_card_num = c.getInt(2);
			card_num += old_card_num;
		}
		c.close();
		
		updateParam(user, win, card_num);
		
		// The database is closed on every call, so mDb is null between calls and onDestroy only
		// closes a handle still left open.
		mDb.close();
		mDb = null;
	}
	
	public void onDestroy() {

		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
	
	private void updateParam(String user, int win, int card_num) {
		ContentValues values = new ContentValues();

		values.put(WIN, win);
		values.put(NUM, card_num);
		
		mDb.update(TABLE, values, "user = ?",new String[] { user });
	}
}
