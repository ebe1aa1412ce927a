/*
 * Tests the ad banner view and AdViewUtil under Robolectric, with a local HTTP server from
 * AdServer listening on the port of the configured "adserver" URL and answering with the lines in
 * a temporary file. serve() starts that server on its first call and only rewrites the file after
 * that, so a test can change the answer between loads. await() polls while idling the main looper,
 * so work that the view's background loading posts to the main thread runs during the wait. The
 * tests cover the banner in the title screen, its removal when nothing answers, main-thread
 * delivery, parsing of each response form, request URLs, size attributes, CPC rotation and clicks.
 */
package jp.brinovo.game.bouzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;
import jp.co.dorvalio.smarti.android.AdView;
import jp.co.dorvalio.smarti.android.util.AdBanner;
import jp.co.dorvalio.smarti.android.util.AdViewUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The ad banner, with the ad server stand-in (stubs/adserver) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/**
	 * The response file lives in this folder, which the rule deletes after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The "adserver" property gives both the port the local server binds and the base URL that
	 * getAdHtml requests.
	 */
	private final Properties config = AdViewUtil.getConfig();
	/**
	 * Stays null in tests that never call serve, so that nothing listens on the ad server's port.
	 */
	private HttpServer server;
	private Path body;

	@After
	public void tearDown() {
		// Tests that never called serve have no server to stop.
		if (server != null) {
			// A zero delay closes the server at once and frees the port for the next test.
			server.stop(0);
		}
	}

	/** Has the stand-in answer with these lines. */
	private void serve(String... lines) throws Exception {
		// The file and server are created once per test; later calls only rewrite the file, and
		// the next request gets the new lines, which the tests that serve twice rely on.
		if (body == null) {
			body = tmp.newFile().toPath();
			server = AdServer.start(URI.create(config.getProperty("adserver")).getPort(), body);
		}
		// Files.write overwrites the file and ends each line with the line separator.
		Files.write(body, Arrays.asList(lines));
	}

	/** Waits for the ad task's background work, running what it posts to the main thread. */
	private static void await(BooleanSupplier done) throws Exception {
		// Up to 250 rounds of 20 ms, about five seconds; each sleep gives the background work
		// time, and each idle runs what it has posted.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if the condition never came true within the rounds.
		assertTrue(done.getAsBoolean());
	}

	private static String shown(AdView ad) {
		// getLastLoadData is null until the view's loadData has been called.
		return shadowOf(ad).getLastLoadData() == null ? null : shadowOf(ad).getLastLoadData().data;
	}

	/** Layout attributes as name, value pairs. */
	private static AttributeSet attrs(String... pairs) {
		// Each call is answered from the name, value array; for attrs("layout_width", "320.0dip",
		// "layout_height", "50.0dip") the count is 2, name 1 is "layout_height" and value 1 is
		// "50.0dip".
		return (AttributeSet) Proxy.newProxyInstance(AttributeSet.class.getClassLoader(), new Class<?>[] { AttributeSet.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttributeCount":
						return pairs.length / 2;
					case "getAttributeName":
						return pairs[2 * (Integer) args[0]];
					case "getAttributeValue":
						// Only the index form getAttributeValue(int) answers; the two-argument
						// form by namespace and name gets null.
						return args.length == 1 ? pairs[2 * (Integer) args[0] + 1] : null;
					default:
						return method.getReturnType() == boolean.class ? false : method.getReturnType().isPrimitive() ? 0 : null;
					}
				});
	}

	/**
	 * One HTML line served: it must reach the WebView unchanged, and the view becomes visible only
	 * after the page-finished report.
	 */
	@Test
	public void bannerFromTheServerShowsInTheTitleScreen() throws Exception {
		serve("<p>ad</p>");
		Host.prepare();
		BouzuActivity activity = Robolectric.setupActivity(BouzuActivity.class);
		AdView ad = (AdView) activity.findViewById(R.id.adPapriView);
		await(() -> shown(ad) != null);
		assertEquals("<p>ad</p>", shown(ad));
		// the host's part: the WebView reports the page finished, as a device's does
		shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
		// Runs the work that onPageFinished posted before visibility is read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertSame(activity.findViewById(R.id.layoutWebView), ad.getParent());
	}

	/**
	 * With no serve call nothing answers, and the activity takes the banner out: the wait ends
	 * once the layout has three children and its first is no longer an AdView.
	 */
	@Test
	public void withNoServerTheBannerLeavesTheLayout() throws Exception {
		Host.prepare();
		BouzuActivity activity = Robolectric.setupActivity(BouzuActivity.class);
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layoutWebView);
		await(() -> layout.getChildCount() == 3 && !(layout.getChildAt(0) instanceof AdView));
		// The title screen's mode buttons still show after the banner is gone.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.do_cpu).getVisibility());
	}

	/**
	 * The anonymous subclass records, for each loadData, getSettings and setVisibility call,
	 * whether it ran on the main looper.
	 */
	@Test
	public void bannerAndFailureReachTheViewOnTheMainThread() throws Exception {
		// A quoted value loads as a banner; the unquoted one served later leaves isException true
		// and the view invisible.
		serve("var a = 'one';");
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<Boolean> onMain = Collections.synchronizedList(new ArrayList<>());
		AdView ad = new AdView(activity, Robolectric.buildAttributeSet().build()) {
			@Override
			public void loadData(String data, String mimeType, String encoding) {
				onMain.add(Looper.myLooper() == Looper.getMainLooper());
				super.loadData(data, mimeType, encoding);
			}

			@Override
			public WebSettings getSettings() {
				onMain.add(Looper.myLooper() == Looper.getMainLooper());
				return super.getSettings();
			}

			@Override
			public void setVisibility(int visibility) {
				onMain.add(Looper.myLooper() == Looper.getMainLooper());
				super.setVisibility(visibility);
			}
		};
		ad.loadAd();
		await(() -> shown(ad) != null);
		serve("var a = no quote;");
		ad.loadAd();
		await(ad::isException);
		assertEquals(View.INVISIBLE, ad.getVisibility());
		// At least three recorded calls, so the no-false check below is not passed by an empty
		// list.
		assertTrue(onMain.size() >= 3);
		assertTrue(onMain.toString(), !onMain.contains(false));
	}

	/**
	 * Five lines: an image-and-click form with escaped slashes, a "var AE" line that yields no
	 * banner, an expand form, a blank line and a text form with an escaped closing tag.
	 */
	@Test
	public void getAdHtmlReadsEachForm() throws Exception {
		serve("var i = 'ADIMAGE:http:\\/\\/ads\\/i.png\"|CLICK:http:\\/\\/ads\\/c\"';", "var AE = 'skipped';",
				"var e = 'EXPAND:x:http://ads/e.png\",y:http://ads/go\"';", "", "var t = '<b>text<\\/b>';");
		String url = config.getProperty("adserver") + "/";
		// 160 is the density that appears as target-densitydpi in each banner page's viewport
		// meta.
		List<AdBanner> ads = AdViewUtil.getAdHtml(AdViewUtil.getHttpClient("ua", config), url, 160);
		assertEquals(3, ads.size());
		String page = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=160\" />";
		assertTrue(ads.get(0).html.startsWith(page));
		assertTrue(ads.get(0).html.endsWith("<body><A HREF=\"http://ads/c\" border=\"0\"><IMG SRC=\"http://ads/i.png\"></A></body></html>"));
		assertTrue(ads.get(1).html.endsWith("<body><A HREF=\"http://ads/go\" border=\"0\"><IMG SRC=\"http://ads/e.png\"></A></body></html>"));
		assertTrue(ads.get(2).html.endsWith("<body><b>text</b></body></html>"));
		// The image and text forms give adType 0, the expand form 1; the expand banner links its y
		// URL around its x image.
		assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(ads.get(0).adType, ads.get(1).adType, ads.get(2).adType));
		// When the response has markup lines, one banner comes back: the non-empty lines joined
		// with no separator, the var line kept as is, and no page wrapper.
		serve("", "<div>", "<a href=\"http://ads/\">ad</a>", "var x = 'y';", "</div>");
		ads = AdViewUtil.getAdHtml(AdViewUtil.getHttpClient("ua", config), url, 160);
		assertEquals(1, ads.size());
		assertEquals("<div><a href=\"http://ads/\">ad</a>var x = 'y';</div>", ads.get(0).html);
	}

	@Test
	public void requestUrlAsksOneSlotOrTheRotationsSlots() {
		Properties p = new Properties();
		for (String key : new String[] { "adserver", "lang", "gms", "sdkv", "pageid", "site", "area", "aamsz", "cl" }) {
			p.setProperty(key, key.toUpperCase());
		}
		String base = "ADSERVER/bservers/AAMALL/LANG=LANG/GMS=GMS/SDKV=SDKV/pageid=PAGEID/SITE=SITE/AREA=AREA/AAMSZ=AAMSZ/CL=CL/";
		// Without CPC the URL ends in the single slot AAMB1 with no trailing slash.
		assertEquals(base + "AAMB1", AdViewUtil.getRequestUrl(p));
		AdViewUtil.setCpc("true", p);
		AdViewUtil.setRotationNum("3", p);
		// With CPC "true" and a rotation of 3, slots AAMB1 to AAMB3 each end in a slash.
		assertEquals(base + "AAMB1/AAMB2/AAMB3/", AdViewUtil.getRequestUrl(p));
	}

	@Test
	public void sizeFallsBackToTheLayoutOnlyWithoutAamsz() {
		AttributeSet layout = attrs("layout_width", "320.0dip", "layout_height", "50.0dip");
		Properties p = AdViewUtil.getAttributeSettings(layout, new Properties());
		// With no aamsz, the layout's 320.0dip by 50.0dip becomes "320X50" in both aamsz and cl.
		assertEquals("320X50", p.getProperty("aamsz"));
		assertEquals("320X50", p.getProperty("cl"));
		p = new Properties();
		p.setProperty("aamsz", "300X250");
		AdViewUtil.getAttributeSettings(layout, p);
		assertEquals("300X250", p.getProperty("aamsz"));
		// A preset aamsz is kept and cl stays unset.
		assertNull(p.getProperty("cl"));
	}

	/**
	 * Three banners served; with a 40 ms interval the view must show one, two, three and then one
	 * again before cancel stops it.
	 */
	@Test
	public void cpcRotatesThroughTheBannersUntilCancel() throws Exception {
		serve("var a = 'one';", "var b = 'two';", "var c = 'three';");
		Activity activity = Robolectric.setupActivity(Activity.class);
		AdView ad = new AdView(activity, Robolectric.buildAttributeSet().build());
		// as CPC="true" ROTATION_INTERVAL="40" in the view's attributes would set them
		Field config = AdView.class.getDeclaredField("config");
		// config and isCpc are private, so they are set through reflection.
		Field cpc = AdView.class.getDeclaredField("isCpc");
		config.setAccessible(true);
		cpc.setAccessible(true);
		((Properties) config.get(ad)).setProperty("rotationInterval", "40");
		cpc.set(ad, true);
		ad.loadAd();
		List<String> seen = new ArrayList<>();
		await(() -> {
			String now = shown(ad);
			// A value is recorded only when it differs from the last one, so repeated polls of the
			// same banner count once; four entries mean the rotation wrapped to the first.
			if (now != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now))) {
				seen.add(now);
			}
			return seen.size() == 4;
		});
		for (int i = 0; i < 4; i++) {
			assertTrue(seen.get(i).endsWith("<body>" + new String[] { "one", "two", "three", "one" }[i] + "</body></html>"));
		}
		ad.cancel();
		// Lets a load already under way land before the last banner is taken.
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		String last = shown(ad);
		// 200 ms is five intervals; an unchanged banner shows that the rotation stopped.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(last, shown(ad));
		// No page-finished report is sent here, and the view is still invisible.
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	@Test
	public void clickOpensTheBrowserOrExpandsTheInteractiveAd() throws Exception {
		serve("var i = 'ADIMAGE:http://ads/i.png\"|CLICK:http://ads/c\"';");
		Activity activity = Robolectric.setupActivity(Activity.class);
		AdView ad = new AdView(activity, Robolectric.buildAttributeSet().build());
		ad.loadAd();
		await(() -> shown(ad) != null);
		// A click on the image banner's link starts an ACTION_VIEW intent for that URL.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://ads/c");
		// getNextStartedActivity removes the intent it returns, so the null check at the end sees
		// only what the second click started.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ads/c", browser.getDataString());
		String image = shown(ad);
		serve("var e = 'EXPAND:x:http://ads/e.png\",y:http://ads/go\"';");
		ad.loadAd();
		await(() -> !image.equals(shown(ad)));
		// A click on the expand banner's link loads into the interactive ad view instead, and no
		// activity is started.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://ads/go");
		assertEquals("http://ads/go", shadowOf(ad.getInteractiveAdView()).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
