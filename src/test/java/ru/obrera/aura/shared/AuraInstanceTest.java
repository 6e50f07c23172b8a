/*
 * Tests AuraInstance, which keeps a per-key time stamp in the default shared preferences. register
 * writes the stamp and, when asked, takes a wake lock; unregister releases the lock and the count
 * drops to zero. getWidgetCount, isRegistered and started read the stamp back against the boot
 * time and an age limit. stamp() writes the long under the key directly, so the tests can place it
 * at any time.
 */
package ru.obrera.aura.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AuraInstanceTest {

	private static void stamp(Context context, long at) {
		// commit writes synchronously, so the very next read already sees the stamp.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("job", at).commit();
	}

	@Test
	public void registersCountsAndHoldsItsWakeLock() {
		Context context = RuntimeEnvironment.getApplication();
		final List<String> broken = new ArrayList<String>();
		AuraInstance.InstanceEvents events = new AuraInstance.InstanceEvents() {
			@Override
			public void onBroken(Context context) { broken.add("job"); }
		};
		// The true argument makes register take a wake lock.
		AuraInstance instance = new AuraInstance("job", events, true);

		assertEquals(0, instance.getWidgetCount(context));
		instance.register(context);
		assertEquals(1, instance.getWidgetCount(context));
		// The most recent wake lock created in the process is the one register just took.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertTrue(instance.isLocked(context));

		// A stamp this object did not write, as after the process died, reads as broken.
		instance.updateWidget(context, null);
		// Only this second object, which did not write the stamp, reports it as broken; the
		// earlier call on the registering object adds nothing, so the list holds one entry.
		new AuraInstance("job", events).updateWidget(context, null);
		assertEquals(1, broken.size());

		instance.unregister(context);
		assertFalse(lock.isHeld());
		assertEquals(0, instance.getWidgetCount(context));

		// A screen level asked for is the level of the lock it holds.
		new AuraInstance("screen", null, PowerManager.SCREEN_BRIGHT_WAKE_LOCK).register(context);
		// The lock's flags are read by reflection from the shadow's latest wake lock.
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				(int) ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));
	}

	@Test
	public void stampCountsSinceBootIsRefreshedAndExpires() {
		Context context = RuntimeEnvironment.getApplication();
		AuraInstance instance = new AuraInstance("job", null);
		// A stamp from before the last boot does not count.
		stamp(context, Aura.bootTime() - 1000);
		assertFalse(instance.isRegistered(context));

		// Moves the clock five hours on, so stamps from 40 minutes and 3 hours ago both fall after
		// boot.
		ShadowSystemClock.advanceBy(Duration.ofHours(5));

		stamp(context, System.currentTimeMillis() - 40 * 60000);
		// A stamp 40 minutes old counts as registered, and started() then reports a time within
		// the last second, so reading it refreshed the stamp.
		assertTrue(instance.isRegistered(context));
		assertTrue(instance.started(context) >= System.currentTimeMillis() - 1000);

		stamp(context, System.currentTimeMillis() - 3 * 3600000);
		// A stamp 3 hours old has expired, so the age limit lies between 40 minutes and 3 hours.
		assertEquals(0, instance.getWidgetCount(context));
	}
}
