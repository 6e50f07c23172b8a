package ru.obrera.aura;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AuraDeveloperTest {

    private static void battery(Application app, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 0)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
    }

    @After
    public void developerBuildOff() {
        ReflectionHelpers.setStaticField(AuraDeveloper.class, "developerMode", false);
    }

    @Test
    public void emulatorIsToldByBuildKernelAndBattery() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setBrand("generic");
        ShadowBuild.setDevice("generic_x86");
        battery(app, 50);
        assertFalse(AuraDeveloper.emulator(app));

        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        assertTrue(AuraDeveloper.emulator(app));

        // A developer build keeps its mode on the emulator only.
        ReflectionHelpers.setStaticField(AuraDeveloper.class, "developerMode", true);
        assertTrue(AuraDeveloper.developerMode(app));
        battery(app, 77);
        assertFalse(AuraDeveloper.emulator(app));
        assertFalse(AuraDeveloper.developerMode(app));
        battery(app, 50);
        assertFalse(AuraDeveloper.developerMode(app));
    }
}
