/*
 * Checks that the app's launcher entry is BodyActivity and that its screen shows the battery, CPU,
 * RAM and storage figures of the device it runs on. The test first sets those figures through a
 * sticky battery broadcast and the Robolectric shadows of ActivityManager, StatFs and Environment.
 * It then starts the activity and waits until the activity asks for AuraPollingService. It runs
 * that service by hand and drains the main looper, because the texts appear only after the polling
 * start has run and its posted work has finished.
 */
package ru.obrera.aura.body;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.obrera.aura.ShadowStoppingService;
import ru.obrera.aura.shared.AuraPollingService;

/**
 * The start: the launcher activity shows the figures of the phone it runs on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStoppingService.class)
public class BodyActivityTest {

    @Test
    public void launcherShowsBatteryCpuRamAndStorageFigures() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so the activity can read it later without a receiver having
        // been registered first; level 41 on a scale of 100 gives the "41%" header.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 41).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-poly"));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Three GiB in bytes, which the screen should show as "3.00 GB".
        memoryInfo.availMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // 4096-byte blocks: 16 GB in all, 4 GB available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        // With external storage removed, the screen shows the removed-state text and "n/a" for the
        // external total instead of sizes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        // This is the launch intent a home screen sends; the package filter keeps the lookup to
        // this app's manifest.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(BodyActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        BodyActivity activity = Robolectric.buildActivity(BodyActivity.class, launch).setup().get();
        // The phone runs the polling service that the resumed screen starts from its own thread
        Intent polling;
        // The start is made from another thread, so it may not be queued yet when setup returns;
        // the loop spins until it is, skipping any other services started first.
        while ((polling = shadowOf(app).getNextStartedService()) == null
                || !AuraPollingService.class.getName().equals(polling.getComponent().getClassName())) {
            Thread.yield();
        }
        // The start command is run with start id 1 on a service built from the captured intent, as
        // the system would do.
        Robolectric.buildService(AuraPollingService.class, polling).create().startCommand(0, 1);
        // The service's results are posted to the main looper, so the assertions below see them
        // only after it is drained.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("41%", text(activity, R.id.batteryHeaderText));
        assertEquals("Li-poly", text(activity, R.id.batteryTechnologyText));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text(activity, R.id.cpuCountText));
        assertEquals("3.00 GB", text(activity, R.id.ramMemoryAvailableText));
        // The header is the used share: (16 − 4) / 16 = 75%.
        assertEquals("75%", text(activity, R.id.internalMemoryHeaderText));
        assertEquals("4.00 GB", text(activity, R.id.internalMemoryAvailableText));
        // The total is printed with one decimal ("16.0"), unlike the available sizes, which have
        // two.
        assertEquals("16.0 GB", text(activity, R.id.internalMemoryTotalText));
        assertEquals(activity.getString(R.string.body_external_removed), text(activity, R.id.externalMemoryStateText));
        assertEquals(activity.getString(R.string.na), text(activity, R.id.externalMemoryTotalText));
        // The cache figure is still loading because no cache count has been run in this test.
        assertEquals(activity.getString(R.string.loading), text(activity, R.id.cacheHeaderText));
    }

    /**
     * Reads the current text of the TextView with the given id as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
