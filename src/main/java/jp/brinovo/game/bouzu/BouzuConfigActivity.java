/*
 * Edits the two settings shared with the game activity through the "BouzuPref" preferences: the
 * sound on/off flag and the card display time in milliseconds. onCreate loads both, shows the flag
 * on a toggle and selects the spinner entry whose number equals the stored time. Nothing is saved
 * until the done button is pressed, which writes both values and closes the screen. The done
 * button's image depends on locale and is swapped between normal and pressed by
 * Common.onTouchEvent.
 */
package jp.brinovo.game.bouzu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class BouzuConfigActivity extends Activity {
    /**
     * The 3000 default matches the one used by the game activity.
     */
    private int cardViewTime = 3000;
    // 音なし/あり
    private boolean isBgm;
    // カード表示ミリ秒変更ボタン
    private Spinner timeSpinner;
    private int btn_res = 0;
    /**
     * Normal and pressed images for the done button, picked by locale in onCreate.
     */
    private int btn_res_d = 0;
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.config);
      if( Common.isJP() ) {
    	  btn_res = R.drawable.btn_done1;
    	  btn_res_d = R.drawable.btn_done2;
      } else {
    	  btn_res = R.drawable.en_btn_done1;
    	  btn_res_d = R.drawable.en_btn_done2;    	  
      }

      final ToggleButton btn_bgm = (ToggleButton) findViewById(R.id.do_bgm_state);
      isBgm = getSoundMode();
      btn_bgm.setChecked(isBgm);
      btn_bgm.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Only the field changes here; leaving without the done button discards the choice.
        	isBgm = btn_bgm.isChecked();
        }
      });  
    //カード表示ミリ秒の読み込み
      cardViewTime = getCardViewTime();
      timeSpinner = (Spinner)findViewById(R.id.timeSpinner);         
      final String[] arrayParam = getResources().getStringArray(R.array.list_param);
      int index = 0;
      while( index < arrayParam.length ) {
		  Log.i("config", "cardViewTime : " + cardViewTime);		  
		  Log.i("config", "arrayParam[index] : " + arrayParam[index]);
    	  // Every entry must be an integer string or parseInt throws; e.g. a stored 3000 found at
    	  // the third entry leaves index at 2.
    	  if (Integer.parseInt(arrayParam[index]) == cardViewTime) {
          	  break;
          } 
    	  index++;
      }
      
  	  //Index(If the number is not registered in the ROM , a selection initial value is set as 0 ) 
  	  if(index >= arrayParam.length) index = 0;
      timeSpinner.setSelection(index);         
      
      // Select Button
      final ImageButton btn_comp = (ImageButton) findViewById(R.id.do_compleate);
      btn_comp.setImageResource(btn_res);
      btn_comp.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	//　カード表示ミリ秒の登録
	        	cardViewTime = Integer.parseInt(arrayParam[timeSpinner.getSelectedItemPosition()]);
	        	setCardViewTime(cardViewTime);
	      	  // サウンド設定の変更
	        	setSoundMode(isBgm);
	        	// The game activity re-reads both values in its onStart after this closes.
	        	finish();
	        }
      });  
      btn_comp.setOnTouchListener(new View.OnTouchListener() {
  		public boolean onTouch(View v, MotionEvent event) {
  			Common.onTouchEvent(btn_comp, event, btn_res, btn_res_d);
  			// Returning false lets the click handler still run after the image swap.
  			return false;
  		}
  	});
      
    }
    
	// SharedPrefereneから現在の音の設定状態を読みだす
	private boolean getSoundMode() {
		SharedPreferences pref = getSharedPreferences("BouzuPref", MODE_PRIVATE);
		// Defaults to sound on when nothing is stored.
		return pref.getBoolean("SoundMode", true);
	}
	// SharedPreferenceに音の設定状態を書き込む
	private void setSoundMode(boolean flag) {
		SharedPreferences spref = getSharedPreferences("BouzuPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = spref.edit();
		editor.putBoolean("SoundMode", flag);
		editor.commit();
	}	
	
	// SharedPrefereneから自動表示ミリ秒値を読み出す(現在のカード表示ミリ秒取得に使う)
	private int getCardViewTime() {
		SharedPreferences pref = getSharedPreferences("BouzuPref", MODE_PRIVATE);
		// Falls back to 3000 when no time has been saved yet.
		return pref.getInt("CardViewTime", 3000);
	}	
	
	// SharedPreferenceにカード表示ミリ秒設定の変更
	private void setCardViewTime(int autoTime) {
		SharedPreferences spref = getSharedPreferences("BouzuPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = spref.edit();
		// commit writes synchronously, so the game activity sees the new value when it resumes.
		editor.putInt("CardViewTime", autoTime);
		editor.commit();
	}
	
}
