/*
 * Drives BouzuActivity through Robolectric's activity controller, with GamePage.Recorder as the
 * WebView shadow so every loaded URL is kept in order. Before each test Host.prepare gives the raw
 * sounds their media info and binds the real SoundService, whose players the tests read back to
 * see what plays. choose() clicks a mode button and answers the card-count dialog, and ranking()
 * reads the app's result table straight from its database. The tests cover the title screen, music
 * and sound effects across the lifecycle, the Back key, the menu, starting a game, a whole game
 * run in HtmlUnit, and result recording with restart.
 */
package jp.brinovo.game.bouzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.Recorder.class)
public class BouzuActivityTest {
	/**
	 * The title page URL; Return and a declined restart must load it again.
	 */
	private static final String TITLE = "file:///android_asset/bouzu/xperia.html";
	/**
	 * The game page prefix: "_en.html" is added under the default locale and ".html" under the ja
	 * qualifier, as the tests expect.
	 */
	private static final String GAME = "file:///android_asset/bouzu/xperia-game";
	private Application app;
	private SoundService sound;
	private ActivityController<BouzuActivity> controller;
	private BouzuActivity activity;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The service must be bound for BouzuActivity's bindService before start() builds the
		// activity.
		sound = Host.prepare();
	}

	private void start() {
		// setup runs create, start and resume; the idle runs what those posted before the views
		// are read.
		controller = Robolectric.buildActivity(BouzuActivity.class).setup();
		ShadowLooper.idleMainLooper();
		activity = controller.get();
		web = (WebView) activity.findViewById(R.id.web_view);
	}

	private List<String> urls() {
		// The Recorder's list belongs to the web view's shadow; clearing it in a test leaves only
		// the URLs loaded after that.
		return ((GamePage.Recorder) Shadow.extract(web)).urls;
	}

	/** Clicks a mode button, picks the card count (or Cancel with -1) in the dialog. */
	private AlertDialog choose(int mode, int item) {
		// The click opens the card-count dialog; a negative item presses Cancel, any other picks
		// that list row and presses OK.
		activity.findViewById(mode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (item < 0) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			shadowOf(dialog).clickOnItem(item);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	private String ranking() {
		// Opens the same database file the app writes, and lists rows by _id as "user win num;".
		SQLiteDatabase db = app.openOrCreateDatabase("bouzu_ranking.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select user, win, num from tbl_ranking order by _id", null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			rows.append(c.getString(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getInt(2)).append(';');
		}
		c.close();
		db.close();
		return rows.toString();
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
		// A non-numeric id must not start any of the effect players 0 to 3, while "3" starts
		// player 3.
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
		// Pause and stop must pause the music, and restart with resume must play it again.
		controller.pause().stop();
		assertFalse(Host.player(sound, null).isPlaying());
		controller.restart().resume();
		assertTrue(Host.player(sound, null).isPlaying());
	}

	@Test
	public void soundOffInSettingSilencesMusicAndEffects() throws Exception {
		// SoundMode false is saved before the activity starts, so it reads sound as off from the
		// start.
		app.getSharedPreferences("BouzuPref", Context.MODE_PRIVATE).edit().putBoolean("SoundMode", false).commit();
		start();
		Host.page(web, "SoundEffectAndroid", "1");
		assertFalse(Host.player(sound, null).isPlaying());
		assertFalse(Host.player(sound, 1).isPlaying());
	}

	@Test
	public void backSavesSettingUnbindsStopsServiceAndFinishes() {
		start();
		// One Back press saves SoundMode, unbinds once, stops SoundService and finishes the
		// activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(app.getSharedPreferences("BouzuPref", Context.MODE_PRIVATE).contains("SoundMode"));
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(SoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Back held: the key repeats before the activity is gone
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		// The repeated key adds no second unbind and stops nothing more.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void menuItemsOpenTheirScreensOrReturnToTitle() {
		start();
		activity.openOptionsMenu();
		ShadowLooper.idleMainLooper();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Four items, with Return first; ids Menu.FIRST + 2 to + 4 open the ranking, help and
		// config screens in that order.
		assertEquals(4, menu.size());
		assertEquals("Return", menu.getItem(0).getTitle().toString());
		Class<?>[] screens = { BouzuRankingActivity.class, HowtoActivity.class, BouzuConfigActivity.class };
		for (int i = 0; i < screens.length; i++) {
			assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 2 + i));
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertNotNull(next);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// A mode click hides the mode buttons; the Return item, id Menu.FIRST + 1, shows them
		// again and reloads the title page.
		activity.findViewById(R.id.do_cpu).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.do_cpu).getVisibility());
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.do_cpu).getVisibility());
		assertEquals(TITLE, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void modeButtonAsksTheCardCountAndOkStartsTheGame() {
		start();
		// Cancelling leaves the title in place; the dialog offers 10, 30, 50 and 100 cards with 30
		// checked.
		AlertDialog dialog = choose(R.id.do_cpu, -1);
		assertEquals(Arrays.asList("10", "30", "50", "100"), Arrays.asList(shadowOf(dialog).getItems()));
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		assertEquals(TITLE, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.do_users).getVisibility());
		// Cleared so that the list holds only what starting the game loads.
		urls().clear();
		choose(R.id.do_users, 2);
		assertEquals(View.GONE, activity.findViewById(R.id.do_cpu).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.do_users).getVisibility());
		// Item 2 is 50 cards and the players button is mode 1; with no saved CardViewTime the
		// activity sends 3000 ms.
		assertEquals(Arrays.asList(GAME + "_en.html", "javascript:newGame(1,50);", "javascript:setCardDisplayMsec(3000);"), urls());
	}

	@Test
	@Config(qualifiers = "ja")
	public void gamePagePlaysToItsEndAndItsCallsReachTheActivity() throws Exception {
		// A 1 ms card display lets the page's timers end within each tap.
		app.getSharedPreferences("BouzuPref", Context.MODE_PRIVATE).edit().putInt("CardViewTime", 1).commit();
		start();
		choose(R.id.do_cpu, 0);
		// Index 0 is the title page loaded at start, index 1 the Japanese game page.
		assertEquals(GAME + ".html", urls().get(1));
		Set<Integer> effects = new HashSet<>();
		String end = null;
		try (GamePage page = new GamePage()) {
			// Every URL the activity loaded is replayed into HtmlUnit in order, so the page there
			// is in the same state.
			for (String url : urls()) {
				page.load(url);
			}
			// Ten cards end the game within ten taps; each call the page sent is passed to the
			// activity's JSConnection.
			for (int i = 0; i < 10 && end == null; i++) {
				page.tap();
				for (String call : page.sent()) {
					String[] sent = call.split(" ", 2);
					Host.page(web, sent[0], sent[1]);
					if (sent[0].equals("RestartAndroid")) {
						// RestartAndroid carries "name,count,name,count"; any other call carries
						// an effect id.
						end = sent[1];
					} else {
						effects.add(Integer.parseInt(sent[1]));
					}
				}
			}
		}
		String[] counts = end.split(",");
		// The result dialog lists each player's count from the page's end call, in the Japanese
		// wording.
		assertEquals("プレイヤー壱さん\t\t" + counts[1] + "枚\nプレイヤー弐さん\t\t" + counts[3] + "枚",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		for (int id : effects) {
			// An id above 0 for every effect means no tap was refused, and each of those players
			// must be playing.
			assertTrue(id > 0 && Host.player(sound, id).isPlaying());
		}
	}

	@Test
	public void resultIsRecordedAndRestartReplaysWithTheSameModeAndCount() throws Exception {
		start();
		choose(R.id.do_users, 0);
		// Player 2 has more cards, so the title names them, and the ranking records 0 wins, 3
		// cards and 1 win, 7 cards.
		Host.page(web, "RestartAndroid", "PLAYER 1,3,PLAYER 2,7");
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("PLAYER 2 WIN !!", shadowOf(result).getTitle().toString());
		assertEquals("PLAYER 1 0 3;PLAYER 2 1 7;", ranking());
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// OK starts a new game with the mode and count chosen before: players mode 1, 10 cards.
		assertEquals("javascript:newGame(1,10);", shadowOf(web).getLastLoadedUrl());
		Host.page(web, "RestartAndroid", "PLAYER 1,5,PLAYER 2,5");
		result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DRAW", shadowOf(result).getTitle().toString());
		// A 5 to 5 draw adds no win, and each count adds to the stored one: 3 + 5 = 8 and 7 + 5 =
		// 12.
		assertEquals("PLAYER 1 0 8;PLAYER 2 1 12;", ranking());
		result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Declining returns to the title page with the mode buttons shown.
		assertEquals(TITLE, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.do_cpu).getVisibility());
	}
}
