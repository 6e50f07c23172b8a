package ru.obrera.aura;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What the phone and its user do for the tests, through Robolectric's API.
 */
public final class Phone {

	/**
	 * Runs the services the app started (polling starts from its own thread), destroys those that
	 * stopped, and runs the main looper, until no more start.
	 */
	public static void runStartedServices(Application app) throws Exception {
		for (boolean ran = true; ran; ) {
			Thread.sleep(200);
			ran = false;
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				ran = true;
				ServiceController<? extends Service> service = Robolectric.buildService(
						Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
				if (shadowOf(service.get()).isStoppedBySelf())
					service.destroy();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Sends the sticky battery broadcast of a phone at the given level. */
	public static void battery(Application app, int level) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	/** Taps the entry of the given key in a preference screen's list. */
	public static void tap(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + key);
	}
}
