/*
 * Shows each player's stored totals (user, win count, num) from a SQLite table as a list, and lets
 * the user reset them. The database is reached only through mDb: onResume opens it with the inner
 * helper and binds a fresh cursor to a new adapter, and onPause closes it again. On first creation
 * the table is seeded with the two locale-specific player rows. The clear button asks for
 * confirmation, then drops and recreates the table and calls onResume again so the list shows the
 * reset rows. The database file name, table and schema match the ones RankSQLiteCtrl writes game
 * results into.
 */
package jp.brinovo.game.bouzu;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

public class BouzuRankingActivity extends ListActivity implements View.OnClickListener {
	static final String TAG = "BouzuRankingActivity";

	static final String DB 				=  "bouzu_ranking.db";
	static final int DB_VERSION 		=  1;
	static final String TABLE 			=  "tbl_ranking";

	static final String USER 			=  "user";
	static final String WIN 			=  "win";
	static final String NUM 			=  "num";

	/**
	 * The _id column is needed because SimpleCursorAdapter and the list rely on a column named
	 * _id. win and num start at 0.
	 */
	static final String CREATE_TABLE 	=  "create table " + TABLE + 
			" (_id integer primary key autoincrement" + 
			", " + USER + " text not null" +
			", " + WIN + " integer DEFAULT 0" + 
			", " + NUM + " integer DEFAULT 0 );";

	static final String DROP_TABLE		=  "drop table " + TABLE + ";";
	
	/**
	 * The seeded rows store these exact strings, and setParam/updateParam find a row only by an
	 * exact match on user. A name that differs from the stored text therefore matches no row.
	 */
	String USER_1 = "プレイヤー壱";
	String USER_2 = "プレイヤー弐";
	
	private SQLiteDatabase mDb = null;
	private SimpleCursorAdapter mAdapter;
	/**
	 * btn_res is the normal image and btn_res_d the second image; both are passed to
	 * Common.onTouchEvent on every touch of the back button.
	 */
	private int btn_res = 0;
	private int btn_res_d = 0;
	
	/**
	 * This runs before onCreate and before any helper exists, so the locale check here fixes the
	 * names that CreateTable seeds.
	 */
	public BouzuRankingActivity() {
		if(Common.isJP()) {
			btn_res = R.drawable.btn_back1;
			btn_res_d = R.drawable.btn_back2;
		}else {
			USER_1 = "PLAYER 1";
			USER_2 = "PLAYER 2";
			btn_res = R.drawable.en_btn_back1;
			btn_res_d = R.drawable.en_btn_back2;
		}
	}
	
	/**
	 * The helper is an inner, non-static class so its onCreate can call the activity's CreateTable
	 * with this instance's player names.
	 */
	public class BouzuRankingHelper extends SQLiteOpenHelper {		
		public BouzuRankingHelper(Context c) {
			super(c, DB, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("BouzuRankingHelper", "onCreate");
			CreateTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Version mismatch : " + oldVersion + "to " + newVersion);
			db.execSQL(DROP_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Creates the table and inserts two rows with win=0 and num=0. They are inserted player 1
	 * first, so player 1 gets the lower _id and comes first in fetchAllRank's _id ASC order.
	 */
	public void CreateTable(SQLiteDatabase db) {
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
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// This must come before setContentView, otherwise the framework rejects the window feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// リスト表示用の画面とする
		setContentView(R.layout.list);
		
		// リターンボタン
		final ImageButton btn_return = (ImageButton)findViewById(R.id.do_return);
		btn_return.setImageResource(btn_res);
		btn_return.setOnClickListener(this);	
		btn_return.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				Common.onTouchEvent(btn_return, event, btn_res, btn_res_d);
				// Returning false leaves the event unconsumed, so the click still reaches onClick.
				return false;	
			}
		});
		
		// データクリアボタンの処理
		Button button = (Button)findViewById(R.id.do_clear);
		button.setOnClickListener(this);
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		
		// onResume can run again without a pause, as onClearButton does, so any open handle is
		// closed before a new one is opened.
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
		BouzuRankingHelper h = new BouzuRankingHelper(getApplicationContext());
		
		try {
			mDb = h.getWritableDatabase();
		}catch (SQLiteException e) {
			Log.e(TAG, e.toString());
			// If the writable open fails, a read-only handle is used, which still lets the list
			// display.
			mDb = h.getReadableDatabase();
		}
		
		// The cursor of the last resume is closed and no longer managed.
		if (mAdapter != null) {
			// The cursor is unregistered before it is closed, so the activity will not try to
			// requery or close it again later.
			stopManagingCursor(mAdapter.getCursor());
			mAdapter.getCursor().close();
		}
		Cursor c = fetchAllRank();
		
		// Cursorの管理をActivityに任せる
		startManagingCursor(c);
		
		// バインドするカラム
		String[] from = { "user", "win", "num", };

		// Columns in from map to view ids by position: user to user_text, win to win_text and num
		// to num_text.
		mAdapter = new SimpleCursorAdapter(
				this,
				R.layout.list_row,
				c,
				from,
				new int[] { R.id.user_text, R.id.win_text, R.id.num_text }
		);
		
		setListAdapter(mAdapter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// mDb stays null until the next onResume reopens it.
		mDb.close();
		mDb = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check is needed because onPause has usually closed and nulled mDb already.
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener, so the view id decides the action.
		if (view.getId() == R.id.do_return) {
			finish();		
		} else if (view.getId() == R.id.do_clear) {
			onClearButton();	
		}
	}	

	private void onClearButton() {
		// AlertDialogのビルダーを生成
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// アラートダイアログのタイトルを設定
		alertDialogBuilder.setTitle(R.string.label_clear);

		// アラートダイアログのメッセージを設定
		alertDialogBuilder.setMessage(R.string.text_clear);

		// アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録
		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OKボタンがクリックされた時の処理
				mDb.execSQL(DROP_TABLE);
				// Recreating the table brings back exactly the two seeded rows with zero totals.
				CreateTable(mDb);	
				// Calling onResume directly reopens the database, closes the old cursor and binds
				// a new adapter, so the list shows the reset values.
				onResume();
			}
		});

		// アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録
		alertDialogBuilder.setNegativeButton(R.string.do_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelボタンがクリックされた時の処理
			}
		});

		// アラートダイアログのキャンセルが可能かどうかを設定
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();

		// アラートダイアログを表示
		alertDialog.show();
	}

	private Cursor fetchAllRank() {
		// The projection includes _id for the adapter, and rows come back in insertion order of
		// the players.
		return mDb.query(TABLE, new String[] { "_id", "user", "win","num" }, null, null, null, null, "_id ASC");
	}

	@SuppressWarnings("unused")
	private void setParam(String user, int win, int card_num) {
		Log.i(TAG, "setParam");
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
			// Indexes follow the projection order: 0 is user, 1 is win, 2 is num.
			long old_win = c.getLong(1);
			win += old_win;
			long old_card_num = c.getLong(2);
			card_num += old_card_num;
		}
		c.close();
		Log.i(TAG, user+"win : " + win + " card : " + card_num);
		updateParam(user, win, card_num);
	}
	
	/**
	 * Overwrites win and num, without adding, on every row whose user equals the given name.
	 */
	private void updateParam(String user, int win, int card_num) {
		ContentValues values = new ContentValues();

		values.put(WIN, win);
		values.put(NUM, card_num);
		
		mDb.update(TABLE, values, "user = ?",new String[] { user });
	}
}
