/*
 * Checks that the checkbox takes its state from a stored boolean preference and writes every
 * change back to it. It rereads the preference when its window regains focus, and its no-argument
 * setChecked() resets it to the layout default and stores that value.
 */
package ru.obrera.aura.shared.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obrera.aura.energy.R;

@RunWith(RobolectricTestRunner.class)
public class AuraCheckBoxTest {

	@Test
	public void restoresAndStoresItsPreference() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Storing false before inflating shows that the stored value overrides the layout's
		// default of checked.
		prefs.edit().putBoolean("battery_discharge_pref_runCPU", false).commit();

		// The discharge screen's box, checked by default in its layout.
		View screen = LayoutInflater.from(activity).inflate(R.layout.battery_discharge_activity, null);
		AuraCheckBox box = (AuraCheckBox) screen.findViewById(R.id.runCPU);
		assertFalse(box.isChecked());

		// A click toggles the box from false to true and writes the new value right away.
		box.performClick();
		assertTrue(prefs.getBoolean("battery_discharge_pref_runCPU", false));

		// A value changed elsewhere shows up when the window regains focus; reset goes back to the
		// layout's default and stores it.
		prefs.edit().putBoolean("battery_discharge_pref_runCPU", false).commit();
		// Simulates focus returning after another screen has stored false, so the box must reread
		// the preference.
		box.onWindowFocusChanged(true);
		assertFalse(box.isChecked());
		// The no-argument call resets the box to the layout's checked default and also stores
		// true.
		box.setChecked();
		assertTrue(box.isChecked());
		assertTrue(prefs.getBoolean("battery_discharge_pref_runCPU", false));
	}
}
