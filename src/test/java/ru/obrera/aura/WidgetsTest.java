package ru.obrera.aura;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obrera.aura.shared.AuraPollingService;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	@Test(timeout = 20000)
	public void probe() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 50));
		Robolectric.buildService(AuraPollingService.class, new Intent(app, AuraPollingService.class)).create().startCommand(0, 1);
		System.out.println("PROBE DONE");
	}
}
