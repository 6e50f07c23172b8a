/*
 * Checks the two notification helpers against Robolectric's shadows. The toast helper resolves a
 * string resource and shows it for a long duration. The status helper builds a notification under
 * a tag with id 1. A second show replaces it, and another instance with the same tag can hide it.
 */
package ru.obrera.aura.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import ru.obrera.aura.energy.BatteryDischargeActivity;
import ru.obrera.aura.energy.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Test
	public void toastShowsTheResourceText() {
		Application app = RuntimeEnvironment.getApplication();

		new AuraToastNotification(app).setText(R.string.battery_discharging_now).showLong();

		// The resource's text is expected to be "Discharging", so the helper must show the
		// resolved string, not the numeric id.
		assertEquals("Discharging", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void statusNotificationShowsReplacesAndHides() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		AuraStatusNotification status = new AuraStatusNotification(app,
				new Intent(app, BatteryDischargeActivity.class), "discharge");
		status.setIcon(R.drawable.battery_0);
		status.setLevel(3);
		status.setTitle("Discharging: 64%");
		status.setText("Charging");
		status.setOngoing(true);
		status.show();
		status.setTitle("Discharging: 63%");
		// Showing again under the same tag and id replaces the posted notification, so the manager
		// still holds one entry and it carries the new title.
		status.show();

		assertEquals(1, manager.size());
		Notification shown = manager.getNotification("discharge", 1);
		assertEquals("Discharging: 63%", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Charging", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The level set earlier ends up in iconLevel, which selects a frame of the battery
		// drawable.
		assertEquals(3, shown.iconLevel);
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The pending intent must still wrap the activity intent passed to the constructor, so
		// tapping opens the discharge screen.
		assertEquals(BatteryDischargeActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// A fresh instance built from just the tag can hide the notification, so hiding depends
		// only on the tag and id 1, not on the instance that showed it.
		new AuraStatusNotification(app, "discharge").hide();
		assertNull(manager.getNotification("discharge", 1));

		// One made without an intent shows too, and a tap opens nothing.
		new AuraStatusNotification(app, "plain").show();
		// Without an intent, contentIntent stays null, so tapping the notification starts nothing.
		assertNull(manager.getNotification("plain", 1).contentIntent);
	}
}
