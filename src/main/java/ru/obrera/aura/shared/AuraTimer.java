/*
 * Describes an AlarmManager schedule and arms or cancels it for a PendingIntent. setBroadcastTimer
 * wraps the intent as a broadcast keyed by a per-class request code. unsetBroadcastTimer rebuilds
 * the same key so that AlarmManager.cancel matches the alarm set earlier.
 */
package ru.obrera.aura.shared;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.obrera.aura.shared.util.AuraClassId;

public class AuraTimer {

    /**
     * Absolute wall-clock time in milliseconds; zero or less means the first shot is placed
     * relative to now.
     */
    public long startAt;
    public long period;
    public boolean wake = false;
    public boolean update = false;
    public boolean periodic = true;
    public boolean exact = false;
    public boolean shootImmediate = false;

    public AuraTimer(long startAt, long period) {
        this.startAt = startAt;
        this.period = period;
    }

    public AuraTimer(long period) {
        this(0, period);
    }

    public AuraTimer(long startAt, long period, boolean wake, boolean update, boolean periodic, boolean exact) {
        this(startAt, period);
        this.wake = wake;
        this.update = update;
        this.periodic = periodic;
        this.exact = exact;
    }

    public void setBroadcastTimer(Context context, Class<?> clazz, Intent intent) {
        // With update, an existing matching PendingIntent is kept and its extras are replaced;
        // otherwise the old one is cancelled and a new one is created.
        int flags = update ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AuraClassId.getClassId(context, clazz), intent, flags);
        setTimer(context, pendingIntent);
    }

    public void setTimer(Context context, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int type = wake ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        // Example: startAt 0, period 60000 and shootImmediate false give now plus 60000, so the
        // first shot comes one minute later; with shootImmediate it fires now.
        long startAtEx = startAt > 0 ? startAt : System.currentTimeMillis() + (shootImmediate ? 0 : period);

        if (periodic) {
            if (exact) {
                alarmManager.setRepeating(type, startAtEx, period, pendingIntent);
            } else {
                alarmManager.setInexactRepeating(type, startAtEx, period, pendingIntent);
            }
        } else {
            alarmManager.set(type, startAtEx, pendingIntent);
        }
    }

    public static void unsetBroadcastTimer(Context context, Class<?> clazz, Intent intent) {
        // The cancel matches only if clazz and intent are the same as those used when the timer
        // was armed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AuraClassId.getClassId(context, clazz), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
