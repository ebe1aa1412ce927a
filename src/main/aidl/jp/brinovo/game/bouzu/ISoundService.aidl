package jp.brinovo.game.bouzu;

/** Controls SoundService's background music and sound effects. */
interface ISoundService {
	void setSoundConf(boolean sound_flag);
	void startBGM();
	void stopBGM();
	void releaseBGM();
	void playSoundEffect(int iSoundID);
}
