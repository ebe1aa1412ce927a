/*
 * Runs BouzuActivity through its lifecycle under Robolectric with Host providing the sounds and
 * SoundService, then prints the title page URL, each mode button's label and visibility, and
 * whether music plays. It then waits for the banner at the layout's first position and prints its
 * HTML, or reports that the banner was taken out.
 */
package jp.brinovo.game.bouzu;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import jp.co.dorvalio.smarti.android.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start (not a test): Robolectric hosts the real BouzuActivity through its
 * lifecycle, and this prints what the title screen shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class BouzuStart {
	@Test
	public void start() throws Exception {
		SoundService sound = Host.prepare();
		BouzuActivity activity = Robolectric.setupActivity(BouzuActivity.class);
		ShadowLooper.idleMainLooper();
		WebView web = (WebView) activity.findViewById(R.id.web_view);
		System.out.println("== Bouzu mekuri ==");
		System.out.println("page:   " + shadowOf(web).getLastLoadedUrl());
		for (int id : new int[] { R.id.do_cpu, R.id.do_users }) {
			Button b = (Button) activity.findViewById(id);
			System.out.println("button: " + b.getText() + (b.getVisibility() == View.VISIBLE ? " (visible)" : " (hidden)"));
		}
		System.out.println("music:  " + (Host.player(sound, null).isPlaying() ? "playing" : "silent"));
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layoutWebView);
		// Up to 100 rounds of 50 ms, ending early once the banner has data or is no longer the
		// layout's first child.
		for (int i = 0; i < 100 && layout.getChildAt(0) instanceof AdView
				&& shadowOf((AdView) layout.getChildAt(0)).getLastLoadData() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// A first child that is still an AdView here got its data; otherwise the activity took the
		// banner out.
		if (layout.getChildAt(0) instanceof AdView) {
			AdView ad = (AdView) layout.getChildAt(0);
			// the host's part: the WebView reports the banner's page finished, as a device's does
			shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
			// Runs what the page-finished report posted, so the printed visibility follows it.
			ShadowLooper.idleMainLooper();
			System.out.println("banner: " + shadowOf(ad).getLastLoadData().data.trim()
					+ (ad.getVisibility() == View.VISIBLE ? " (visible)" : " (hidden)"));
		} else {
			System.out.println("banner: removed (no ad server answered)");
		}
	}
}
