package jp.co.dorvalio.smarti.android.util;

/**
 * 広告HTMLを返す時にHTML本体に広告種別を一緒に詰めるクラス
 * 
 */
public class AdBanner {
	
	/** 広告テキスト（HTML） **/
	public String html = "";
	/** 広告種別 **/
	public int adType = 0;
	
	/**
	 * コンストラクタ
	 */
	public AdBanner() {}
	
	/**
	 * コンストラクタ
	 * 
	 * @param html 広告テキスト（HTML）
	 */
	public AdBanner(String html) {
		// With this constructor adType stays 0, the value AdView uses for a normal banner.
		this.html = html;
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param html 広告テキスト（HTML）
	 * @param adType 広告種別
	 */
	public AdBanner(String html, int adType) {
		this.html = html;
		this.adType = adType;
	}
}
