/*
 * Switches the camera flash on and off through the same contract as the torch-mode LED class. Here
 * the LED is lit by setting the flash mode to on, starting preview, and then requesting an
 * autofocus whose callback ignores the result. Availability comes from the device's flash feature
 * flag, and a non-null camera marks the on state; turning off stops preview and releases the
 * camera.
 */
package ru.obrera.aura.shared.hw;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import ru.obrera.aura.shared.template.AuraSwitchable;

public class SamsungLED implements AuraSwitchable {

	Context context;
	boolean available;
	Camera cam = null;
	
	public SamsungLED(Context context) {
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
        p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        cam.setParameters(p);
        cam.startPreview();
        // autoFocus is only valid while preview is running, so it is requested after startPreview.
        cam.autoFocus(new Camera.AutoFocusCallback() {
        	@Override
			public void onAutoFocus(boolean success, Camera cam) {}
        });
	}

	private void ledoff() {
		if (cam != null) {
			cam.stopPreview();
			cam.release();
			cam = null;
		}
	}
}
