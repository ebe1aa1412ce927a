package jp.brinovo.game.bouzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BouzuActivityTest {
	private static final String TITLE = "file:///android_asset/bouzu/xperia.html";
	private Application app;
	private SoundService sound;
	private ActivityController<BouzuActivity> controller;
	private BouzuActivity activity;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sound = Host.prepare();
	}

	private void start() {
		controller = Robolectric.buildActivity(BouzuActivity.class).setup();
		ShadowLooper.idleMainLooper();
		activity = controller.get();
		web = (WebView) activity.findViewById(R.id.web_view);
	}

	@Test
	public void startShowsTitleAndPlaysMusic() throws Exception {
		start();
		assertEquals(TITLE, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.do_cpu).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.do_users).getVisibility());
		assertTrue(Host.player(sound, null).isPlaying());
	}

	@Test
	public void soundEffectIdReachesServiceAndUnknownIdIsIgnored() throws Exception {
		start();
		Host.page(web, "SoundEffectAndroid", "x");
		for (int i = 0; i < 4; i++) {
			assertFalse(Host.player(sound, i).isPlaying());
		}
		Host.page(web, "SoundEffectAndroid", "3");
		assertTrue(Host.player(sound, 3).isPlaying());
	}

	@Test
	public void stopPausesMusicAndRestartResumesIt() throws Exception {
		start();
		controller.pause().stop();
		assertFalse(Host.player(sound, null).isPlaying());
		controller.restart().resume();
		assertTrue(Host.player(sound, null).isPlaying());
	}

	@Test
	public void soundOffInSettingSilencesMusicAndEffects() throws Exception {
		app.getSharedPreferences("BouzuPref", Context.MODE_PRIVATE).edit().putBoolean("SoundMode", false).commit();
		start();
		Host.page(web, "SoundEffectAndroid", "1");
		assertFalse(Host.player(sound, null).isPlaying());
		assertFalse(Host.player(sound, 1).isPlaying());
	}

	@Test
	public void backSavesSettingUnbindsStopsServiceAndFinishes() {
		start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(app.getSharedPreferences("BouzuPref", Context.MODE_PRIVATE).contains("SoundMode"));
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(SoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuItemsOpenTheirScreensOrReturnToTitle() {
		start();
		activity.openOptionsMenu();
		ShadowLooper.idleMainLooper();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(4, menu.size());
		assertEquals("Return", menu.getItem(0).getTitle().toString());
		Class<?>[] screens = { BouzuRankingActivity.class, HowtoActivity.class, BouzuConfigActivity.class };
		for (int i = 0; i < screens.length; i++) {
			assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 2 + i));
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertNotNull(next);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		activity.findViewById(R.id.do_cpu).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.do_cpu).getVisibility());
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.do_cpu).getVisibility());
		assertEquals(TITLE, shadowOf(web).getLastLoadedUrl());
	}
}
