/*
 * Runs a card game hosted in a WebView, moving between a title page and a game page loaded from
 * app assets. The two native buttons pick CPU or two-player mode; a dialog then picks the card
 * count and starts play by calling the page's JavaScript newGame and setCardDisplayMsec. The page
 * calls back through the JSConnection bridge, and each call is posted to handler_, which either
 * shows the result dialog (recording both players in the ranking store) or asks the bound sound
 * service to play an effect. Sound on/off and card display time are re-read from the "BouzuPref"
 * preferences in onStart, so changes made in the config screen apply on return. The sound service
 * is bound in onStart or onRestart and released on Back or in onDestroy.
 */
package jp.brinovo.game.bouzu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.dorvalio.smarti.android.AdView;
import jp.co.dorvalio.smarti.android.AdViewListener;

public class BouzuActivity extends Activity {
	
    /** sound flag*/
    private boolean sndFlag = true;
	/** play mode */
	private int play_mode = PLAY_MODE_CPU;
	/** card_number */
	private int card_number = 30;
	/** window_scale */
	private int window_scale = 0;
	/** card display msec. */
	private int cardDisplayMsec = 3000;
	
	/** player mode(cpu vs. user) */
	private static final int PLAY_MODE_CPU	= 0;
	/**
	 * Both mode values are sent unchanged as the first argument of the page's newGame call.
	 */
	private static final int PLAY_MODE_USER	= 1;

	/** html page identifier */
	static enum WINDOW_STATE {
		/**
		 * TITLE means the index page with the native buttons shown and GAME means the game page is
		 * loaded; ResetWindow and onStart branch on it.
		 */
		TITLE, GAME, ENABLE
	};
	/**
	 * Initial WebView scale in percent, used for every display width except exactly 320 pixels.
	 */
	private static final Integer LAYOUT_DEFAULT_SCALE  = 100;
	private static final Integer LAYOUT_HTA_WIDTH  = 320;
	/**
	 * A display exactly 320 pixels wide gets 70 percent, e.g. width 320 gives 70 and width 480
	 * gives 100.
	 */
	private static final Integer LAYOUT_HTA_SCALE  = 70;
	/**
	 * Index into the card-count choices, so "30" is preselected in the dialog.
	 */
	private static final Integer CARD_NUMBER_SELECTED	= 1;	

	/** identifier of js-connection */
	private static final int JS_RESULT	= 1000;
	/**
	 * Message.what codes passed from the JavaScript bridge to handler_.
	 */
	private static final int JS_SOUND = 1001;
	
	/** About menu id */
	private final static int MENU_ID_RETURN		= (Menu.FIRST + 1);
	private final static int MENU_ID_LIST 		= (Menu.FIRST + 2);
	private final static int MENU_ID_HELP 		= (Menu.FIRST + 3);
	private final static int MENU_ID_CONFIG		= (Menu.FIRST + 4);
	
    /** height */
	private Integer height;
	/**
	 * Filled from the default display in onCreate; only width is used afterwards, for the
	 * 320-pixel check.
	 */
	private Integer width;
	
	
	/** URL */
	private String strBouzuIndex;
	private String strBouzuGame;
	/**
	 * The URL meant to be shown; onStart loads it the first time and ResetWindow or
	 * onBtnClickEvent switch it.
	 */
	private String strNowPage;
	
	/** Intents for sub activities */
	Intent iConfig;
	Intent iRanking;
	/**
	 * Built once in onCreate and reused for every menu selection.
	 */
	Intent iHowToUse;

    /** Binder for SoundService	*/
	private Intent iBindService		= null;
    /**
     * Stays null until onServiceConnected and again after a disconnect, so each use checks it
     * first; iBindService being null means no binding is held.
     */
    private ISoundService mSound	= null;
	
    
    /** html page state */
	private WINDOW_STATE windowState = WINDOW_STATE.TITLE;
	
	private WebView webview;
	RankSQLiteCtrl sqlCtrl;

	static final String DRAW_MESSAGE_JP = "引き分けです";
	static final String WIN_MESSAGE_JP = "さんの\n勝利です！";
	static final String DRAW_MESSAGE_EN = "DRAW";
	static final String WIN_MESSAGE_EN = " WIN !!";
	
	private static final String HTML_BOUZU_INDEX = "file:///android_asset/bouzu/xperia.html";
	private static final String HTML_BOUZU_GAME = "file:///android_asset/bouzu/xperia-game.html";
	private static final String HTML_BOUZU_GAME_EN = "file:///android_asset/bouzu/xperia-game_en.html";
    /** 起動時のonStart(初回ページ読み込み)判定用フラグ */
    private boolean onCreateFlag = true;

    /**
     * The method is called when the activity is first created
     * @param savedInstanceState - Bundle
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must run before setContentView, which Android requires for window features.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		     
		WebView papriWebView = new WebView(this);
		papriWebView.clearCache(true);
		papriWebView.clearHistory();
		final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.layoutWebView);
		final AdView adView = (AdView)findViewById(R.id.adPapriView);
	    // The ad is shown only after its load callback; on an exception its view is removed from
	    // the layout so it takes no space.
	    adView.setAdViewListener(new AdViewListener() {
	      public void onAdLoaded() {
	        // ライブラリ内部処理です
	        // このコールバック発行後にshowAdを呼び出してください
	        adView.showAd();
	      }
	      public void onAdNothing() {
              Log.d("AdView","表示対象広告なし");
	      }
	      public void onException(Exception e) {
	        Log.e("AdBanner", e.getMessage(), e);	
	        // 例外発生時にAdViewを表示させないためViewから削除する
	        mainLayout.removeView(adView);	
	      }
	      public void onInteractiveAdExpand() {
	        // インタラクティブ広告が拡大して表示された場合
	      }
	    });
	    adView.loadAd();

	    // Read before the service connects; onServiceConnected pushes this value to the service.
	    sndFlag = getSoundMode();
		
		webview = (WebView) findViewById(R.id.web_view);
		webview.setWebViewClient(new CustomWebViewClient());
		webview.setWebChromeClient(new WebChromeClient());	// Dialog表示。Consoleメッセージ出力
        // JavaScript must be on for the page to reach the bridge, which it sees as the object
        // "JSConnection" with RestartAndroid and SoundEffectAndroid.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JSConnection(
				), "JSConnection");
        webview.setOnTouchListener(new View.OnTouchListener() {
			
        	/* (非 Javadoc)
        	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
        	 */
        	public boolean onTouch(View v, MotionEvent event) {
        		// Consuming move events keeps the page from scrolling or dragging, while returning
        		// false for other actions lets taps reach the page.
        		if(event.getAction() == MotionEvent.ACTION_MOVE) {	
        			return true;
        		} else {
        			return false;
        		}
        	}
		});
        
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        height = d.getHeight();
        width = d.getWidth();
        
        Log.i("BouzuActivity", "height : " + height + " width : " + width);
        
        // Set URL
        strBouzuIndex = HTML_BOUZU_INDEX;
        // The title page is the same for every locale; only the game page has a Japanese and an
        // English version.
        if( Common.isJP() ) {
        	strBouzuGame = HTML_BOUZU_GAME;
        } else {
        	strBouzuGame = HTML_BOUZU_GAME_EN;
        }

        if( width.compareTo(LAYOUT_HTA_WIDTH) == 0 ) {
        	window_scale = LAYOUT_HTA_SCALE;
        } else {
        	window_scale = LAYOUT_DEFAULT_SCALE;
        }
        
		// Only the URL is set here; the page itself is loaded by the first onStart.
		strNowPage = strBouzuIndex;
		webview.setInitialScale(window_scale);
		
		Button btn_cpu = (Button) findViewById(R.id.do_cpu);
		btn_cpu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// play_mode must be set before onBtnClickEvent, since the dialog's OK handler
				// reads it later.
				play_mode = PLAY_MODE_CPU;
				onBtnClickEvent(v);
			}
		});
		Button btn_usr = (Button) findViewById(R.id.do_users);
		btn_usr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play_mode = PLAY_MODE_USER;
				onBtnClickEvent(v);
			}
		});

		// Ranking
		iRanking = new Intent(getApplicationContext(),
						BouzuRankingActivity.class);
		sqlCtrl = new RankSQLiteCtrl();
		// HOW TO
		iHowToUse = new Intent(getApplicationContext(),
				HowtoActivity.class);
		// Config
		iConfig = new Intent(getApplicationContext(),
				BouzuConfigActivity.class);
	                    
	     // State starts at TITLE to match the index page loaded by onStart.
	     windowState = WINDOW_STATE.TITLE;
	}
	
	/**
	 * 対CPU対戦／対人対戦(Button)からの呼び出しイベント
	 * @param 呼び出し元(View)
	 */
    public void onBtnClickEvent(View v) {

        Button btn_cpu = (Button) findViewById(R.id.do_cpu);
        // Both native buttons stay hidden while the game page is shown; ResetWindow makes them
        // visible again.
        btn_cpu.setVisibility(View.GONE);

        Button btn_usr = (Button) findViewById(R.id.do_users);
        btn_usr.setVisibility(View.GONE);
        
		strNowPage = strBouzuGame;
		
        // The 70 percent scale is reapplied before loading the game page on 320-pixel-wide
        // displays.
        if( width.compareTo(LAYOUT_HTA_WIDTH) == 0 ) {
        	Log.i("BouzuActivity", "width : 320");
        	webview.setInitialScale(LAYOUT_HTA_SCALE);
        }
        webview.loadUrl(strNowPage);
		webview.requestFocus();
		// Set right after loading so onStart will push the card display time while the game page
		// is up.
		windowState = WINDOW_STATE.GAME;

	    final CharSequence[] items = { "10", "30", "50", "100" };
	    // card_number is reset to the preselected "30" each time, so OK without touching the list
	    // starts a 30-card game.
	    card_number = Integer.parseInt(items[CARD_NUMBER_SELECTED].toString());
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setTitle(R.string.label_card_num);
	    alertDialogBuilder.setSingleChoiceItems(
	        items,
	        CARD_NUMBER_SELECTED,
	        new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int item) {
	        		// Each choice updates card_number at once; after Cancel the stale value is
	        		// replaced the next time the dialog opens.
	        		card_number = Integer.parseInt(items[item].toString());
	        	}
	        });
		alertDialogBuilder.setPositiveButton(R.string.do_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// newGame runs before setCardDisplayMsec; e.g. CPU mode with 50 cards sends
				// "javascript:newGame(0,50);".
				webview.loadUrl("javascript:newGame("+play_mode+","+card_number+");");
				webview.loadUrl("javascript:setCardDisplayMsec("+cardDisplayMsec+");");
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.do_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The game page is already loaded, so Cancel goes back through ResetWindow to the
				// title page.
				ResetWindow();
			}
		});
		// Back and outside taps cannot dismiss the dialog, so one of its two buttons always runs.
		alertDialogBuilder.setCancelable(false);
    	AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();        
        
    }
    
    /**
     * 対戦設定を初期化して、Entry画面に引き戻す。
     */
    public void ResetWindow() {
    	// Does nothing on the title page, so the menu's Return item is harmless there.
    	if( windowState.compareTo(WINDOW_STATE.TITLE) != 0 ) {
            Button btn_cpu = (Button) findViewById(R.id.do_cpu);
            btn_cpu.setVisibility(View.VISIBLE);

            Button btn_usr = (Button) findViewById(R.id.do_users);
            btn_usr.setVisibility(View.VISIBLE);
			strNowPage = strBouzuIndex;
			webview.setInitialScale(window_scale);
			webview.loadUrl(strNowPage);
			webview.requestFocus();
			windowState = WINDOW_STATE.TITLE;
    	}
    }

    /**
     * 対戦結果表示
     * 勝敗判定後画面表示
     * @param String 結果(名前1,枚数1,名前2,枚数2)
     */
    public void ResultDialog(String result) {
    	// Expects "name1,count1,name2,count2"; fewer than four fields throws
    	// ArrayIndexOutOfBoundsException and a non-numeric count throws NumberFormatException.
    	String[] resStr = result.split(",");
        
    	int win1 = 0;
    	int win2 = 0;
    	String winMessage = null;
    	String drawMessage = null;
    	if( Common.isJP() ) {
        	winMessage = WIN_MESSAGE_JP;
        	drawMessage = DRAW_MESSAGE_JP;
    	} else {
        	winMessage = WIN_MESSAGE_EN;
        	drawMessage = DRAW_MESSAGE_EN;
    	}    	

    	// Equal counts keep the draw title and leave both win flags at 0; e.g. "A,12,B,18" sets
    	// win2 to 1 and titles the dialog "B" plus the win message.
    	String title = drawMessage;
    	if( Integer.parseInt(resStr[1]) > Integer.parseInt(resStr[3]) ) {
    		win1 = 1;
    		title = resStr[0] + winMessage;
    	} else if( Integer.parseInt(resStr[1]) < Integer.parseInt(resStr[3]) ) {
    		win2 = 1;
    		title = resStr[2] + winMessage;
    	}
    	// ranking dbへの登録
    	sqlCtrl.SQLiteAdd(getApplicationContext(), resStr[0], win1, Integer.parseInt(resStr[1]));
    	sqlCtrl.SQLiteAdd(getApplicationContext(), resStr[2], win2, Integer.parseInt(resStr[3]));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        if( Common.isJP() ) {
        	alertDialogBuilder.setMessage(resStr[0]+"さん"+"\t\t"+resStr[1]+"枚"+"\n"+resStr[2]+"さん"+"\t\t"+resStr[3]+"枚");
        } else {
        	String w1 = " Card";
        	String w2 = " Card";
        	// Only counts above 1 take the plural, so 0 and 1 both read "Card".
        	if( Integer.parseInt(resStr[1]) > 1 ) {
        		w1 = " Cards";
        	}
        	if( Integer.parseInt(resStr[3]) > 1 ) {
        		w2 = " Cards";
        	}
            alertDialogBuilder.setMessage(resStr[0]+"\t\t"+resStr[1]+w1+"\n"+resStr[2]+"\t\t"+resStr[3]+w2);
        }
        alertDialogBuilder.setPositiveButton(R.string.do_restart, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i("BouzuActivity", "playmode :" +play_mode+ " card_number : " +card_number );
				// Restart reuses the mode and card count last chosen in onBtnClickEvent.
				webview.loadUrl("javascript:newGame("+play_mode+","+card_number+");");
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.do_return_title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ResetWindow();
			}
		});
		alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
    
    /**
     * Its methods are called from page JavaScript off the main thread, so they only post messages
     * and leave UI and service work to handler_.
     */
    private class JSConnection {
		
    	/**
		 * 結果のDialog表示	 */	
		public void RestartAndroid(String argument) {		
			Log.i("BouzuActivity","RestartAndroid");
			// The result string travels as the message object and reaches ResultDialog unchanged.
			handler_.sendMessage(handler_.obtainMessage(JS_RESULT, argument));		
		}
		/**
		 * Playの音呼び出し
		 */
		public void SoundEffectAndroid(String argument) {		
			Log.i("BouzuActivity","SoundEffectAndroid");
			handler_.sendMessage(handler_.obtainMessage(JS_SOUND, argument));		
		}
    }
    
    /**
	 * メインhandler
	 */
	private Handler handler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int soundId = 0;
						// Runs on the main thread, where the dialog and service calls are made.
						switch (msg.what){
							
							case JS_RESULT:
								Log.i("BouzuActivity",  (String) msg.obj );
								ResultDialog( (String) msg.obj );
								break;						
							case JS_SOUND:
								try{
									if( mSound != null ) {
										// A non-numeric id is caught below; when the service is
										// not connected the effect is dropped.
										soundId = Integer.parseInt( (String) msg.obj);
										mSound.playSoundEffect(soundId);
									}
								} catch(NumberFormatException e) {
									e.printStackTrace();
								} catch (RemoteException e) {
				                    e.printStackTrace();
				                }			
								break;						
								
							default:
								super.handleMessage(msg);
								break;
						}
					}
				};

	/**
	 * SoundService への接続
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	Log.i("BouzuActivity", className.getShortClassName() + " connected.");
	        mSound = ISoundService.Stub.asInterface(service);
            try {
				// Applies the current sound flag as soon as the binding is ready.
				mSound.setSoundConf(sndFlag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }

	    public void onServiceDisconnected(ComponentName className) {
	        mSound = null;
	        Log.i("BouzuActivity", className.getShortClassName() + " disconnected.");
	    }
	};
	
	
	
    /// Stateコールバック
	/**
	 * onStart() function 
	 */
	@Override
	public void onStart() {
		 super.onStart();
		// Binds only when no binding is held, so repeated onStart calls do not bind twice.
		if( iBindService == null ) {
			iBindService = new Intent(this, SoundService.class);
			this.bindService(iBindService, mConnection, Context.BIND_AUTO_CREATE);
		}
		// Only the first onStart loads the page; later starts keep the page as it is, so a game in
		// progress survives another screen.
		if( onCreateFlag == true ) {
			webview.loadUrl(strNowPage);
			webview.requestFocus();
			onCreateFlag = false;
		}
		// Re-reading here applies changes saved by the config screen once this activity comes
		// back.
		sndFlag = getSoundMode();
		 try {
			 if( mSound != null )
				 mSound.setSoundConf(sndFlag);
		 } catch(RemoteException e ) {
			 e.printStackTrace();
		 }
		cardDisplayMsec = getCardViewTime();
		// The card time is pushed to the page only when the game page is loaded.
		if( windowState == WINDOW_STATE.GAME ) {
			webview.loadUrl("javascript:setCardDisplayMsec("+cardDisplayMsec+");");
		}
	}

	/**
	 * onRestart() Function
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		// onRestart runs before onStart, so a binding made here keeps onStart from binding again.
		webview.setInitialScale(window_scale);
		if( iBindService == null ) {
			iBindService = new Intent(this, SoundService.class);
			this.bindService(iBindService, mConnection, Context.BIND_AUTO_CREATE);
		} else {
			// While the binding is still held, this restarts the music that onStop stopped.
			try {
				if( mSound != null )
					mSound.startBGM();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    Log.i("BouzuActivity", "onStop");
	    try {
	    	// onStop only stops the music; the service stays bound until Back or onDestroy.
	    	if( iBindService != null && mSound != null )
	    		mSound.stopBGM();
	   } catch (RemoteException e) {
    	   e.printStackTrace();
	   }
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()){
		case KeyEvent.ACTION_DOWN:
			switch ( event.getKeyCode() ){
			case KeyEvent.KEYCODE_BACK:
				// The current sound flag is saved before the service is stopped and the activity
				// finishes.
				setSoundMode(sndFlag);
				// A held key repeats; the service is unbound only on the first press.
				if( iBindService != null ) {
					unbindService(mConnection);
					stopService(iBindService);
				}
				iBindService = null;
				setSoundMode(sndFlag);
				finish();
				break;			
			}
			break;
		}
		// Every key, Back included, still goes through default dispatch after this.
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * onDestroy() Function
	 */
	@Override
	public void onDestroy() {
		// Only a path other than Back reaches this with the binding still held.
		super.onDestroy();
		// Gone other than by Back (which has unbound already): the binding is released here.
		if( iBindService != null ) {
			unbindService(mConnection);
			iBindService = null;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Four items are added, each mapped to an id handled in onMenuItemSelected.
		menu.add(0, MENU_ID_RETURN, 0, R.string.menu_return).setIcon(android.R.drawable.ic_menu_revert);
		menu.add(0, MENU_ID_LIST, 0, R.string.menu_list).setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, MENU_ID_HELP, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_ID_CONFIG, 0, R.string.menu_config).setIcon(R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * menuitem selected event
	 * if "return" is selected, application show the Entry Screen.
	 * if "ranking list" is selected, application show the Ranking List Screen.
	 * if "help" is selected, application show the "How to use".
	 * if "config" is selected, application show the Config Screen.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		// Returns true for every item, unknown ids included.
		boolean ret = true;
		switch (item.getItemId()) {
			case MENU_ID_RETURN:
				Log.i("BouzuActivity", "MENU_ID_RETURN");
				ResetWindow();
			    break;
			case MENU_ID_LIST:	
				Log.i("BouzuActivity", "MENU_ID_LIST");
			    // Rankingactivity呼び出し
			    startActivity(iRanking);
				break;
			case MENU_ID_HELP:	// help
				startActivity(iHowToUse);
				break;
			case MENU_ID_CONFIG:	// Config Activity
				startActivity(iConfig);
				break;
			default:
				break;
		}
		return ret;
	}
	
	// SharedPrefereneから現在の音の設定状態を読みだす
	private boolean getSoundMode() {
		SharedPreferences pref = getSharedPreferences("BouzuPref", MODE_PRIVATE);
		// Defaults to sound on when nothing is stored; the config screen uses the same file and
		// key.
		return pref.getBoolean("SoundMode", true);
	}
	// SharedPreferenceに音の設定状態を書き込む
	private void setSoundMode(boolean flag) {
		SharedPreferences spref = getSharedPreferences("BouzuPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = spref.edit();
		editor.putBoolean("SoundMode", flag);
		// commit writes synchronously, so the value is stored before finish runs.
		editor.commit();
	}	
	
	// SharedPrefereneからカード表示ミリ秒設定値を読み出す
	private int getCardViewTime() {
		SharedPreferences pref = getSharedPreferences("BouzuPref", MODE_PRIVATE);
		// The 3000 default matches the field's initial value.
		return pref.getInt("CardViewTime", 3000);
	}
}
