/*
 * Shows a locale-dependent help page from the app's bundled assets in a WebView, with JavaScript
 * enabled. A loading dialog is shown while the page loads. A back button, whose images are also
 * picked by locale, closes the screen.
 */
package jp.brinovo.game.bouzu;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

public class HowtoActivity extends Activity implements View.OnClickListener {
	private static final String HTML_BOUZU_HELP 	= "file:///android_asset/bouzu/howto.html";
	private static final String HTML_BOUZU_HELP_EN 	= "file:///android_asset/bouzu/howto_en.html";
	private String strBouzuHelp;
	private WebView webview;
	private int btn_res = 0;
	private int btn_res_d = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//タイトル非表示状態
		setContentView(R.layout.howto);
		
		webview = (WebView)findViewById(R.id.web_view);
		// The client shows a loading dialog while the page loads and dismisses it when loading
		// finishes.
		webview.setWebViewClient(new CustomWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		// The initial scale of 100 shows the page at 100 percent.
		webview.setInitialScale(100);
	
		if(Common.isJP()) {
			strBouzuHelp = HTML_BOUZU_HELP;
			btn_res = R.drawable.btn_back1;
			btn_res_d = R.drawable.btn_back2;
		}else {
			strBouzuHelp = HTML_BOUZU_HELP_EN;
			btn_res = R.drawable.en_btn_back1;
			btn_res_d = R.drawable.en_btn_back2;
		}
		// The URL is loaded only after the locale branch has set strBouzuHelp.
		webview.loadUrl(strBouzuHelp);
		
		//戻るボタンの処理
		final ImageButton   button = (ImageButton)findViewById(R.id.do_return);
		button.setImageResource(btn_res);
		button.setOnClickListener(this);
		button.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				Common.onTouchEvent(button, event, btn_res, btn_res_d);
				// Returning false lets the touch continue, so the click still reaches onClick.
				return false;	
			}
		});
	}

	@Override
	public void onClick(View view) {
		if( view.getId() == R.id.do_return ) {
			finish();
		}
	}
}
