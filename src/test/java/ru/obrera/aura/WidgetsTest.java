package ru.obrera.aura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import ru.obrera.aura.body.BodyActivity;
import ru.obrera.aura.body.BodyWidget;
import ru.obrera.aura.body.CacheWidget;
import ru.obrera.aura.body.CpuWidget;
import ru.obrera.aura.body.ExternalMemoryWidget;
import ru.obrera.aura.body.InternalMemoryWidget;
import ru.obrera.aura.body.R;
import ru.obrera.aura.body.RamMemoryWidget;
import ru.obrera.aura.energy.BatteryWidget;
import ru.obrera.aura.energy.EnergyPreferencesActivity;
import ru.obrera.aura.shared.AuraPollingService;
import ru.obrera.aura.shared.util.AuraActivityCounter;

/**
 * The home-screen widgets, placed as a launcher places them and refreshed by the polling service
 * that the phone runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStoppingService.class)
public class WidgetsTest {

	/** The phone's part: runs the polling service each time the app starts it. */
	public static void runPolling(Application app) throws InterruptedException {
		for (int round = 0; round < 10; round++) {
			Thread.sleep(50);
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (AuraPollingService.class.getName().equals(started.getComponent().getClassName()))
					Robolectric.buildService(AuraPollingService.class, started).create().startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 64)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1536L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * 1024 * 1024, 6 * 1024 * 1024, 6 * 1024 * 1024);
	}

	private String text(int widgetId, int view) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(view)).getText().toString();
	}

	@Test
	public void placedWidgetsShowTheirFiguresAndOpenBodyActivity() throws Exception {
		// the total that the last cache count stored
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("cache_size", 3L * 1024 * 1024).commit();
		int battery = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget);
		int body = widgets.createWidget(BodyWidget.class, R.layout.body_widget);
		int cpu = widgets.createWidget(CpuWidget.class, R.layout.cpu_widget);
		int cache = widgets.createWidget(CacheWidget.class, R.layout.cache_widget);
		int ram = widgets.createWidget(RamMemoryWidget.class, R.layout.memory_ram_widget);
		int internal = widgets.createWidget(InternalMemoryWidget.class, R.layout.memory_internal_widget);
		int external = widgets.createWidget(ExternalMemoryWidget.class, R.layout.memory_external_widget);
		runPolling(app);

		assertEquals("64%", text(battery, R.id.tvBattery));
		assertEquals("64%", text(body, R.id.tvBattery));
		assertEquals("1.50 GB", text(body, R.id.tvRam));
		assertTrue(text(cpu, R.id.tvCpu).matches("\\d+%"));
		assertEquals("3.00 MB", text(cache, R.id.tvCache));
		assertEquals("1.50 GB", text(ram, R.id.tvRam));
		assertEquals("2.00 GB", text(internal, R.id.tvInternalMemory));
		assertEquals("24.0 GB", text(external, R.id.tvExternalMemeory));

		for (int widget : new int[] {battery, body, cpu, cache, ram, internal, external}) {
			widgets.getViewFor(widget).findViewById(R.id.widgetContainer).performClick();
			assertEquals(BodyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void pollingStopsWhenNothingIsLeftToUpdate() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("energy_pref_notification_icon", false).commit();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// As in a new process: no screen that an earlier test left open is still counted.
		ReflectionHelpers.setStaticField(AuraActivityCounter.class, "activities", null);
		// An open screen is the one thing to update.
		ActivityController<EnergyPreferencesActivity> screen = Robolectric.buildActivity(EnergyPreferencesActivity.class).setup();
		runPolling(app);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		screen.pause().stop().destroy();
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		runPolling(app);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}
}
