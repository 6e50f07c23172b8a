/*
 * Keeps the CPU awake with a process-wide partial wake lock for as long as this resident service
 * runs. start acquires the lock and starts the service. stop marks the stop as intended, releases
 * the lock and stops the service. If the service is destroyed while stopping is false, it
 * broadcasts a respawn request for itself.
 */
package ru.obrera.aura.shared;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import ru.obrera.aura.shared.template.AuraService;

public class WakeService extends AuraService {

    private static PowerManager.WakeLock wakeLock = null;

    private static boolean service = false;
    private static boolean stopping = true;
    /**
     * Time in milliseconds of the latest acquire, or -1 after a release.
     */
    private static long started = -1;

    public WakeService() {
        RESIDENT = true;
    }

    // these two methods control service state

    public static void start(Context context) {
        stopping = false;
        if (context != null) {
            acquire(context);
            quickStart(context, WakeService.class);
        }
    }

    public static void stop(Context context) {
        stopping = true;
        release();
        if (context != null) {
            slowStop(context, WakeService.class);
        }
    }

    public static boolean awakened() {
        // WakeLock.isHeld() only reflects locks acquired by this process
        return service || started > 0 || (wakeLock != null && wakeLock.isHeld());
    }

    public static long started() {
        return started;
    }

    public static void acquire(Context context) {
        started = System.currentTimeMillis();
        // A new lock is made only when none is held, so repeated acquire calls keep a single lock
        // and only refresh started.
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeService.class.getName());
            wakeLock.acquire();
        }
    }

    public static void release() {
        started = -1;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The reference is dropped even when the lock was not held, so the next acquire creates a
        // new lock.
        wakeLock = null;
    }

    public void onCreate() {
        service = true;
        stopping = false;

        acquire(this);

        super.onCreate();
    }

    public void onDestroy() {
        if (!stopping) {
            AuraRespawnReceiver.respawnMe(this, getClass().getName());
        }

        super.onDestroy();

        release();
        service = false;
    }

    public void handleCommand(Intent intent) {
    }

}
