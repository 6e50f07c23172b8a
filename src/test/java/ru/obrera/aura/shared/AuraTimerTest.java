/*
 * Tests AuraTimer scheduling against the shadow AlarmManager. The first test sets a repeating
 * wakeup alarm one period after now, then cancels it for the same receiver and intent. The second
 * sets a one-shot alarm at a fixed time; the first test relies on a start of 0 giving a trigger no
 * earlier than now plus the period.
 */
package ru.obrera.aura.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AuraTimerTest {

	@Test
	public void setsAndCancelsItsAlarm() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		Intent intent = new Intent(context, AuraPollingReceiver.class);

		// Taken before the call, so a trigger at now plus 60000 is at least before + 60000.
		long before = System.currentTimeMillis();
		new AuraTimer(0, 60000, true, false, true, true).setBroadcastTimer(context, AuraPollingReceiver.class, intent);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(60000, alarm.getIntervalMs());
		assertTrue(alarm.getTriggerAtMs() >= before + 60000);
		// The alarm's PendingIntent carries an intent for AuraPollingReceiver.
		assertEquals(intent.getComponent(), shadowOf(alarm.operation).getSavedIntent().getComponent());

		// Cancelling needs only the receiver class and an equal intent, not the AuraTimer that set
		// the alarm.
		AuraTimer.unsetBroadcastTimer(context, AuraPollingReceiver.class, intent);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void oneShotAtAGivenTime() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

		// With these flags the explicit time 123456789 is the trigger, the type is RTC without
		// wakeup, and the interval is 0, so the alarm does not repeat.
		new AuraTimer(123456789L, 60000, false, true, false, false)
				.setBroadcastTimer(context, AuraPollingReceiver.class, new Intent(context, AuraPollingReceiver.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(123456789L, alarm.getTriggerAtMs());
		assertEquals(0, alarm.getIntervalMs());
	}
}
