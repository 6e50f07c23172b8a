package ru.obrera.aura.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.obrera.aura.Phone;
import ru.obrera.aura.energy.BatteryDischargeActivity;

/**
 * The body screen's buttons, tapped as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class BodyActivityButtonsTest {

    private Application app;
    private BodyActivity activity;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Phone.battery(app, 64);
        activity = Robolectric.buildActivity(BodyActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
    }

    /** The phone offers an activity for the action. */
    private void resolvable(String action) {
        ComponentName settings = new ComponentName("com.android.settings", action);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    /** The next start of CacheService; polling starts from its own thread and may come between. */
    private Intent cacheServiceStart() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(CacheService.class.getName()));
        return started;
    }

    @Test
    public void refreshCountsCachesAndShowsTotal() throws Exception {
        // The phone reports 3 MB of cache for the one installed package.
        PackageStats stats = new PackageStats(app.getPackageName());
        stats.cacheSize = 3 * 1024 * 1024;
        shadowOf(app.getPackageManager()).addPackage(app.getPackageManager().getPackageInfo(app.getPackageName(), 0), stats);

        activity.findViewById(R.id.buttonCacheRefresh).performClick();
        Intent count = cacheServiceStart();
        assertTrue(count.getBooleanExtra("forcecount", false));
        Robolectric.buildService(CacheService.class, count).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3 * 1024 * 1024, PreferenceManager.getDefaultSharedPreferences(app).getLong("cache_size", -1));
        assertEquals("3.00 MB", ((TextView) activity.findViewById(R.id.cacheHeaderText)).getText().toString());
    }

    @Test
    public void cleanAsksTheSystemToFreeCaches() {
        activity.findViewById(R.id.buttonCacheClean).performClick();
        Intent clean = cacheServiceStart();
        assertTrue(clean.getBooleanExtra("clean", false));
        Robolectric.buildService(CacheService.class, clean).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The system took the request, so no "unavailable" toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storageButtonsOpenSettingsOrToast() {
        resolvable(Settings.ACTION_MEMORY_CARD_SETTINGS);
        activity.findViewById(R.id.buttonCacheExternalInfo).performClick();
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Nothing handles the applications settings here.
        activity.findViewById(R.id.buttonCacheInternalInfo).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.body_app_manager_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryButtonsOpenUsageAndDischarger() {
        resolvable(Intent.ACTION_POWER_USAGE_SUMMARY);
        activity.findViewById(R.id.buttonBatteryInfo).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.buttonDischarge).performClick();
        Intent discharger = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryDischargeActivity.class.getName(), discharger.getComponent().getClassName());
        assertTrue((discharger.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
