package jp.brinovo.game.bouzu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	private static int touch(ImageButton button, int action) {
		Common.onTouchEvent(button, MotionEvent.obtain(0, 0, action, 0, 0, 0), R.drawable.icon, R.drawable.ic_menu_preferences);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pressedImageShowsOnlyWhileTheFingerIsDown() {
		ImageButton button = new ImageButton(RuntimeEnvironment.getApplication());
		assertEquals(R.drawable.ic_menu_preferences, touch(button, MotionEvent.ACTION_DOWN));
		assertEquals(R.drawable.ic_menu_preferences, touch(button, MotionEvent.ACTION_MOVE));
		assertEquals(R.drawable.icon, touch(button, MotionEvent.ACTION_UP));
		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.icon, touch(button, MotionEvent.ACTION_CANCEL));
	}
}
