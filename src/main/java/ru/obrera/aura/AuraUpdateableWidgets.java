/*
 * Presents every widget from get() as one AuraUpdateableWidget, summing their counts and
 * forwarding update calls to them in list order. get() loads AuraWidgetsList by name and falls
 * back to a two-entry array if that fails. Static flags make a nested call during a pass return 0
 * or false instead of looping again, and update passes stop early once MAX_TIME has elapsed.
 */
package ru.obrera.aura;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.obrera.aura.shared.AuraVersions;
import ru.obrera.aura.shared.template.AuraUpdateableWidget;
import ru.obrera.aura.shared.util.AuraActivityCounter;

public class AuraUpdateableWidgets implements AuraUpdateableWidget {

    public static final String TAG = "AuraUpdateableWidgets";
    /**
     * Budget in milliseconds per update pass; it is checked only after a widget finishes, so one
     * slow widget can overrun it.
     */
    public static final long MAX_TIME = 1 * 1000; // 1 second

    private static boolean getRecursion = false;
    /**
     * Static, so the guards hold across all instances; updateWidget and updateWidgetExtra share
     * this flag, so either one running blocks the other.
     */
    private static boolean updateRecursion = false;

    @Override
    public int getWidgetCount(Context context) {

        int ret = 0;

        if (!getRecursion){
            getRecursion = true;

            for (AuraUpdateableWidget widget : get())
                ret += widget.getWidgetCount(context);

            getRecursion = false;
        }

        return ret;
    }

    @Override
    public boolean updateWidget(Context context, Intent intent) {

        if (!updateRecursion) {
            boolean ret = false;
            updateRecursion = true;
            long start = System.currentTimeMillis();

            for (AuraUpdateableWidget widget : get()) {
                // Widgets reporting no instances are skipped without updating or checking the
                // clock.
                if (widget.getWidgetCount(context) > 0){
                    if (widget.updateWidget(context, intent))
                        ret = true;
                    // Example: if three widgets each take 600 ms, the check after the second sees
                    // 1200 > 1000 and the third is never updated.
                    if ((System.currentTimeMillis() - start) > MAX_TIME)
                        break;
                }
            }

            updateRecursion = false;
            // True if at least one widget reported an update.
            return ret;
        }

        return false;
    }

    @Override
    public boolean updateWidgetExtra(Context context, Intent intent) {

        if (!updateRecursion){
            boolean ret = false;
            updateRecursion = true;
            long start = System.currentTimeMillis();

            for (AuraUpdateableWidget widget : get()) {
                if (widget.getWidgetCount(context) > 0) {
                    if (widget.updateWidgetExtra(context, intent))
                        ret = true;
                    if ((System.currentTimeMillis() - start) > MAX_TIME)
                        break;
                }
            }

            updateRecursion = false;
            return ret;
        }

        return false;
    }

    public static AuraUpdateableWidget[] get(){

        try {
            // Runs on every call, so each call builds fresh widget objects.
            Class<?> widgetsClass = Class.forName("ru.obrera.aura.AuraWidgetsList");
            AuraWidgetsListInterface widgets = (AuraWidgetsListInterface)widgetsClass.newInstance();
            return widgets.get();
        } catch (ClassNotFoundException e) {
            Log.e(AuraUpdateableWidgets.TAG, "AuraWidgetsList problem: ClassNotFound");
        } catch (IllegalAccessException e) {
            Log.e(AuraUpdateableWidgets.TAG, "AuraWidgetsList problem: IllegalAccess");
        } catch (InstantiationException e) {
            Log.e(AuraUpdateableWidgets.TAG, "AuraWidgetsList problem: Instantiation");
        }

        // Fallback used when the list class cannot be loaded or created.
        return new AuraUpdateableWidget[] {
                new AuraVersions(),
                new AuraActivityCounter(),
        };
    }
}
