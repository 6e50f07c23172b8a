/*
 * Runs one polling cycle for each start command. If any widgets are counted, it updates them with
 * the start intent and re-arms a timer whose intent targets AuraPollingReceiver, which restarts
 * this service when the timer fires. If none are counted, it cancels that timer. The static
 * pollingIntent is built in onCreate, so handleCommand relies on onCreate having run first. Two
 * static flags turn a nested count or update into a no-op that returns 0 or false, and start and
 * stop requests are ignored while an update is running.
 */
package ru.obrera.aura.shared;

import android.content.Context;
import android.content.Intent;

import ru.obrera.aura.AuraUpdateableWidgets;
import ru.obrera.aura.shared.template.AuraService;
import ru.obrera.aura.shared.template.AuraUpdateableWidget;

public class AuraPollingService extends AuraService implements AuraUpdateableWidget {

    /**
     * Shared by all instances and stays null until the first onCreate.
     */
    public static Intent pollingIntent = null;

    private static volatile boolean getRecursion = false;
    private static volatile boolean updateRecursion = false;

    public static void start(Context context) {
        if (!updateRecursion) {
            AuraService.quickStart(context, AuraPollingService.class, null);
        }
    }

    public static void start(Context context, Intent intent) {
        if (!updateRecursion) {
            AuraService.quickStart(context, AuraPollingService.class, intent);
        }
    }

    public static void stop(Context context) {
        if (!updateRecursion) {
            AuraService.quickStart(context, AuraPollingService.class, null);
        }
    }

    public void onCreate() {
        super.onCreate();
        pollingIntent = new Intent(this, AuraPollingReceiver.class);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public int getWidgetCount(Context context) {
        int ret = 0;
        if (!getRecursion) {
            getRecursion = true;
            ret += new AuraUpdateableWidgets().getWidgetCount(context);
            getRecursion = false;
        }
        return ret;
    }

    public boolean updateWidget(Context context, Intent intent) {
        boolean ret = false;
        if (!updateRecursion) {
            updateRecursion = true;
            ret = new AuraUpdateableWidgets().updateWidget(context, intent);
            updateRecursion = false;
        }
        return ret;
    }

    public boolean updateWidgetExtra(Context context, Intent intent) {
        return false;
    }

    public void handleCommand(Intent intent) {
        // With zero widgets there is nothing to poll, so the timer is cancelled instead of
        // re-armed.
        if (getWidgetCount(this) <= 0) {
            unsetTimer(pollingIntent);
            while (stopSelfResult(serviceStartId)) {
                serviceStartId++;
            }
        } else {
            updateWidget(this, intent);
            setTimer(pollingIntent);

            while (stopSelfResult(serviceStartId)) {
                serviceStartId++;
            }
        }
    }

}
