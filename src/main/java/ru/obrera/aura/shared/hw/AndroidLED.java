/*
 * Drives the camera flash as a steady torch behind the AuraSwitchable on/off contract. The
 * constructor records whether the device reports a flash, and enable returns false without doing
 * anything when it does not. Otherwise enable either opens the camera, sets torch mode and starts
 * preview, or stops preview and releases the camera.
 */
package ru.obrera.aura.shared.hw;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import ru.obrera.aura.shared.template.AuraSwitchable;

public class AndroidLED implements AuraSwitchable {

	Context context;
	boolean available;
	/**
	 * Non-null exactly while the LED is on, so isEnabled reads the state from it; ledoff releases
	 * the camera and resets it to null.
	 */
	Camera cam = null;
	
	public AndroidLED(Context context) {
		super();
		this.context = context;
		available = context.getPackageManager()
			    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	@Override
	public boolean available() {
		return available;
	}

	@Override
	public boolean isEnabled() {
		return cam != null;
	}

	@Override
	public boolean enable(boolean tf) {
		if (!available)
			return false;
		if (tf) ledon();
		else ledoff();
		return true;
	}

	private void ledon() {
		// Turning on while already on does nothing, so the held camera is neither opened again nor lost.
		if (cam != null)
			return;
		cam = Camera.open();
        Camera.Parameters p = cam.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        cam.setParameters(p);
        cam.startPreview();
	}

	private void ledoff() {
		if (cam != null) {
			cam.stopPreview();
			cam.release();
			cam = null;
		}
	}
}
