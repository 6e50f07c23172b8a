/*
 * Robolectric tests that switch the discharger components on and off and check, by thread name,
 * that their worker threads start and then all end. threads() scans every live JVM thread for a
 * given name. joinAll() waits on each of those threads before the final absence check, so a worker
 * that has been told to stop has time to leave its loop.
 */
package ru.obrera.aura.energy.discharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obrera.aura.shared.template.AuraSwitchable;

@RunWith(RobolectricTestRunner.class)
public class DischargerTest {

	/**
	 * Reads the JVM's live threads at the moment of the call, so a list taken before a switch-off
	 * still holds the threads to wait for after it.
	 */
	private static List<Thread> threads(String name) {
		List<Thread> found = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (name.equals(thread.getName()) && thread.isAlive())
				found.add(thread);
		return found;
	}

	/**
	 * Each join is bounded at 2000 ms, so a worker that never stops makes the following isEmpty
	 * assertion fail instead of hanging the run.
	 */
	private static void joinAll(List<Thread> threads) throws InterruptedException {
		for (Thread thread : threads)
			thread.join(2000);
	}

	@Test
	public void cpuDischargerLoadsEveryCoreUntilSwitchedOff() throws Exception {
		CPUDischarger cpu = new CPUDischarger(RuntimeEnvironment.getApplication());
		cpu.CPUload(10);

		cpu.enable(true);
		List<Thread> workers = threads("CPUDischarger");
		// One worker per core is expected: on a four-core host, four live threads named
		// CPUDischarger.
		assertEquals(Runtime.getRuntime().availableProcessors(), workers.size());

		cpu.enable(false);
		joinAll(workers);
		assertTrue(threads("CPUDischarger").isEmpty());
	}

	@Test
	public void networkDischargerScansUntilSwitchedOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Collections.singletonList(new ScanResult()));
		// A one-element array, so the anonymous receiver can count broadcasts into a variable the
		// test still reads afterwards.
		final int[] scans = {0};
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scans[0]++;
			}
		}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		AuraSwitchable network = new Discharger(app, new AuraSwitchable[] { new NetworkDischarger(app) });

		network.enable(true);
		// Polls for at most 40 rounds of 50 ms, about two seconds, idling the main looper each
		// time so a broadcast queued by the scanning thread reaches the receiver.
		for (int i = 0; i < 40 && scans[0] == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(scans[0] > 0);

		// Taken while the discharger still runs, so the same threads can be joined after it is
		// switched off.
		List<Thread> scanner = threads("NetworkDischarger");
		network.enable(false);
		joinAll(scanner);
		assertTrue(threads("NetworkDischarger").isEmpty());
	}
}
