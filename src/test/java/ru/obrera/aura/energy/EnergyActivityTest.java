/*
 * Tests EnergyActivity's battery screen. It checks the header, technology, temperature, voltage
 * and health texts, the charge and discharge icons, the overheat warning and the discharge
 * button's label while a discharge runs. It also checks the clickable link in the description and
 * where the two buttons lead. Each test sends its battery state as a sticky broadcast before
 * building the activity, and then runs any services the activity started through
 * Phone.runStartedServices, after which the figures are read.
 */
package ru.obrera.aura.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import ru.obrera.aura.Phone;
import ru.obrera.aura.ShadowStoppingService;

/**
 * The battery screen: its figures, warnings, buttons and link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStoppingService.class)
public class EnergyActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** The phone's sticky battery broadcast. */
	private void battery(int status, int plugged, int temperature) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 64)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
	}

	/**
	 * Reads the current text of the TextView with the given id as a String.
	 */
	private static String text(android.app.Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsChargingBatteryInFahrenheitWithLink() throws Exception {
		// commit writes at once, so the activity finds the Fahrenheit setting when it reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("battery_pref_fahrenheit", true).commit();
		// 315 is 31.5 °C, which becomes 31.5 × 9 / 5 + 32 = 88.7 °F.
		battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 315);
		EnergyActivity activity = Robolectric.buildActivity(EnergyActivity.class).setup().get();
		// Runs the services the activity started, which put the battery figures on screen.
		Phone.runStartedServices(app);

		// While charging, the header names the plug source in brackets.
		assertEquals("64%, charging (AC)", text(activity, R.id.batteryHeaderText));
		assertEquals("Li-ion", text(activity, R.id.batteryTechnologyText));
		assertEquals("88.7\u00b0F", text(activity, R.id.batteryTemperatureText));
		// 3900 mV is shown in volts with three decimals.
		assertEquals("3.900 V", text(activity, R.id.batteryVoltageText));
		assertEquals("Good", text(activity, R.id.batteryHealthText));
		// Only one of the two images is shown; the other is INVISIBLE, so it keeps its space in
		// the layout.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewCharge).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewDischarge).getVisibility());
		// At 31.5 °C the overheat warning is GONE and takes no space.
		assertEquals(View.GONE, activity.findViewById(R.id.batteryOverheat1).getVisibility());

		TextView description = (TextView) activity.findViewById(R.id.energyAppDescription1);
		// LinkMovementMethod makes the span tappable; without it the link would show but do
		// nothing.
		assertTrue(description.getMovementMethod() instanceof LinkMovementMethod);
		Spanned spanned = (Spanned) description.getText();
		assertEquals(1, spanned.getSpans(0, spanned.length(), URLSpan.class).length);
	}

	@Test
	public void warnsOfOverheatWhileDischarging() throws Exception {
		// The phone has been up for an hour, so the discharge's start stamp is later than the boot.
		SystemClock.setCurrentTimeMillis(60 * 60 * 1000L);
		// 455 is 45.5 °C while discharging and unplugged, which brings up the overheat warning.
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 455);
		// The service is started directly with the start-service extra, so a discharge is already
		// running before the screen opens.
		ServiceController<BatteryDischargeService> service = Robolectric.buildService(BatteryDischargeService.class,
				new Intent(app, BatteryDischargeService.class).putExtra("startservice", true)).create().startCommand(0, 1);
		EnergyActivity activity = Robolectric.buildActivity(EnergyActivity.class).setup().get();
		Phone.runStartedServices(app);

		// While discharging, the header has no plug source.
		assertEquals("64%, discharging", text(activity, R.id.batteryHeaderText));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewDischarge).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.batteryOverheat1).getVisibility());
		// Because a discharge is running, the button shows the discharging label.
		assertEquals(app.getString(R.string.energy_app_button_discharging), text(activity, R.id.buttonDischarge));
		// The service is destroyed so its notification and workers do not stay after this test.
		service.destroy();
	}

	@Test
	public void buttonsOpenDischargerAndSkipMissingUsageScreen() {
		// 30.0 °C while discharging and unplugged.
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300);
		EnergyActivity activity = Robolectric.buildActivity(EnergyActivity.class).setup().get();

		// No activity shows battery usage here, so the tap is ignored.
		activity.findViewById(R.id.buttonBatteryInfo).performClick();
		// Nothing is started, because nothing on the test device answers the battery-usage intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The discharge button opens BatteryDischargeActivity by its class.
		activity.findViewById(R.id.buttonDischarge).performClick();
		assertEquals(BatteryDischargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
