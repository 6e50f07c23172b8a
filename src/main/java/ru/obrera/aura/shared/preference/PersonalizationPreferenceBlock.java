/*
 * Builds the personalization settings screen from its XML resource and keeps the activity in step
 * with it. The activity is refreshed through AuraPersonalization after the screen is set and again
 * with the changed key after each preference change. The reset item is handed to
 * AuraPersonalization.reset.
 */
package ru.obrera.aura.shared.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import ru.obrera.aura.R;
import ru.obrera.aura.shared.AuraPersonalization;
import ru.obrera.aura.shared.template.AuraPreferenceActivity;

public class PersonalizationPreferenceBlock extends LayoutPreferenceBlock {

	public PersonalizationPreferenceBlock(final AuraPreferenceActivity activity) {
		super(activity, "personalization_settings", R.xml.personalization_preferences);
	}

	@Override
	public void setPrefScreen(final Intent intent, final boolean reload) {
		super.setPrefScreen(intent, reload);
		AuraPersonalization.updateActivity(activity, null);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference, String key) {
		if ("aura_personalization_reset".equals(key)) {
			AuraPersonalization.reset(activity);
			// Returning true marks the click as handled, so the base hook is not consulted.
			return true;
		} else {
			return super.onPreferenceTreeClick(preferenceScreen, preference, key);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		AuraPersonalization.updateActivity(activity, key);
	}
}
