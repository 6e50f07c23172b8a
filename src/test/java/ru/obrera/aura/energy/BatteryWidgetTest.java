/*
 * Checks the battery notification that polling keeps in the status bar. Opening a preference
 * screen starts polling, and WidgetsTest.runPolling runs it, after which the notification must
 * show the 64% level and a green icon. Tapping the notification-icon preference turns the option
 * off, and after the change is processed and polling runs again, the notification must be gone.
 */
package ru.obrera.aura.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.obrera.aura.ShadowStoppingService;
import ru.obrera.aura.WidgetsTest;

/**
 * The battery's status-bar notification that BatteryWidget keeps while polling runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStoppingService.class)
public class BatteryWidgetTest {

	@Test
	public void notificationShowsWhileEnabledAndGoesWhenTurnedOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The sticky broadcast must exist before polling runs, since the notification is built
		// from it.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 64)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Opening a screen starts polling.
		ActivityController<EnergyPreferencesActivity> screen = Robolectric.buildActivity(EnergyPreferencesActivity.class).setup();
		EnergyPreferencesActivity activity = screen.get();
		// Polling runs only when runPolling drives it, so the notification is checked afterwards.
		WidgetsTest.runPolling(app);
		// The notification is posted with this class's name as its tag and 1 as its id.
		Notification shown = shadowOf(manager).getNotification(BatteryWidget.class.getName(), 1);
		// The icon resource is chosen by colour and level; 64% picks the green icon for 64.
		assertEquals(R.drawable.battery_icon_green_64, shown.icon);
		assertEquals("Battery: 64%", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// Finds the row whose preference key is the notification-icon option and clicks it, which
		// turns the checked option off.
		for (int i = 0; i < adapter.getCount(); i++)
			if ("energy_pref_notification_icon".equals(((Preference) adapter.getItem(i)).getKey()))
				list.performItemClick(null, i, adapter.getItemId(i));
		// Lets the preference change and any posted work finish before polling runs again.
		shadowOf(Looper.getMainLooper()).idle();
		WidgetsTest.runPolling(app);
		// With the option off, the next poll must cancel the notification under the same tag and
		// id.
		assertNull(shadowOf(manager).getNotification(BatteryWidget.class.getName(), 1));
		// Takes the screen through the rest of its lifecycle so it does not stay open after the
		// test.
		screen.pause().stop().destroy();
	}
}
