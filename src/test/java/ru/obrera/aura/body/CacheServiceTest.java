/*
 * Checks that CacheService.count starts the cache service only while the screen is interactive,
 * using the PowerManager shadow to switch the screen state.
 */
package ru.obrera.aura.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    @Test
    public void countStartsNothingWhileTheScreenIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        // With the screen off, count must return without queuing any service start.
        shadowOf(pm).setIsInteractive(false);
        CacheService.count(app, true);
        // getNextStartedService also removes the start from the queue, so the check after the
        // screen is turned on sees only the new start.
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(pm).setIsInteractive(true);
        CacheService.count(app, true);
        assertEquals(CacheService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
