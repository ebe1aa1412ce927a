/*
 * Tests the ranking, config and help screens and the pressed image of image buttons under
 * Robolectric, using the app's shared preferences and ranking database. rows() renders each list
 * row and reads its three text views, clear() answers the clear dialog, and image() gives the
 * resource a button's drawable came from. The config test also starts BouzuActivity so that saved
 * settings can be seen taking effect when it comes back.
 */
package jp.brinovo.game.bouzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Ranking, Config and Help screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences("BouzuPref", Context.MODE_PRIVATE);

	/**
	 * Each row is built by the adapter and read as "user win num;".
	 */
	private static String rows(BouzuRankingActivity ranking) {
		ListAdapter adapter = ranking.getListAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, ranking.getListView());
			for (int id : new int[] { R.id.user_text, R.id.win_text, R.id.num_text }) {
				rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.num_text ? ";" : " ");
			}
		}
		return rows.toString();
	}

	/**
	 * Presses the clear button, then the given dialog button, then runs what the dialog posted.
	 */
	private static void clear(BouzuRankingActivity ranking, int button) {
		ranking.findViewById(R.id.do_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static int image(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rankingListsResultsAndClearAsksBeforeResetting() {
		// Two results are added before the screen opens, so its list shows them.
		RankSQLiteCtrl ctrl = new RankSQLiteCtrl();
		ctrl.SQLiteAdd(app, "PLAYER 1", 1, 12);
		ctrl.SQLiteAdd(app, "PLAYER 2", 0, 7);
		BouzuRankingActivity ranking = Robolectric.setupActivity(BouzuRankingActivity.class);
		assertEquals("PLAYER 1 1 12;PLAYER 2 0 7;", rows(ranking));
		clear(ranking, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("PLAYER 1 1 12;PLAYER 2 0 7;", rows(ranking));
		// Cancel changes nothing; OK sets each player's wins and count to 0 and keeps the names.
		clear(ranking, DialogInterface.BUTTON_POSITIVE);
		assertEquals("PLAYER 1 0 0;PLAYER 2 0 0;", rows(ranking));
		ranking.findViewById(R.id.do_return).performClick();
		assertTrue(ranking.isFinishing());
	}

	@Test
	@Config(qualifiers = "ja")
	public void rankingDatabaseCreatedByEitherClassHoldsTheSamePlayers() {
		// Opening the ranking screen first creates the table with the two Japanese names at 0.
		ActivityController<BouzuRankingActivity> ranking = Robolectric.buildActivity(BouzuRankingActivity.class).setup();
		assertEquals("プレイヤー壱 0 0;プレイヤー弐 0 0;", rows(ranking.get()));
		new RankSQLiteCtrl().SQLiteAdd(app, "プレイヤー弐", 1, 9);
		// The added result shows after pause and resume, so the list is reloaded on resume.
		ranking.pause().resume();
		assertEquals("プレイヤー壱 0 0;プレイヤー弐 1 9;", rows(ranking.get()));
	}

	@Test
	public void configSavesOnlyWithDoneAndBouzuActivityAppliesItOnItsNextStart() throws Exception {
		// 2000 ms saved beforehand must appear as spinner position 1, "2 seconds".
		pref.edit().putInt("CardViewTime", 2000).commit();
		SoundService sound = Host.prepare();
		ActivityController<BouzuActivity> main = Robolectric.buildActivity(BouzuActivity.class).setup();
		// A game is started with the dialog's preset count before BouzuActivity is stopped.
		main.get().findViewById(R.id.do_cpu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		main.pause().stop();
		// The first pass changes both settings without Done, and the second pass must still see
		// the old values; only Done in the second pass saves.
		for (boolean done : new boolean[] { false, true }) {
			BouzuConfigActivity config = Robolectric.setupActivity(BouzuConfigActivity.class);
			ToggleButton toggle = (ToggleButton) config.findViewById(R.id.do_bgm_state);
			Spinner time = (Spinner) config.findViewById(R.id.timeSpinner);
			assertTrue(toggle.isChecked());
			assertEquals(1, time.getSelectedItemPosition());
			assertEquals("2 seconds", time.getSelectedItem());
			toggle.performClick();
			time.setSelection(3);
			if (done) {
				config.findViewById(R.id.do_compleate).performClick();
				assertTrue(config.isFinishing());
			}
		}
		assertFalse(pref.getBoolean("SoundMode", true));
		// Position 3 is saved as 5000 ms and the toggle as sound off.
		assertEquals(5000, pref.getInt("CardViewTime", 0));
		main.restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertFalse(Host.player(sound, null).isPlaying());
		WebView web = (WebView) main.get().findViewById(R.id.web_view);
		// After the restart music stays off and the new card time is sent to the page.
		assertEquals("javascript:setCardDisplayMsec(5000);", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void configShowsTheFirstTimeForASavedTimeNotInTheList() {
		// 1 ms is not one of the spinner's times, so position 0 shows, and Done saves position 0
		// as 1000.
		pref.edit().putInt("CardViewTime", 1).commit();
		BouzuConfigActivity config = Robolectric.setupActivity(BouzuConfigActivity.class);
		assertEquals(0, ((Spinner) config.findViewById(R.id.timeSpinner)).getSelectedItemPosition());
		config.findViewById(R.id.do_compleate).performClick();
		assertEquals(1000, pref.getInt("CardViewTime", 0));
	}

	@Test
	@Config(qualifiers = "ja")
	public void helpLoadsThePageForTheLocaleAndBackCloses() {
		HowtoActivity help = Robolectric.setupActivity(HowtoActivity.class);
		WebView web = (WebView) help.findViewById(R.id.web_view);
		// Under ja the help page has no "_en" suffix and the back button uses btn_back1.
		assertEquals("file:///android_asset/bouzu/howto.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(R.drawable.btn_back1, image((ImageButton) help.findViewById(R.id.do_return)));
		help.findViewById(R.id.do_return).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void buttonImageSwapsWhilePressed() {
		BouzuConfigActivity config = Robolectric.setupActivity(BouzuConfigActivity.class);
		ImageButton done = (ImageButton) config.findViewById(R.id.do_compleate);
		// Under the default locale the Done button shows en_btn_done1.
		assertEquals(R.drawable.en_btn_done1, image(done));
		// DOWN shows the pressed image, MOVE leaves it, CANCEL and UP restore the normal one.
		int[][] touches = { { MotionEvent.ACTION_DOWN, R.drawable.en_btn_done2 }, { MotionEvent.ACTION_MOVE, R.drawable.en_btn_done2 },
				{ MotionEvent.ACTION_CANCEL, R.drawable.en_btn_done1 }, { MotionEvent.ACTION_DOWN, R.drawable.en_btn_done2 },
				{ MotionEvent.ACTION_UP, R.drawable.en_btn_done1 } };
		for (int[] touch : touches) {
			done.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 1, 1, 0));
			assertEquals(touch[1], image(done));
		}
	}
}
