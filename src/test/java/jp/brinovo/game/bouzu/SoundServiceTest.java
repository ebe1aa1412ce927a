/*
 * Tests SoundService under Robolectric through the binder interface its onBind returns, idling the
 * main looper so playback time advances and reading player state through shadows. Each test builds
 * a fresh service with Host.prepare and reaches its players with Host.player, where null picks the
 * music player and 0 to 3 pick the effect players.
 */
package jp.brinovo.game.bouzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {

	@Test
	public void effectStillPlayingIsRewound() throws Exception {
		SoundService service = Host.prepare();
		ISoundService sound = ISoundService.Stub.asInterface(service.onBind(null));
		MediaPlayer bouzu = Host.player(service, 3);
		sound.playSoundEffect(3);
		// Idling 200 ms moves the effect forward, so the later zero position can only come from a
		// rewind and not from a fresh player.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(bouzu.isPlaying());
		assertTrue(bouzu.getCurrentPosition() >= 200);
		sound.playSoundEffect(3);
		ShadowLooper.idleMainLooper();
		assertTrue(bouzu.isPlaying());
		assertEquals(0, bouzu.getCurrentPosition());
	}

	@Test
	public void musicPlaysAgainAfterRelease() throws Exception {
		SoundService service = Host.prepare();
		ISoundService sound = ISoundService.Stub.asInterface(service.onBind(null));
		// as on a device, a call in the wrong state fails
		shadowOf(Host.player(service, null)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		sound.startBGM();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// After 200 ms the music is mid-play, so release acts on a started player.
		sound.releaseBGM();
		ShadowLooper.idleMainLooper();
		assertFalse(Host.player(service, null).isPlaying());
		// With EMULATE set, startBGM only plays here if the service readies the released player
		// again first.
		sound.startBGM();
		assertTrue(Host.player(service, null).isPlaying());
		assertEquals(0, Host.player(service, null).getCurrentPosition());
	}

	@Test
	public void unbindReleasesEveryPlayerAndStopsTheService() throws Exception {
		SoundService service = Host.prepare();
		MediaPlayer[] players = { Host.player(service, null), Host.player(service, 0), Host.player(service, 1),
				Host.player(service, 2), Host.player(service, 3) };
		service.onUnbind(null);
		assertNull(Host.player(service, null));
		// Slot i of the array holds effect i - 1 for i above 0, hence the offset in the null
		// check.
		for (int i = 0; i < players.length; i++) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[i]).getState());
			if (i > 0) {
				assertNull(Host.player(service, i - 1));
			}
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
