package jp.brinovo.game.bouzu;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a device under Robolectric: media info for the raw sounds (16-bit mono
 * 11025 Hz WAV) and the real SoundService answering BouzuActivity's bindService.
 */
final class Host {
	static SoundService prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Field f : R.raw.class.getFields()) {
			int id = f.getInt(null);
			long bytes;
			try (InputStream in = app.getResources().openRawResource(id)) {
				bytes = in.readAllBytes().length;
			}
			// The duration is worked out from a WAV with a 44-byte header at 11025 Hz × 2 bytes,
			// which is 22050 bytes/s. For example, 22094 bytes gives 1000 ms.
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo((int) ((bytes - 44) * 1000 / 22050), 0));
		}
		SoundService service = Robolectric.setupService(SoundService.class);
		// The activity's bindService then receives this service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SoundService.class), service.onBind(null));
		return service;
	}

	/** The service's music player, or the effect player of the given id. */
	static MediaPlayer player(SoundService service, Integer effect) throws Exception {
		// The private fields are read by reflection, so these names must match SoundService's
		// fields.
		Field f = SoundService.class.getDeclaredField(effect == null ? "bz_bgm" : "bz_se");
		f.setAccessible(true);
		return effect == null ? (MediaPlayer) f.get(service) : ((MediaPlayer[]) f.get(service))[effect];
	}

	/** Calls the page's side of JSConnection, as the game page does, and runs the posted work. */
	static void page(WebView web, String method, String argument) throws Exception {
		Object js = shadowOf(web).getJavascriptInterface("JSConnection");
		Method m = js.getClass().getMethod(method, String.class);
		// The interface object's class may not be public, so access is forced before invoke.
		m.setAccessible(true);
		m.invoke(js, argument);
		ShadowLooper.idleMainLooper();
	}
}
