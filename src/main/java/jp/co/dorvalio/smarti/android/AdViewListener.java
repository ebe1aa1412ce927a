package jp.co.dorvalio.smarti.android;

/**
 * AdView Listener
 * 
 */
public interface AdViewListener {
	
	/**
	 * 成功時は呼ばれる
	 */
	public void onAdLoaded();
	
	/**
	 * 広告がない
	 */
	public void onAdNothing();
	
	/**
	 * 例外が発生
	 * @param e
	 */
	public void onException(final Exception e);
	
	/**
	 * インタラクティブ広告拡張時に呼ばれる
	 */
	public void onInteractiveAdExpand();
}
