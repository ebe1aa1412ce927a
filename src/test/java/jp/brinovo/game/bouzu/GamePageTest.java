/*
 * Runs the game page script in HtmlUnit through GamePage. open() loads a page, sets a 1 ms card
 * display so each tap's timers end inside tap(), starts a 10-card game in the given mode and
 * replaces the pile with a fixed array, so every draw is known. state() reads player 1's count,
 * player 2's count, the field, the pile length and whose turn it is as one comma string.
 */
package jp.brinovo.game.bouzu;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game pages' script, in HtmlUnit (under Robolectric, which gives its script engine android.os). */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest {
	private final GamePage page = new GamePage();

	@After
	public void tearDown() {
		page.close();
	}

	private GamePage open(String name, int mode, String pile) throws Exception {
		page.load("file:///android_asset/bouzu/" + name);
		page.load("javascript:setCardDisplayMsec(1);");
		page.load("javascript:newGame(" + mode + ",10);");
		page.js("pile = " + pile);
		return page;
	}

	private String state() {
		return String.valueOf(page.js("counts[0] + ',' + counts[1] + ',' + field + ',' + pile.length + ',' + turn"));
	}

	@Test
	public void eachCardDoesWhatTheRulesSayAndTheEndSendsTheCounts() throws Exception {
		// Cards come from the end of the pile: man and man go to players 1 and 2, monk moves
		// player 1's card and itself to the field (2), and princess gives player 2 the field, 1 +
		// 2 + 1 = 4.
		open("xperia-game_en.html", 1, "['princess', 'monk', 'man', 'man']");
		page.tap();
		assertEquals("1,0,0,3,1", state());
		page.tap();
		assertEquals("1,1,0,2,0", state());
		page.tap();
		assertEquals("0,1,2,1,1", state());
		page.tap();
		// Effect ids seen here: 1 for man, 3 for monk, 2 for princess.
		assertEquals(Arrays.asList("SoundEffectAndroid 1", "SoundEffectAndroid 1", "SoundEffectAndroid 3",
				"SoundEffectAndroid 2", "RestartAndroid PLAYER 1,0,PLAYER 2,4"), page.sent());
	}

	@Test
	public void cpuPlaysItsOwnTurnsOnlyAgainstTheCpu() throws Exception {
		// Against the CPU (mode 0) one tap also plays the CPU's draw: player 1 keeps a man, the
		// CPU's monk goes to the field, and the turn is back at 0.
		open("xperia-game_en.html", 0, "['man', 'monk', 'man']");
		page.tap();
		assertEquals("1,0,1,1,0", state());
		assertEquals(Arrays.asList("SoundEffectAndroid 1", "SoundEffectAndroid 3"), page.sent());
		open("xperia-game_en.html", 1, "['man', 'monk', 'man']");
		page.tap();
		// With two players (mode 1) the same tap draws only once and passes the turn.
		assertEquals("1,0,0,2,1", state());
	}

	@Test
	public void refusedTapSendsZeroAndChangesNothing() throws Exception {
		page.load("file:///android_asset/bouzu/xperia-game_en.html");
		// Tapping before any newGame is refused with effect 0.
		page.tap();
		assertEquals(Arrays.asList("SoundEffectAndroid 0"), page.sent());
		open("xperia-game_en.html", 0, "['man', 'man', 'man', 'man']");
		// In CPU mode a tap on turn 1 is refused and the four cards stay.
		page.js("turn = 1");
		page.tap();
		assertEquals("0,0,0,4,1", state());
		// With a 60 second display the second tap comes while the first card shows, so it is
		// refused.
		page.load("javascript:setCardDisplayMsec(60000);");
		page.js("turn = 0");
		page.tap();
		page.tap();
		assertEquals("1,0,0,3,0", state());
		assertEquals(Arrays.asList("SoundEffectAndroid 0", "SoundEffectAndroid 1", "SoundEffectAndroid 0"), page.sent());
	}

	@Test
	public void endSendsJapaneseNamesAndNewGameStartsAfresh() throws Exception {
		open("xperia-game.html", 0, "['monk']");
		page.tap();
		assertEquals(Arrays.asList("SoundEffectAndroid 3", "RestartAndroid プレイヤー壱,0,プレイヤー弐,0"), page.sent());
		page.load("javascript:newGame(1,100);");
		// newGame(1,100) resets counts, field and turn and builds 12 monks, 21 princesses and 67
		// men; newGame(0,10) builds 1, 2 and 7.
		assertEquals("0,0,0,100,0", state());
		assertEquals("12,21,67", page.js("['monk', 'princess', 'man'].map(function (k) {"
				+ " return pile.filter(function (c) { return c == k; }).length; }).join()"));
		page.load("javascript:newGame(0,10);");
		assertEquals("1,2,7", page.js("['monk', 'princess', 'man'].map(function (k) {"
				+ " return pile.filter(function (c) { return c == k; }).length; }).join()"));
		page.tap();
		// In CPU mode one tap draws for both sides, leaving 8 of 10.
		assertEquals(8, ((Number) page.js("pile.length")).intValue());
	}
}
