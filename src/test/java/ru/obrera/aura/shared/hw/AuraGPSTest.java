/*
 * Checks that AuraGPS registers one GPS location listener while enabled and removes it when
 * disabled. Without a GPS provider it reports itself unavailable and refuses to switch on.
 */
package ru.obrera.aura.shared.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AuraGPSTest {

	@Test
	public void listensToTheGpsWhileOn() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		AuraGPS gps = new AuraGPS(context);

		assertTrue(gps.enable(true));
		gps.enable(true);
		// The second enable added no listener, so exactly one is registered.
		assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertTrue(gps.isEnabled());

		assertTrue(gps.enable(false));
		assertEquals(0, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertFalse(gps.isEnabled());
	}

	@Test
	public void noGpsProviderNoSwitch() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.removeProvider(LocationManager.GPS_PROVIDER);
		// With the GPS provider removed, both available() and enable(true) return false.
		AuraGPS gps = new AuraGPS(context);

		assertFalse(gps.available());
		assertFalse(gps.enable(true));
	}
}
