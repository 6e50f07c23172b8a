/*
 * Runs the device vibrator in a repeating pattern while switched on, and cancels it when switched
 * off. The held Vibrator reference doubles as the on state, and finalize switches it off so a
 * dropped instance does not leave the vibration running.
 */
package ru.obrera.aura.shared.hw;

import android.content.Context;
import android.os.Vibrator;

import ru.obrera.aura.shared.template.AuraSwitchable;

public class AndroidVibrator implements AuraSwitchable {
Context context;
	
	boolean available;
	
	Vibrator vibrator = null;
	/**
	 * Timings in milliseconds: no delay, 900 on, 100 off; repeat index 0 in enable loops the whole
	 * pattern until cancel.
	 */
	long[] pattern = {0, 900, 100};

	public AndroidVibrator(Context context) {
		super();
		this.context = context;
		this.available = true;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (isEnabled()) enable(false);
		super.finalize();
	}

	@Override
	public boolean available() {
		return available;
	}

	@Override
	public boolean isEnabled() {
		return vibrator != null;
	}

	@Override
	public boolean enable(boolean tf) {
		if (!available)
			return false;
		if (tf) {
			if (vibrator != null)
				return true;
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(pattern, 0);
		} else {
			if (vibrator == null)
				return true;
			vibrator.cancel();
			vibrator = null;
		}
		return true;
	}

}
