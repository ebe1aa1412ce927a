package jp.brinovo.game.bouzu;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a loading dialog titled by locale while a page loads. A new page start dismisses the dialog
 * of the one before.
 */
public class CustomWebViewClient extends WebViewClient {
	//ダイアログ作成
	private Dialog dlg_msg = null;
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(dlg_msg != null) {
			dlg_msg.dismiss();
		}
		dlg_msg = new Dialog(view.getContext());
		if(Common.isJP()) {
			dlg_msg.setTitle("ロード中...");
		}else {
			dlg_msg.setTitle("Now Loading...");
		}
		dlg_msg.show();
	}
	
	//ダイアログ削除(WebViewが終わった際)
	@Override
	public void onPageFinished(WebView view, String url) {
		if(dlg_msg != null) {
			dlg_msg.dismiss();
		}
		dlg_msg = null;
	}
}
