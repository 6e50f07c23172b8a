/*
 * Tests the camera flash switches. AndroidLED lights the torch with a running preview; SamsungLED
 * sets flash on and requests autofocus. Both keep the same Camera across repeated enables and
 * release it when switched off. Without the flash feature, AndroidLED stays unavailable and off.
 * flash() sets the feature flag and registers camera 0 with the shadow before each LED is built.
 */
package ru.obrera.aura.shared.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class LEDTest {

	private static Context flash(boolean present) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, present);
		// Camera info for id 0 is added so the shadow has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		return context;
	}

	@Test
	public void torchLightsWhileOn() {
		AndroidLED led = new AndroidLED(flash(true));

		assertTrue(led.enable(true));
		// cam is read directly to inspect the parameters and preview state of the camera the LED
		// holds.
		Camera camera = led.cam;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(led.isEnabled());
		// Turning it on again keeps the camera it holds.
		led.enable(true);
		assertSame(camera, led.cam);

		assertTrue(led.enable(false));
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(led.isEnabled());
	}

	@Test
	public void samsungFlashFiresThroughAutofocus() {
		SamsungLED led = new SamsungLED(flash(true));

		led.enable(true);
		Camera camera = led.cam;
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		// With FLASH_MODE_ON the light comes through the autofocus request rather than a torch
		// mode.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		led.enable(true);
		assertSame(camera, led.cam);

		led.enable(false);
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(led.isEnabled());
	}

	@Test
	public void noFlashNoLight() {
		AndroidLED led = new AndroidLED(flash(false));

		assertFalse(led.available());
		// Without the flash feature, enable(true) returns false and leaves the LED disabled.
		assertFalse(led.enable(true));
		assertFalse(led.isEnabled());
	}
}
