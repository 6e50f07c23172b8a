/*
 * Provides the preference screen for the energy settings, and the loader that turns stored values
 * into the EnergyPrefs snapshot used by BatteryInfo. onCreate attaches the general, color and
 * discharge blocks, then adjusts two entries. The one-percent option is enabled only if the charge
 * counter can be read, and the temperature limit shows the current scale. Reset entries write
 * default thresholds back to shared preferences and to the visible seek bars. Preference changes
 * are forwarded to personalization, with a guard against nested callbacks.
 */
package ru.obrera.aura.energy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import ru.obrera.aura.shared.AuraPersonalization;
import ru.obrera.aura.shared.preference.LayoutPreferenceBlock;
import ru.obrera.aura.shared.preference.SeekBarPreference;
import ru.obrera.aura.shared.template.AuraPreferenceActivity;

public class EnergyPreferencesActivity extends AuraPreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		attachPreferenceBlock(new LayoutPreferenceBlock(this, R.xml.energy_preferences));
		// The string keys name the sub-screens; EnergyMenu opens the discharge one by this key.
		attachPreferenceBlock(new LayoutPreferenceBlock(this, "battery_color_settings", 
				R.xml.energy_colors_preferences));
		attachPreferenceBlock(new LayoutPreferenceBlock(this, "battery_discharge_settings", 
				R.xml.battery_discharge_preferences));
		super.onCreate(savedInstanceState);		
		// Runs after super.onCreate and looks up its entry on the screen built from the blocks
		// above.
		enableOnePercentIfAppropriate();
		SeekBarPreference pref = (SeekBarPreference) findPreference("battery_pref_max_temperature");
		if (pref != null) {
			BatteryInfo info = new BatteryInfo(this);
			// The unit label and Fahrenheit flag come from a fresh BatteryInfo reading of the
			// current preferences.
			pref.setUnitsRight(info.temperatureScale);
			pref.Fahrenheit(info.prefs().Fahrenheit);
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		boolean ret = true;
		String key = preference.getKey();
		// Entries without a key go straight to the base class.
		if (key == null) {
			ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		} else if (key.equals("battery_color_reset")) {
			SharedPreferences prefs = PreferenceManager.
					getDefaultSharedPreferences(this);
			EnergyPrefs defaultPrefs = new EnergyPrefs();
			// Defaults come from a new EnergyPrefs, the same source getEnergyPrefs falls back to;
			// commit writes synchronously before the seek bars are updated.
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("battery_pref_red_color", defaultPrefs.redMax);
			editor.putInt("battery_pref_yellow_color", defaultPrefs.yellowMax);
			editor.putInt("battery_pref_white_color", defaultPrefs.whiteMax);
			editor.commit();
			PreferenceScreen screen = getPreferenceScreen();
			SeekBarPreference pref = (SeekBarPreference) screen.findPreference("battery_pref_red_color");
			// Updating each seek bar keeps the visible control equal to the stored default.
			pref.setProgress(defaultPrefs.redMax);
			pref = (SeekBarPreference) screen.findPreference("battery_pref_yellow_color");
			pref.setProgress(defaultPrefs.yellowMax);
			pref = (SeekBarPreference) screen.findPreference("battery_pref_white_color");
			pref.setProgress(defaultPrefs.whiteMax);
		} else if (key.equals("battery_discharge_pref_reset")) {
			SharedPreferences prefs = PreferenceManager.
					getDefaultSharedPreferences(this);
			EnergyPrefs defaultPrefs = new EnergyPrefs();
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("battery_pref_max_temperature", defaultPrefs.maxTemperature);
			editor.putInt("battery_pref_max_cpu_load", defaultPrefs.maxCPU);
			editor.commit();
			PreferenceScreen screen = getPreferenceScreen();
			SeekBarPreference pref = (SeekBarPreference) screen.findPreference("battery_pref_max_temperature");
			pref.setProgress(defaultPrefs.maxTemperature);
			pref = (SeekBarPreference) screen.findPreference("battery_pref_max_cpu_load");
			pref.setProgress(defaultPrefs.maxCPU);
		} else {
			ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return ret;
	}
	
	private void enableOnePercentIfAppropriate() {
		Preference pref = getPreferenceScreen().findPreference("battery_pref_one_percent_hack");
		if (pref != null) {
			BatteryInfo info = new BatteryInfo(this);
			// Enables the option only when the counter reads as zero or more; otherwise the entry
			// keeps the state from its XML.
			if (info.onePercentHack() >= 0) {
				pref.setEnabled(true);
			}
		}
	}

	/**
	 * Set while updateActivity runs, so a change callback triggered during it skips updateActivity
	 * instead of recursing.
	 */
	private volatile boolean prefRecursion = false;
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if (!prefRecursion) {
			prefRecursion = true;
			AuraPersonalization.updateActivity(this, key);
			prefRecursion = false;
		}
	}
	
	/**
	 * Default values, used for any key missing from shared preferences; the fields are
	 * package-private and BatteryInfo reads them directly.
	 */
	public static class EnergyPrefs {
		String theme = "dark";
		boolean notificationIcon = true;
		boolean Fahrenheit = false;
		boolean onePercentHack = false;
		int NAMax = -1;
		int redMax = 20;
		int yellowMax = 40;
		int whiteMax = 60;
		int greenMax = 100;
		/**
		 * EnergyActivity compares this with whole Celsius degrees.
		 */
		int maxTemperature = 40;
		int maxCPU = 90;
	}
	
	/**
	 * Each field is read with its own default as fallback; NAMax and greenMax are not read from
	 * preferences and keep their defaults here.
	 */
	public static EnergyPrefs getEnergyPrefs(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		EnergyPrefs ret = new EnergyPrefs();
		ret.theme = prefs.getString("aura_pref_theme", ret.theme);
		ret.notificationIcon = prefs.getBoolean("energy_pref_notification_icon", ret.notificationIcon);
		ret.Fahrenheit = prefs.getBoolean("battery_pref_fahrenheit", ret.Fahrenheit);
		ret.onePercentHack = prefs.getBoolean("battery_pref_one_percent_hack", ret.onePercentHack);
		ret.redMax = prefs.getInt("battery_pref_red_color", ret.redMax);
		ret.yellowMax = prefs.getInt("battery_pref_yellow_color", ret.yellowMax);
		ret.whiteMax = prefs.getInt("battery_pref_white_color", ret.whiteMax);
		ret.maxTemperature = prefs.getInt("battery_pref_max_temperature", ret.maxTemperature);
		ret.maxCPU = prefs.getInt("battery_pref_max_cpu_load", ret.maxCPU);
		return ret;
	}

}
