package jp.brinovo.game.bouzu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.webkit.WebView;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A game page run in HtmlUnit: URLs that BouzuActivity loads into its WebView run here, and the
 * page's JSConnection calls are collected as "method argument".
 */
final class GamePage implements AutoCloseable {
	private static final String ASSETS = "file:///android_asset/";
	private final WebClient client = new WebClient();
	private HtmlPage page;

	/** Records every URL that a WebView loads (Robolectric's shadow keeps only the last). */
	@Implements(WebView.class)
	public static class Recorder extends ShadowWebView {
		/**
		 * The tests read this list through Shadow.extract. It holds every URL in load order.
		 */
		final List<String> urls = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// Calling super keeps getLastLoadedUrl() working for the tests that use it.
			super.loadUrl(url);
		}
	}

	GamePage load(String url) throws Exception {
		// A javascript: URL runs in the current page, so a page must have been loaded first.
		if (url.startsWith("javascript:")) {
			page.executeJavaScript(url.substring("javascript:".length()));
		} else {
			page = client.getPage(new File("src/main/assets", url.substring(ASSETS.length())).toURI().toURL());
			// Each page load replaces JSConnection with a recorder, so calls queue as "method
			// argument".
			page.executeJavaScript("var sent = []; var JSConnection = {"
					+ " SoundEffectAndroid: function (a) { sent.push('SoundEffectAndroid ' + a); },"
					+ " RestartAndroid: function (a) { sent.push('RestartAndroid ' + a); } };");
		}
		return this;
	}

	Object js(String code) {
		return page.executeJavaScript(code).getJavaScriptResult();
	}

	/** A tap on the pile, then the page's timers run out. */
	void tap() throws Exception {
		page.getElementById("pile").click();
		client.waitForBackgroundJavaScript(5000);
	}

	/** The calls sent since the last look. */
	List<String> sent() {
		// The queue is read and emptied in one script, so no call is returned twice.
		String all = String.valueOf(js("var s = sent.join('\\n'); sent = []; s"));
		// An empty join gives "", which becomes an empty list rather than [""].
		return all.isEmpty() ? new ArrayList<String>() : Arrays.asList(all.split("\n"));
	}

	@Override
	public void close() {
		client.close();
	}
}
