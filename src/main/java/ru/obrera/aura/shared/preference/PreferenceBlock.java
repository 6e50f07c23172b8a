/*
 * Base for one section of a preference activity: each block names the screen it serves, builds
 * that screen on demand and reacts to clicks and preference changes. A click first looks up the
 * preference key in clickActions and, if found, starts a preference activity for the mapped screen
 * with an optional string or int parameter. It then passes the key to the three-argument hook that
 * subclasses override. attach swaps the activity reference and registers the block with it.
 */
package ru.obrera.aura.shared.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.util.HashMap;
import java.util.Map;

import ru.obrera.aura.shared.template.AuraPreferenceActivity;

public abstract class PreferenceBlock {

	protected AuraPreferenceActivity activity;

	protected String screen;

	public boolean longClickable = false;

	protected Map<String, ClickAction> clickActions = new HashMap<String, ClickAction>();

	public PreferenceBlock(final AuraPreferenceActivity activity, final String screen) {
		this.activity = activity;
		this.screen = screen;
	}

	/**
	 * A null screen marks the root block, which applies only when no screen was requested;
	 * otherwise the names must match exactly.
	 */
	public boolean isApplicable(Intent intent, String prefScreen) {
		if (screen == null && prefScreen == null) {
			return true;
		} else if (screen == null) {
			return false;
		} else {
			return screen.equals(prefScreen);
		}
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		String key = preference.getKey();

		ClickAction action = clickActions.get(key);
		if (action != null) {
			// An int value takes precedence; with neither set, the string overload receives null.
			if (action.valueI != null) {
				activity.startPreferenceActivity(action.prefScreen, action.param, action.valueI.intValue());
			} else {
				activity.startPreferenceActivity(action.prefScreen, action.param, action.valueS);
			}
		}

		// Runs even after a click action started an activity, so the subclass result decides the
		// return value.
		return onPreferenceTreeClick(preferenceScreen, preference, key);

	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference, String key) {
		return false;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public abstract void setPrefScreen(Intent intent, final boolean reload);

	public String screen() {
		return screen;
	}

	public void attach(AuraPreferenceActivity activity) {
		this.activity = activity;
		this.activity.attachPreferenceBlock(this);
	}

	/**
	 * At most one of valueS and valueI is set, and that choice picks the overload used on click.
	 */
	private static class ClickAction {
		String prefScreen;
		String param;
		String valueS;
		Integer valueI;

		private ClickAction(String prefScreen, String param) {
			this.prefScreen = prefScreen;
			this.param = param;
			this.valueS = null;
			this.valueI = null;
		}

		private ClickAction(String prefScreen, String param, String value) {
			this.prefScreen = prefScreen;
			this.param = param;
			this.valueS = value;
			this.valueI = null;
		}

		private ClickAction(String prefScreen, String param, int value) {
			this.prefScreen = prefScreen;
			this.param = param;
			this.valueS = null;
			this.valueI = value;
		}
	}

	/**
	 * The key doubles as the target screen name; a later call with the same key replaces the
	 * earlier action.
	 */
	public void setClickAction(String clickKey) {
		clickActions.put(clickKey, new ClickAction(clickKey, null));
	}

	public void setClickAction(String clickKey, String prefScreen) {
		clickActions.put(clickKey, new ClickAction(prefScreen, null));
	}

	public void setClickAction(String clickKey, String prefScreen, String param, String value) {
		clickActions.put(clickKey, new ClickAction(prefScreen, param, value));
	}

	public void setClickAction(String clickKey, String prefScreen, String param, int value) {
		clickActions.put(clickKey, new ClickAction(prefScreen, param, value));
	}

}
