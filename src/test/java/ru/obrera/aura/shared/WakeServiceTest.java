/*
 * Follows WakeService through its static start and stop. start takes a wake lock, marks the app
 * awakened and asks for the service from another thread. A destroy without a preceding stop makes
 * the service request itself again. After stop, a destroy requests nothing, the service's lock is
 * released and awakened() reads false.
 */
package ru.obrera.aura.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WakeServiceTest {

	@Test
	public void holdsItsLockAndComesBackAfterADestroyWithoutStop() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		WakeService.start(app);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertTrue(WakeService.awakened());
		// start() asks for the service from a thread of its own.
		for (int i = 0; i < 500 && shadowOf(app).peekNextStartedService() == null; i++) Thread.sleep(10);
		// peekNextStartedService leaves the intent queued, so getNextStartedService takes the same
		// one here.
		assertEquals(WakeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The system destroys the running service: the respawn broadcast starts it again.
		ServiceController<WakeService> service = Robolectric.buildService(WakeService.class).create();
		// The respawn is delivered through the main looper, hence the idle before reading the
		// started service.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Intent respawn = shadowOf(app).getNextStartedService();
		assertEquals(WakeService.class.getName(), respawn.getComponent().getClassName());

		// After stop() a destroy lets it go and the lock is released.
		service = Robolectric.buildService(WakeService.class).create();
		// The lock created by this instance's create, distinct from the one start() took.
		PowerManager.WakeLock serviceLock = ShadowPowerManager.getLatestWakeLock();
		WakeService.stop(app);
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Null means nothing was started after the earlier intents were read.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(serviceLock.isHeld());
		assertFalse(WakeService.awakened());
	}
}
