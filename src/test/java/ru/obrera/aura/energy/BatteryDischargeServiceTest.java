/*
 * Runs a full discharge cycle of BatteryDischargeService. The activity's check boxes pick the
 * dischargers, and the test then shows that CPU threads, vibrator and LED run, all pause on
 * overheat, and the service stops itself at the target level. Battery states are changed through
 * sticky broadcasts, and the service reacts on its timer ticks. Each tick is driven by advancing
 * the main looper, and the start the tick queues is then fed to the same service controller. Start
 * ids must rise across calls, and the service is destroyed at the end of each run so no
 * notification or worker thread is left behind.
 */
package ru.obrera.aura.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import ru.obrera.aura.ShadowStoppingService;
import ru.obrera.aura.shared.template.AuraSwitchable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStoppingService.class)
public class BatteryDischargeServiceTest {

	/**
	 * One application instance serves the whole test; all broadcasts, services and notifications
	 * go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Level is a percentage of a scale of 100, and temperature is in tenths of a degree Celsius,
	 * so 300 means 30.0 °C and 450 means 45.0 °C.
	 */
	private void battery(int level, int temperature) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
			.putExtra(BatteryManager.EXTRA_LEVEL, level)
			.putExtra(BatteryManager.EXTRA_SCALE, 100)
			.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
			.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
			.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
	}

	/** Runs the started service intent of the discharge service, as Android would. */
	private void runStarted(ServiceController<BatteryDischargeService> service, int startId) {
		// Starts queued for other services are taken off the queue and dropped; the first start of
		// the discharge service is run, and the test fails if there is none.
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null)
			if (BatteryDischargeService.class.getName().equals(started.getComponent().getClassName())) {
				service.withIntent(started).startCommand(0, startId);
				return;
			}
		throw new AssertionError("discharge service not started");
	}

	/** Lets the service's timer tick once and runs the start it makes. */
	private void tick(ServiceController<BatteryDischargeService> service, int startId) {
		// Advances the main looper's clock by 200 ms, which runs every task due in that time,
		// including the service's tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		runStarted(service, startId);
	}

	/**
	 * Finds the CPU discharge workers by their thread name, counting only threads still alive.
	 */
	private static List<Thread> cpuWorkers() {
		List<Thread> found = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if ("CPUDischarger".equals(thread.getName()) && thread.isAlive())
				found.add(thread);
		return found;
	}

	/**
	 * Returns the first posted notification with the ongoing flag, or null if there is none.
	 */
	private Notification ongoing() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				return n;
		return null;
	}

	@Test
	public void dischargesWithTheCheckedDischargersUntilTheTarget() throws Exception {
		// The phone has been up for an hour, so the service's start stamp is later than the boot.
		SystemClock.setCurrentTimeMillis(60 * 60 * 1000L);
		// 80% at 30.0 °C is below the heat limit, so every checked discharger can run.
		battery(80, 300);
		// The camera-flash feature is declared so that the LED discharger has a flash to use.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		BatteryDischargeActivity activity = Robolectric.buildActivity(BatteryDischargeActivity.class).setup().get();
		// CPU and screen are checked by default; the user adds LED and vibrator and starts.
		activity.findViewById(R.id.runLED).performClick();
		// Together with the default CPU and screen boxes, this gives four dischargers.
		activity.findViewById(R.id.runVibrator).performClick();
		// The click only queues the service start; runStarted below delivers it with start id 1.
		activity.findViewById(R.id.buttonDischarge).performClick();
		ServiceController<BatteryDischargeService> service = Robolectric.buildService(BatteryDischargeService.class).create();
		runStarted(service, 1);

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The LED switch is a private static field of the service, read by reflection.
		AuraSwitchable led = ReflectionHelpers.getStaticField(BatteryDischargeService.class, "LED");
		// One CPU worker runs per available processor.
		assertEquals(Runtime.getRuntime().availableProcessors(), cpuWorkers().size());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(led.isEnabled());
		// The ongoing notification's title carries the level the service last read.
		assertEquals(app.getString(R.string.battery_discharging_now) + ": 80%",
			ongoing().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// 45 °C is over the 40 °C maximum: every discharger pauses.
		battery(79, 450);
		// The workers are captured before the tick so the test can wait for those very threads to
		// end.
		List<Thread> workers = cpuWorkers();
		tick(service, 2);
		// Each worker gets up to two seconds to finish after the pause asks it to stop.
		for (Thread worker : workers)
			worker.join(2000);
		assertTrue(cpuWorkers().isEmpty());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(led.isEnabled());

		// The level reaches the target that the screen set (45 for 80%): the service stops.
		battery(45, 300);
		// The target is halfway between the level and 10, as the screen set it: (80 + 10) / 2 =
		// 45.
		tick(service, 3);
		// Reaching the target makes the service stop itself rather than wait for a stop request.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(BatteryDischargeService.instance(app));
		// Destroying the service takes down its ongoing notification.
		service.destroy();
		assertNull(ongoing());

		// A later discharge in the same process, paused by the heat as the last one was, holds a
		// wake lock again.
		battery(80, 450);
		// The static start and stop helpers queue starts just as the screen's button does.
		BatteryDischargeService.start(app);
		// A new controller builds a fresh service instance, while static state such as the LED
		// switch stays from the earlier run.
		service = Robolectric.buildService(BatteryDischargeService.class).create();
		runStarted(service, 1);
		// Even though 45.0 °C pauses every discharger at once, the new run must still acquire its
		// wake lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The stop request goes through a start with id 2, and the service is then destroyed so
		// nothing carries over.
		BatteryDischargeService.stop(app);
		runStarted(service, 2);
		service.destroy();
	}
}
