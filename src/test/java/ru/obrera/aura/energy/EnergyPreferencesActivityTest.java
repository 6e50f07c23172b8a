/*
 * Tests EnergyPreferencesActivity on its root screen and its colour and discharge sub-screens.
 * Each screen is opened the way the menu opens it, through an intent extra naming the screen, with
 * the battery at 22% and 31.5 °C. Preference rows are built through getView and then read or
 * moved, and a BatteryInfo built after each change shows what the stored preferences now produce.
 * Every opened controller is kept so that tearDown can close it.
 */
package ru.obrera.aura.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.obrera.aura.Phone;

/**
 * The energy preference screens, opened as the options menu and the root screen's entries open
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyPreferencesActivityTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Every controller that open creates is listed here so tearDown can close them all.
	 */
	private final List<ActivityController<EnergyPreferencesActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// 22% at 31.5 °C; the colour test puts this level into a band, and the Fahrenheit test
		// converts this temperature.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 22)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
	}

	/** Opens the preference activity on the given screen, as EnergyMenu does (null: the root). */
	private EnergyPreferencesActivity open(String screen) {
		Intent intent = new Intent(app, EnergyPreferencesActivity.class);
		// Without the extra, the activity shows its root screen.
		if (screen != null)
			intent.putExtra("ru.obrera.aura.PrefScreen", screen);
		ActivityController<EnergyPreferencesActivity> controller = Robolectric.buildActivity(EnergyPreferencesActivity.class, intent).setup();
		opened.add(controller);
		// Runs the work the screen posted while being built, so its preferences are in their final
		// state.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Closes the screens, so that no other test finds them still counted as open. */
	@After
	public void tearDown() {
		// Each opened screen is paused, stopped and destroyed in the order it was opened.
		for (ActivityController<EnergyPreferencesActivity> controller : opened)
			controller.pause().stop().destroy();
	}

	/** The row that a preference draws in the list. */
	private View drawn(EnergyPreferencesActivity activity, String key) {
		// getView with no view to reuse builds a new row, so its texts reflect the preference's
		// current value.
		return activity.findPreference(key).getView(null, activity.getListView());
	}

	@Test
	public void rootEntriesOpenTheirScreensAndFahrenheitChangesTheDisplay() {
		EnergyPreferencesActivity activity = open(null);
		// The notification-icon option is checked by default.
		assertTrue(((CheckBoxPreference) activity.findPreference("energy_pref_notification_icon")).isChecked());

		for (String screen : new String[] {"battery_color_settings", "battery_discharge_settings", "personalization_settings"}) {
			// Each of these entries reopens the same activity with the entry's key as the screen
			// extra, rather than showing a nested screen.
			Phone.tap(activity, screen);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(EnergyPreferencesActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(screen, started.getStringExtra("ru.obrera.aura.PrefScreen"));
		}

		// Tapping toggles the Fahrenheit option on; a BatteryInfo built afterwards converts 31.5
		// °C to 88.7 °F.
		Phone.tap(activity, "battery_pref_fahrenheit");
		assertEquals("88.7\u00b0F", new BatteryInfo(app).temperatureString);
	}

	@Test
	public void onePercentOptionIsFoundAndKeptDisabledWithoutChargeCounter() {
		// No test machine has /sys/class/power_supply/battery/charge_counter.
		Preference onePercent = open(null).findPreference("battery_pref_one_percent_hack");
		// The option must stay on the root screen even when it cannot be used.
		assertNotNull(onePercent);
		// Without the charge counter file, the option is shown disabled.
		assertFalse(onePercent.isEnabled());
	}

	@Test
	public void colourThresholdsColourTheIconAndResetRestoresThem() {
		// The row's seek bar is the first child of the row's seek-bar container.
		EnergyPreferencesActivity activity = open("battery_color_settings");
		// The user moves the red slider one step right: 20 becomes 25.
		SeekBar red = (SeekBar) ((android.view.ViewGroup) drawn(activity, "battery_pref_red_color")
				.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		// One key press moves the slider one step, which is 5 here: 20 becomes 25.
		red.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(25, prefs.getInt("battery_pref_red_color", 0));
		// Yellow and white are moved well above 25, so at 22% only the red band applies.
		prefs.edit().putInt("battery_pref_yellow_color", 70).putInt("battery_pref_white_color", 80).commit();

		// level 22 is red up to 25
		assertEquals(R.drawable.battery_icon_red_22, new BatteryInfo(app).icon);

		// Reset puts all three thresholds back to their defaults of 20, 40 and 60.
		Phone.tap(activity, "battery_color_reset");
		assertEquals(20, prefs.getInt("battery_pref_red_color", 0));
		assertEquals(40, prefs.getInt("battery_pref_yellow_color", 0));
		assertEquals(60, prefs.getInt("battery_pref_white_color", 0));
		// After the reset, 22 is above red's 20 and within yellow's 40, so the icon turns yellow.
		assertEquals(R.drawable.battery_icon_yellow_22, new BatteryInfo(app).icon);
	}

	@Test
	public void dischargeSettingsShowFahrenheitAndResetRestoresThem() {
		// The maximum temperature is stored in Celsius and shown in Fahrenheit on this screen.
		prefs.edit().putBoolean("battery_pref_fahrenheit", true)
				.putInt("battery_pref_max_temperature", 50).putInt("battery_pref_max_cpu_load", 30).commit();
		EnergyPreferencesActivity activity = open("battery_discharge_settings");

		View temperature = drawn(activity, "battery_pref_max_temperature");
		// 50 °C × 9 / 5 + 32 = 122 °F.
		assertEquals("122", ((TextView) temperature.findViewById(R.id.seekBarPrefValue)).getText().toString());
		// The unit label on the right follows the Fahrenheit setting.
		assertEquals("\u00b0F", ((TextView) temperature.findViewById(R.id.seekBarPrefUnitsRight)).getText().toString());

		// Reset restores the defaults of 40 °C for temperature and 90 for CPU load.
		Phone.tap(activity, "battery_discharge_pref_reset");
		assertEquals(40, prefs.getInt("battery_pref_max_temperature", 0));
		assertEquals(90, prefs.getInt("battery_pref_max_cpu_load", 0));
		// The row is built again, since the earlier view still holds the old value.
		temperature = drawn(activity, "battery_pref_max_temperature");
		// The default 40 °C shows as 40 × 9 / 5 + 32 = 104 °F.
		assertEquals("104", ((TextView) temperature.findViewById(R.id.seekBarPrefValue)).getText().toString());
	}
}
