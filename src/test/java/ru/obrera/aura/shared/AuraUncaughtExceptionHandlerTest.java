/*
 * Checks the crash handler that is installed when the body screen starts. A crash handed to the
 * default handler ends in a chooser around an ACTION_SEND mail to the debug address, with the
 * stack trace in its text. The exception is still passed to the handler that was the default
 * before. The test swaps in its own default handler and resets the installed flag so the app
 * installs over it; it restores the former default in finally so other tests are unaffected.
 */
package ru.obrera.aura.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.obrera.aura.AuraDeveloper;
import ru.obrera.aura.body.BodyActivity;

@RunWith(RobolectricTestRunner.class)
public class AuraUncaughtExceptionHandlerTest {

	@Test
	public void crashOnAScreenOffersAMailWithTheStackTrace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A fresh process, whose own default handler gets the crash after the app's.
		ReflectionHelpers.setStaticField(AuraUncaughtExceptionHandler.class, "installed", false);
		// One-element array, so the anonymous handler can hand back the exception it received.
		final Throwable[] passedOn = {null};
		Thread.UncaughtExceptionHandler platform = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passedOn[0] = e;
			}
		};
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(platform);
		try {
			Robolectric.buildActivity(BodyActivity.class).setup();
			// Runs work the screen posted during setup.
			shadowOf(Looper.getMainLooper()).idle();

			// The VM hands an exception that no code catches on the screen's thread to the default handler.
			RuntimeException crash = new IllegalStateException("crash on the body screen");
			// After setup the default handler is the app's own, installed over the test's handler.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			// Waits up to 100 rounds of 50 ms, about five seconds, because the handler may start
			// the chooser later; each round skips started activities that are not choosers.
			Intent chooser = null;
			for (int i = 0; i < 100 && chooser == null; i++) {
				Thread.sleep(50);
				chooser = shadowOf(app).getNextStartedActivity();
				while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction()))
					chooser = shadowOf(app).getNextStartedActivity();
			}
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] {AuraDeveloper.debugEmail()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: crash on the body screen"));
			// assertSame proves that the very same Throwable reached the previous default handler.
			assertSame(crash, passedOn[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
