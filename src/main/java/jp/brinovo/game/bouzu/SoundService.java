/*
 * Bound service that plays a looping background track and four short sound effects. Clients
 * control it through the ISoundService binder returned from onBind. mSoundFlag gates playback:
 * turning it off pauses the track and suppresses effects. onCreate builds all the players.
 * onUnbind stops and releases them all and then stops the service. onStart recreates only the
 * background player if it has been released.
 */
package jp.brinovo.game.bouzu;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class SoundService extends Service {
	private MediaPlayer bz_bgm = null;
	/**
	 * The sound effect ids are indexes into bz_se and are the values clients pass to
	 * playSoundEffect.
	 */
	private static final Integer SOUND_EFFECT_MAX = 4;
	private static final Integer SE_ERROR = 0;
	private static final Integer SE_DRAW = 1;
	private static final Integer SE_HIME = 2;
	private static final Integer SE_BOUZU = 3;
	private int mStartId;
	private boolean mSoundFlag = true;
	private MediaPlayer[] bz_se;
	
	private ISoundService.Stub mSoundService = new ISoundService.Stub(){
		// Setting the flag on starts the track right away, and setting it off pauses it.
		public void setSoundConf(boolean sound_flag){
			mSoundFlag = sound_flag;
			if(mSoundFlag) {
				startBGM();
			}else{
				stopBGM();
			}
			
		}
		/**
		* Soundの再生.
		*/
	    public void startBGM() {
	    	//BGM処理
			if(mSoundFlag && !bz_bgm.isPlaying()) {
				try {
					bz_bgm.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }
	    /**
		* サウンドを一時停止.
		*/
		public void stopBGM(){
			// pause keeps the current position, so a later startBGM resumes from where the track
			// left off.
			if(bz_bgm.isPlaying()) {
				try {
					bz_bgm.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		public void releaseBGM(){
			try {
				// A stopped MediaPlayer must be prepared again before it can start. Seeking to 0
				// makes the next startBGM begin from the start.
				bz_bgm.stop();
				bz_bgm.prepare();
				bz_bgm.seekTo(0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void playSoundEffect(int iSoundID){
			
			if(mSoundFlag && bz_se[iSoundID] != null) {
				try {
					// An effect that is still playing is rewound to its beginning and started
					// again.
					if( bz_se[iSoundID].isPlaying() ){
						Log.i("SoundService", "SoundEffect : Playing");
						// 再生中なら先頭に戻して再生し直す
						bz_se[iSoundID].pause();
						bz_se[iSoundID].seekTo(0);
					}
					bz_se[iSoundID].start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return mSoundService;
	}
	
	private void seCreate(){
		
		bz_se = new MediaPlayer[SOUND_EFFECT_MAX];
		
		for( int i=0; i < SOUND_EFFECT_MAX ; i++)
		{
			bz_se[i] = new MediaPlayer();
		}
		// The players from MediaPlayer.create replace the empty ones made in the loop above, which
		// are released first.
		for( int i=0; i < SOUND_EFFECT_MAX ; i++)
		{
			bz_se[i].release();
		}
		// MediaPlayer.create returns an already prepared player, or null if it fails.
		// playSoundEffect skips null entries.
		bz_se[SE_ERROR] = MediaPlayer.create(this, R.raw.error);
		bz_se[SE_DRAW] = MediaPlayer.create(this, R.raw.draw);
		bz_se[SE_HIME] = MediaPlayer.create(this, R.raw.hime);
		bz_se[SE_BOUZU] = MediaPlayer.create(this, R.raw.bouzu);
	}
	
	/* サービスの初期化はonCreate()の仕事 */
	@Override
	public void onCreate() {
		super.onCreate();
		if(bz_bgm == null) {
			bz_bgm = new MediaPlayer();
		}
		try {
			// This replaces the player assigned just above, which is released first.
			bz_bgm.release();
			bz_bgm = MediaPlayer.create(this, R.raw.bouzu_bgm);
			// Looping makes the track repeat until it is paused or stopped.
			bz_bgm.setLooping(true);
			seCreate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
    @Override
    public void onStart(Intent intent, int startId){
    	super.onStart(intent, startId);
    	
		// 起動IDを保持する
		mStartId = startId;
		// onUnbind sets bz_bgm to null, so a later start recreates only the background player
		// here.
		if(bz_bgm == null) {
			try {
				bz_bgm = MediaPlayer.create(this, R.raw.bouzu_bgm);
				bz_bgm.setLooping(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public boolean onUnbind(Intent intent){
		
		//MediaPlayer の破棄
    	try{
    		// Every player is stopped and released, and its reference is set to null.
    		bz_bgm.stop();
    		bz_bgm.release();
    		bz_bgm = null;

    		for( int i=0; i < SOUND_EFFECT_MAX ; i++)
    		{
    			bz_se[i].stop();
    			bz_se[i].release();
    			bz_se[i] = null;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//サービス破棄
		stopSelf();
		
    	return super.onUnbind(intent);
    }
    
    /* 終了時に呼ばれる */
    @Override
    public void onDestroy() {
		
		super.onDestroy();
    }

}
