/*
 * A resident service that measures the total cache size of installed apps and can ask the system
 * to free storage. count() starts it unless the stored "cache_next_start" time is still ahead or
 * the call is forced, and clean() starts it with a clean flag. handleCommand marks the run's start
 * time, schedules a forced stop after TIMEOUT, and saves the next allowed start before it counts
 * through CacheSizeCounter or cleans. A finished count stores the size through BodyInfo and
 * refreshes the widgets, and a finished clean triggers a forced recount. The static context lets
 * the handler and the callbacks reach the live instance.
 */
package ru.obrera.aura.body;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.Date;

import ru.obrera.aura.shared.Aura;
import ru.obrera.aura.shared.template.AuraService;
import ru.obrera.aura.shared.util.AuraActivityCounter;
import ru.obrera.aura.shared.util.AuraToastNotification;

public class CacheService extends AuraService {

    /**
     * Set in onCreate and cleared in onDestroy. Both the timer handler and the cleaning observer
     * act on whichever instance is current.
     */
    private static Service context = null;
    /**
     * A message whose what equals messageId arrives TIMEOUT after a run starts and stops the
     * service. This bounds a run whose size or cleaning callback never comes back.
     */
    static Handler timerHandler = new Handler (){
        @Override
        public void handleMessage(Message msg) {
            if (context != null)
                context.stopSelf();
        }
    };

    /**
     * Start time of the current run in milliseconds. A value of 0 means this instance has not
     * started a run.
     */
    private long started = 0;

    int messageId = 0;

    /**
     * 1000 × 60 × 3 = 180,000 ms, which is three minutes.
     */
    long TIMEOUT = 1000L * 60L * 3L;

    public CacheService() {
        RESIDENT = true;
        // Eight hours, or 28,800,000 ms. handleCommand adds this to the current time to get the
        // next allowed start.
        UPDATETIME = 1000 * 60 * 60 * 8;
    }

    public static void count (Context context) {
        count (context, false);
    }

    /**
     * Without force, the call returns while now <= cache_next_start. For example, after a count at
     * time t the next start is t+8h, so a call at t+1h starts nothing. With force, only a null
     * context or a suspended state blocks the start.
     */
    public static void count (Context context, boolean force) {
        if ( context != null && !Aura.suspended(context) ) {
            if (!force) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                long nextStart = prefs.getLong("cache_next_start", 0);
                long now = new Date().getTime();
                if (now <= nextStart) {
                    return;
                }
            }
            Intent nIntent = new Intent(context, CacheService.class);
            nIntent.putExtra("forcecount", force);
            context.startService(nIntent);
        }
    }

    public static void clean (Context context) {
        if (context != null) {
            Intent nIntent = new Intent(context, CacheService.class);
            nIntent.putExtra("clean", true);
            context.startService(nIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onDestroy() {
        // A stop still pending from this run must not reach a later instance.
        timerHandler.removeMessages(messageId);
        context = null;
        super.onDestroy();
    }

    @Override
    public void handleCommand(Intent intent) {
        boolean forceCount = intent.getBooleanExtra("forcecount", false);
        boolean clean = intent.getBooleanExtra("clean", false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long nextStart = prefs.getLong("cache_next_start", 0);
        long now = new Date().getTime();

        // Without force or clean, a request arriving during a run or before the next start does no
        // work. With no run, the service stops at once. If the run began more than three minutes
        // ago, the stale run is ended. Otherwise the running pass is left alone. Force or clean
        // skips this check, even during a run, and overwrites started.
        if (!forceCount && !clean && (started != 0 || now <= nextStart)) {
            if (started == 0) {
                stopSelf();
            } else if (started < now - TIMEOUT) { //timeout (3 min)
                if (timerHandler.hasMessages(messageId))
                    timerHandler.removeMessages(messageId);
                stopSelf();
            }
            return;
        }

        started = now;
        // The stop is queued before any work begins, so it fires even if the work never calls
        // back.
        timerHandler.sendEmptyMessageDelayed(messageId, TIMEOUT);

        SharedPreferences.Editor editor = prefs.edit();
        // The next start is saved synchronously before counting begins, so count() calls within
        // the next eight hours are filtered out even while this run is still busy.
        editor.putLong("cache_next_start", now + UPDATETIME);
        editor.commit();

        if (clean) {
            cleanCache();
        }
        else {
            getCacheSize(prefs);
        }
    }

    private void getCacheSize(final SharedPreferences prefs) {
        // The callback saves the total and then stops the service. onDestroy then removes the
        // pending timeout message.
        CacheSizeCounter.CacheSizeCallback cacheSizeCallback = new CacheSizeCounter.CacheSizeCallback() {
            @Override
            public void cacheSizeTotal (long cacheSize) {
                applyCacheSize(prefs, cacheSize);
                stopSelf();
            }
        };

        CacheSizeCounter cacheSizeCounter = new CacheSizeCounter (context);
        cacheSizeCounter.start(cacheSizeCallback);
    }

    private void cleanCache() {
        final PackageManager pm = getPackageManager();
        IPackageDataObserver.Stub mClearObs = new IPackageDataObserver.Stub() {
            public void onRemoveCompleted(final String packageName, final boolean succeeded) {
                count (context, true);
            }
        };

        try {
            // freeStorageAndNotify is looked up by name on the PackageManager's runtime class. A
            // missing method or a refused call lands in the catch block.
            Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            freeStorageAndNotify.invoke(pm, Integer.MAX_VALUE, mClearObs);
            freeStorageAndNotify.invoke(pm, Long.MAX_VALUE, mClearObs);
        } catch (Exception e) {
            // If the clean cannot be started, the user sees a toast and the run ends at once
            // instead of waiting for the timeout.
            new AuraToastNotification(this)
                    .setText(l(R.string.cache_cleaning_unavailable))
                    .show();
            stopSelf();
            e.printStackTrace();
        }
    }

    private void applyCacheSize (SharedPreferences prefs, long cacheSize) {
        // This stores the size under the key that CacheWidget reads back through
        // BodyInfo.cacheSize(context). Both widgets are then redrawn from the stored value.
        BodyInfo.cacheSize(prefs, cacheSize);
        new CacheWidget().updateWidget(this, null);
        new AuraActivityCounter().updateWidget(this, null);
    }

}
