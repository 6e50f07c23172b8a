/*
 * Checks that BodyInfo words the time since boot as days, hours, minutes and seconds, each number
 * followed by its localised unit word.
 */
package ru.obrera.aura.body;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BodyInfoTest {

    @Test
    public void uptimeIsWordedInDaysHoursMinutesAndSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // 1 day, 2 hours, 3 minutes and 4 seconds since boot
        SystemClock.setCurrentTimeMillis(((26 * 60 + 3) * 60 + 4) * 1000L);

        // The uptime is read when the object is built, so the clock has to be set first: ((26 × 60
        // + 3) × 60 + 4) × 1000 = 93,784,000 ms.
        BodyInfo info = new BodyInfo(app);

        assertEquals("1 " + app.getString(R.string.time_days) + " 2 " + app.getString(R.string.time_hours)
                + " 3 " + app.getString(R.string.time_minutes) + " 4 " + app.getString(R.string.time_seconds),
                info.cpuUptimeString);
    }
}
