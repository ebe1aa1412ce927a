package jp.brinovo.game.bouzu;

import java.util.Locale;

import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Helpers shared by the activities: the locale check and the pressed image of image buttons.
 */
public class Common {

	/**
	 * @return true when the default locale's language is Japanese
	 */
	public static boolean isJP() {
		// Only the language codes are compared, so every Japanese locale counts whatever its
		// country. The default locale is read again on each call.
		return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	/**
	 * Shows the pressed image while the finger is down and the normal one when it is lifted or
	 * the touch is cancelled.
	 */
	public static void onTouchEvent(ImageButton button, MotionEvent event, int normalRes, int pressedRes) {
		// Any other action, such as ACTION_MOVE, leaves the current image in place.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			button.setImageResource(pressedRes);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			button.setImageResource(normalRes);
			break;
		}
	}
}
