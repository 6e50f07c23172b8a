/*
 * Checks that AndroidVibrator, when switched on, starts a repeating pattern on the platform
 * vibrator, and when switched off cancels it and reports itself disabled.
 */
package ru.obrera.aura.shared.hw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class AndroidVibratorTest {

	@Test
	public void vibratesInALoopWhileOn() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
		AndroidVibrator switchable = new AndroidVibrator(context);

		assertTrue(switchable.enable(true));
		assertTrue(vibrator.isVibrating());
		// A pattern of 0 ms wait, 900 ms on and 100 ms off; repeat index 0 loops from the start
		// until cancelled.
		assertArrayEquals(new long[]{0, 900, 100}, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());

		assertTrue(switchable.enable(false));
		assertTrue(vibrator.isCancelled());
		assertFalse(switchable.isEnabled());
	}
}
