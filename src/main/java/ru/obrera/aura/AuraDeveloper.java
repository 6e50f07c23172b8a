/*
 * Holds fixed developer and debug settings and detects the stock emulator. developerMode(Context)
 * keeps its flag only while emulator(Context) confirms the emulator, using build strings, the qemu
 * system property and the battery broadcast; the debug getters expose values only while debugMode
 * is set.
 */
package ru.obrera.aura;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import ru.obrera.aura.shared.util.SystemPropertiesProxy;

public class AuraDeveloper {

    public static final int batteryTemperature = 26 * 10;
    public static final int batteryVoltage = 3932;
    public static final int batteryLevel = 77;
    public static final String cpuMIPS = "650.00";
    public static final int cpuUsage = 7;

    private static boolean developerMode = false;
    private static final String debugEmail = "debug@mail.example";
    private static boolean debugMode = true;
    private static final String debugPath = null;
    private static final String debugUrl = null;

    /**
     * Once the flag is seen true off the emulator it is cleared for the rest of the process, and
     * no later call turns it back on.
     */
    public static boolean developerMode(Context context) {
        if (developerMode)
            if (!emulator(context))
                developerMode = false;

        return developerMode;
    }

    /**
     * Each debug getter returns null whenever debugMode is false, so callers must handle null.
     */
    public static String debugEmail() {
        return !debugMode ? null : debugEmail;
    }

    public static String debugPath() {
        return !debugMode ? null : debugPath;
    }

    public static String debugUrl() {
        return !debugMode ? null : debugUrl;
    }

    public static boolean emulator(Context context) {
        // The stock emulator reports a generic build, qemu kernel and a fixed battery state

        if (!Build.BRAND.startsWith("generic"))
            return false;
        if (!Build.DEVICE.startsWith("generic"))
            return false;
        String qemu = SystemPropertiesProxy.get(context,
                "ro.kernel.qemu");
        if (!"1".equals(qemu))
            return false;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for this sticky broadcast returns its last Intent without
        // subscribing.
        Intent intent = context.registerReceiver(null, ifilter);

        // A missing extra reads as 0, which passes the voltage and temperature checks but fails
        // the level check, since level must be exactly 50.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
                0);

        if ((level != 50) || (voltage != 0) || (temperature != 0))
            return false;

        return true;
    }
}
