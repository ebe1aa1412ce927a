/*
 * Shows ad banners in a WebView. loadAd starts an AdViewTask that fetches a list of AdBanner
 * entries off the main thread, then posts loadData calls through the shared Handler. CPC configs
 * with more than one banner rotate them on a timer, and all others render only the first. Link
 * taps in an expand-type banner open in the attached InteractiveAdView; any other banner's taps go
 * to an external ACTION_VIEW intent. The flags, adHtml, adPos and adType are shared between the
 * task thread and the posted runnables, and listener callbacks are always posted through the
 * handler.
 */
package jp.co.dorvalio.smarti.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Properties;

import jp.co.dorvalio.smarti.android.util.AdBanner;
import jp.co.dorvalio.smarti.android.util.AdViewUtil;

/**
 * Ad View<br>
 * <br>
 * SmartiのWebViewバナーを表示する<br>
 * 
 */
@SuppressLint({ "NewApi" })
public class AdView extends WebView {

	private static final String TAG = "AdView";
	private static final String AD_HTML_MIME_TYPE = "text/html";
	private static final String AD_HTML_CHARSET = "UTF-8";
	private static final String URL_BLANK = "about:blank";
	/** webviewのdom要素を操作するインタフェースの名前 **/
	private static final String JAVASCRIPT_INTERFACE = "expand";

	// The four status flags are read back through the public is* getters; onException sets all of
	// them at once.
	private boolean isAdLoaded = false;
	private boolean isAdNothing = true;
	private boolean isException = false;
	private boolean isCancelled = false;
	private boolean isExpandDisplayed = false;
	private boolean isCpc = false;
	private InteractiveAdView interactiveAdView = null;
	private AdViewListener listener = null;
	private AdViewTask task = null;
	private Handler handler = null;
	private java.util.Properties config = null;
	private ArrayList<AdBanner> adHtml = null;
	private int adPos = 0;
	private int adType = AD_TYPE_NORMAL;

	/** 通常のバナーの種別 **/
	public static final int AD_TYPE_NORMAL = 0;
	/** インタラクティブバナーの種別 **/
	public static final int AD_TYPE_EXPAND = 1;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// A failure anywhere in init is reported through onException instead of escaping the
			// constructor.
			init(context, attrs);
		} catch (Exception e) {
			onException(e);
		}
	}

	/**
	 * 初期化処理
	 * 
	 * @param context
	 * @param attrs
	 * @throws Exception
	 */
	@SuppressLint({ "JavascriptInterface" })
	private void init(Context context, AttributeSet attrs) throws Exception {
		// アドビュー共通の初期化
		AdViewUtil.initView(this);
		getSettings().setSupportZoom(false);
		getSettings().setBuiltInZoomControls(false);

		// 設定初期化
		config = AdViewUtil.getConfig();
		// Values from the XML attributes are layered over the base config returned by getConfig.
		config = AdViewUtil.getAttributeSettings(attrs, config);
		AdViewUtil.setLang(this, config);
		AdViewUtil.setGms(context, config);
		AdViewUtil.setGUID(context, config);
		AdViewUtil.setUserAgent(this.getSettings());
		interactiveAdView = new InteractiveAdView(getContext());
		// Created in the constructor, so posted runnables run on the Looper of the thread that
		// built the view.
		handler = new Handler();
		setWebViewClient(new AdViewClient());
		// Decides later in doInBackground whether the banner list rotates or only its first entry
		// is shown.
		isCpc = AdViewUtil.isCpc(config);
	}

	/**
	 * ローカルリスナーにイベントを通知する
	 */
	private void onAdLoaded() {
		isAdLoaded = true;
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAdLoaded();
				}
			});
		}
	}

	/**
	 * ローカルリスナーにイベントを通知する
	 */
	private void onAdNothing() {
		isAdNothing = true;
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAdNothing();
				}
			});
		}
	}

	/**
	 * ローカルリスナーにイベントを通知する
	 * 
	 * @param e
	 */
	private void onException(final Exception e) {
		Log.e(TAG, e.getMessage(), e);
		isAdLoaded = false;
		isAdNothing = true;
		isException = true;
		isCancelled = true;
		// Hides both this view and the expanded view, then cancels any running task so the
		// rotation loop stops.
		hideAd();

		if (interactiveAdView != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					interactiveAdView.setVisibility(INVISIBLE);
				}
			});
		}

		if (task != null) {
			// Passing true interrupts the task thread, which makes the Thread.sleep in the
			// rotation loop throw and break out.
			task.cancel(true);
		}
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onException(e);
				}
			});
		}
	}

	/**
	 * 広告表示の停止。 AsyncTaskを止める。
	 * 
	 * @return AdView
	 */
	public AdView cancel() {
		isCancelled = true;
		hideAd();
		if (task != null) {
			task.cancel(true);
		}
		return this;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// Returning zero reports no scrollable extent beyond the view's own size.
		return 0;
	}

	@Override
	protected int computeVerticalScrollRange() {
		return 0;
	}

	/**
	 * 拡張時に表示するWebViewを取得する
	 * 
	 * @return InteractiveAdView
	 */
	public InteractiveAdView getInteractiveAdView() {
		return interactiveAdView;
	}

	/**
	 * 広告を非表示にする
	 * 
	 * @return AdView
	 */
	public AdView hideAd() {
		setVisibility(INVISIBLE);
		if (interactiveAdView != null) {
			interactiveAdView.setVisibility(INVISIBLE);
		}
		return this;
	}

	/**
	 * インタラクティブ広告の拡大領域を非表示にする
	 * 
	 * @return InteractiveAdView
	 */
	public InteractiveAdView hideInteractiveAdView() {
		if (interactiveAdView != null) {
			interactiveAdView.setVisibility(INVISIBLE);
			// 広告をクリアするため空データを読み込む
			interactiveAdView.loadDataWithBaseURL(null,  null, AD_HTML_MIME_TYPE, AD_HTML_CHARSET, null);
			isExpandDisplayed = false;
		}
		return interactiveAdView;
	}

	/**
	 * 広告表示済みかどうか
	 * 
	 * @return 表示に成功していればtrue
	 */
	public boolean isAdLoaded() {
		return isAdLoaded;
	}

	/**
	 * 広告表示がなかったかどうか
	 * 
	 * @return 広告表示がなければtrue
	 */
	public boolean isAdNothing() {
		return isAdNothing;
	}

	/**
	 * 広告表示は中止されたかどうか
	 * 
	 * @return 中止されていたらtrue
	 */
	public boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * 広告表示の例外があったか
	 * 
	 * @return 例外があったらtrue
	 */
	public boolean isException() {
		return isException;
	}

	/**
	 * 広告のロード
	 * 
	 * @return AdView
	 */
	public AdView loadAd() {

		// PageID設定
		AdViewUtil.setPageid(config);

		task = new AdViewTask();
		task.execute(config);
		return this;
	}

	/**
	 * 時間差非同期で広告取得
	 *
	 */
	public class AdViewTask extends AsyncTask<java.util.Properties, Void, Void> {

		/**
		 * Captured when the task is constructed inside loadAd, on the caller's thread, so
		 * doInBackground never reads the WebView settings.
		 */
		private final String userAgent = getSettings().getUserAgentString();

		@Override
		protected void onCancelled() {
			Log.w(TAG, "AdViewTask is cancelled");
		}

		@Override
		protected Void doInBackground(java.util.Properties... params) {

			try {
				// Inside the task, isCancelled() is AsyncTask's own cancellation state, not
				// AdView's isCancelled field.
				if (isCancelled()) {
					return null;
				}

				// The third argument is half the configured ad width, for example 320 gives 160.
				adHtml = AdViewUtil.getAdHtml(AdViewUtil.getHttpClient(userAgent, config),
						AdViewUtil.getRequestUrl(config), getDpi());

				if (isCancelled()) {
					return null;
				}

				if (adHtml == null || adHtml.size() == 0) {
					onAdNothing();
				} else {
					if (isCpc && adHtml.size() > 1) {
						// CPCかつ広告HTMLが複数件の場合はローテーションスレッドを起動
						int rotationInterval = AdViewUtil.getRotationInterval(config);
						while (true) {
							// Checks AdView's cancel and exception flags as well as the task's own
							// state, so cancel(), onException and task.cancel each end the loop.
							if (isCancelled || isException || isCancelled()) {
								break;
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									ArrayList<AdBanner> list = adHtml;
									String nextHtml = null;
									// Worked example with three banners: adPos runs 0, 1, 2, then
									// wraps to 0. If adPos is past the end, nothing loads and
									// adPos steps back one, so the last rendered banner stays.
									if (adPos < list.size()) {
										nextHtml = list.get(adPos).html;
										adType = list.get(adPos).adType;
									}
									if (nextHtml != null) {
										AdView.this.loadData(nextHtml, AD_HTML_MIME_TYPE, AD_HTML_CHARSET);
										Log.d(TAG, "loadData(" + adPos + "): " + adType + " / " + nextHtml);
										adPos++;
										if (adPos >= list.size()) {
											adPos = 0;
										}
									} else {
										if (adPos > 0) {
											// CPCカラになった場合は最後にレンダリングした広告をそのまま見せていい
											adPos--;
										}
									}
								}
							});
							try {
								// The interval comes from the config and is passed to Thread.sleep
								// as milliseconds.
								Thread.sleep(rotationInterval);
							} catch (Exception ie) {
								break;
							}
						}
					} else {
						// CPC以外の場合は１件だけレンダリング
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadData(adHtml.get(0).html, AD_HTML_MIME_TYPE, AD_HTML_CHARSET);
							}
						});
						// Set on the task thread before the posted load runs, so link handling
						// already sees this banner's type.
						adType = adHtml.get(0).adType;
						Log.d(TAG, "loadData: " + adHtml.get(0).html);
					}
				}
			} catch (final Exception e) {
				// Errors are posted to the handler so onException and its listener call run on the
				// handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						onException(e);
					}
				});
			}
			return null;
		}
	}

	public class AdViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "PageFinished");
			// Fires after every loadData, so with rotation the listener receives onAdLoaded once
			// per rotated banner.
			onAdLoaded();
		}

		/**
		 * インタラクティブ広告なら拡大領域に読み込み、それ以外は外部で開く
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Expand-type banners open links in the expanded view, and other types launch an
			// external viewer. Returning true keeps the banner WebView itself from navigating.
			if (adType == AD_TYPE_EXPAND) {
				Log.d(TAG, "InteractiveAd: " + url);
				interactiveAdView.loadUrl(url);
			}
			else {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, "ReceivedError");
			onException(new Exception(String.valueOf(errorCode) + ":" + description + " " + failingUrl));
		}
	}

	/**
	 * リスナーを登録 イベントが発生したらこのリスナーにコールバックされる
	 * 
	 * @param listener
	 *            AdViewListener
	 * @return
	 */
	public AdView setAdViewListener(AdViewListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 広告を表示する
	 * 
	 * @return AdView
	 */
	public AdView showAd() {
		// After an exception the view stays hidden even if showAd is called.
		if (isException == false) {
			setVisibility(VISIBLE);
		}
		return this;
	}



	/**
	 * インタラクティブ広告を表示する領域
	 * 
	 */
	public class InteractiveAdView extends WebView {

		public InteractiveAdView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		public InteractiveAdView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public InteractiveAdView(Context context) {
			super(context);
			init();
		}

		@SuppressLint({ "JavascriptInterface" })
		private void init() {
			AdViewUtil.initView(this);
			setWebViewClient(new InteractiveAdViewClient());
			// Pages in the expanded view can call close() on the JavaScript object named by
			// JAVASCRIPT_INTERFACE. The hide is posted to the handler rather than run directly.
			addJavascriptInterface(new Object() {
				public void close() {
					handler.post(new Runnable() {
						public void run() {
							hideInteractiveAdView();
						}
					});
				}
			}, JAVASCRIPT_INTERFACE);
		}

	}

	/**
	 * インタラクティブ広告用のクライアント
	 * 
	 */
	public class InteractiveAdViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			// Skips loads with a null or about:blank URL, so only a real page shows the view and
			// fires onInteractiveAdExpand.
			if (url != null && !url.equals(URL_BLANK)) {
				Log.d(TAG, "InteractivePageFinished");
				if (listener != null) {
					listener.onInteractiveAdExpand();
				}
				view.setVisibility(VISIBLE);
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean rtn = false;
			// The first navigation loads inside the expanded view and marks it displayed. Later
			// ones open externally, and the expanded view is hidden 1000 ms afterwards, which
			// resets the flag.
			if (isExpandDisplayed == false) {
				isExpandDisplayed = true;
				rtn = super.shouldOverrideUrlLoading(view, url);
			}
			else {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideInteractiveAdView();
					}
				}, 1000);
				rtn = true;
			}
			return rtn;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, "ReceivedError");
			onException(new Exception(String.valueOf(errorCode) + ":" + description + " " + failingUrl));
		}
	}

	/**
	 * 広告幅から求めた値を取得する
	 * 
	 * @return 広告幅の半分
	 */
	@SuppressWarnings("deprecation")
	private int getDpi() {
		// Integer division truncates, so an odd width such as 321 gives 160.
		return AdViewUtil.getAdWidth(config) / 2;
	}


}
