/*
 * Exercises BatteryDischargeActivity with the battery at 64% and the device up for an hour. It
 * checks how the target slider is limited by the battery level and saved, how the discharger check
 * boxes persist and reset, and how the button starts and stops BatteryDischargeService. Every test
 * builds a fresh activity in the @Before method. Service starts are run by hand through
 * Phone.runStartedServices, so the service's running state and the button text are checked only
 * after that call.
 */
package ru.obrera.aura.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.obrera.aura.Phone;
import ru.obrera.aura.ShadowStoppingService;

/**
 * The discharge screen: target slider, discharger check boxes, reset and the start/stop button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStoppingService.class)
public class BatteryDischargeActivityTest {

	/**
	 * Shared by all tests; preferences persist within a test, so values stored by one activity are
	 * seen by the next one built.
	 */
	private Application app;
	private SharedPreferences prefs;
	private BatteryDischargeActivity activity;

	/**
	 * The battery broadcast is sent before the activity is built, because the activity reads the
	 * level when it is created.
	 */
	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The phone has been up for an hour and its battery is at 64%.
		SystemClock.setCurrentTimeMillis(60 * 60 * 1000L);
		// Phone.battery supplies the 64% level that the slider's range and the default target are
		// computed from.
		Phone.battery(app, 64);
		activity = Robolectric.buildActivity(BatteryDischargeActivity.class).setup().get();
	}

	@Test
	public void targetIsHeldBelowTheLevelAndStored() {
		SeekBar seek = (SeekBar) activity.findViewById(R.id.seekTarget);
		// Halfway between the level and 10 at first.
		assertEquals(37, seek.getProgress());
		// Asking for 90 gives back 63, one below the current 64% level, so the target always stays
		// under the level.
		seek.setProgress(90);
		assertEquals(63, seek.getProgress());
		assertEquals("63", ((TextView) activity.findViewById(R.id.seekTargetText)).getText().toString());
		// The limited value is what gets saved, under this key.
		assertEquals(63, prefs.getInt("battery_discharge_pref_target", -1));
	}

	@Test
	public void checkBoxesAreKeptAndReset() {
		// A click toggles the box: GPS starts unchecked and becomes checked, while CPU starts
		// checked and becomes unchecked.
		activity.findViewById(R.id.runGPS).performClick();
		activity.findViewById(R.id.runCPU).performClick();
		assertTrue(prefs.getBoolean("battery_discharge_pref_runGPS", false));
		assertFalse(prefs.getBoolean("battery_discharge_pref_runCPU", true));

		// A new activity instance must load the saved GPS state from preferences.
		activity = Robolectric.buildActivity(BatteryDischargeActivity.class).setup().get();
		assertTrue(((CheckBox) activity.findViewById(R.id.runGPS)).isChecked());

		// Reset brings back the defaults: GPS unchecked and CPU checked again.
		activity.findViewById(R.id.buttonResetStates).performClick();
		assertFalse(((CheckBox) activity.findViewById(R.id.runGPS)).isChecked());
		assertTrue(prefs.getBoolean("battery_discharge_pref_runCPU", false));
	}

	@Test
	public void buttonStartsAndStopsDischarging() throws Exception {
		// Only the screen is kept on while discharging.
		activity.findViewById(R.id.runCPU).performClick();
		// The button text shows whether a discharge is running.
		Button button = (Button) activity.findViewById(R.id.buttonDischarge);

		// Clicking only queues a service start, so the service has to be run before its state is
		// checked.
		button.performClick();
		Phone.runStartedServices(app);
		// instance reports whether a discharge service is currently running.
		assertTrue(BatteryDischargeService.instance(app));
		assertEquals(app.getString(R.string.energy_app_button_discharging), button.getText().toString());

		// The second click stops the discharge, and the button returns to its idle label.
		button.performClick();
		Phone.runStartedServices(app);
		assertFalse(BatteryDischargeService.instance(app));
		assertEquals(app.getString(R.string.energy_app_button_discharge), button.getText().toString());
	}
}
