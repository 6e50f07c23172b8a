/*
 * Checks the first polling pass: AuraVersions counts one pending job before it runs, and
 * afterwards zero. The pass is run as count, then update; it cancels a notification left over and
 * stores the package name and version. The battery state is set first, because the battery widget
 * reads it while the service counts.
 */
package ru.obrera.aura.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obrera.aura.Phone;

@RunWith(RobolectricTestRunner.class)
public class AuraVersionsTest {

	@Test
	public void firstPollingPassClearsNotificationsAndStoresTheId() {
		Application app = RuntimeEnvironment.getApplication();
		// The phone's sticky battery state, which the battery widget reads while counting.
		Phone.battery(app, 64);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted with a tag and an id, to be found gone after the pass.
		notifications.notify("left over", 1, new Notification());
		assertEquals(1, new AuraVersions().getWidgetCount(app));

		// The polling pass as AuraPollingService.handleCommand runs it: count, then update.
		AuraPollingService polling = Robolectric.buildService(AuraPollingService.class).create().get();
		// A positive count means at least one component, here AuraVersions, wants an update.
		assertTrue(polling.getWidgetCount(polling) > 0);
		polling.updateWidget(polling, new Intent());

		assertNull(shadowOf(notifications).getNotification("left over", 1));
		// The stored id is the package name and the version name, separated by a space.
		assertEquals("ru.obrera.aura.body 1.0",
				PreferenceManager.getDefaultSharedPreferences(app).getString("aura_package_id", null));
		assertEquals(0, new AuraVersions().getWidgetCount(app));
	}
}
