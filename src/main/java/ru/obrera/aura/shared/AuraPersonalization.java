/*
 * Reads the widget appearance preferences (background opacity percent, background color, text
 * color) with fixed defaults. It keeps a PreferenceActivity's list summaries in step and stops the
 * background and text color from being equal. It maps the values to drawable and color resources.
 * WidgetParams collects view ids and pushes those resources into RemoteViews.
 */
package ru.obrera.aura.shared;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.RemoteViews;

import ru.obrera.aura.R;

public class AuraPersonalization {
	
	/**
	 * Builder holding which view ids get text color, bar drawable and background; each setter
	 * replaces the previous ids and returns this for chaining.
	 */
	public static class WidgetParams {
		private Context context;
		/**
		 * Empty by default, so apply skips any category that was never set.
		 */
		private int[] containerRes = new int[] {}, textViewRes = new int[] {}, barRes = new int[] {};
		public WidgetParams(Context context) {
			this.context = context;
		}
		public WidgetParams container() {
			containerRes = new int[] {R.id.widgetContainer};
			return this;
		}
		public WidgetParams container(int containerRes) {
			this.containerRes = new int[] {containerRes};
			return this;
		}
		public WidgetParams containers(int[] containerRes) {
			// The passed array is stored as given, not copied.
			this.containerRes = containerRes;
			return this;
		}
		public WidgetParams text(int textViewRes) {
			this.textViewRes = new int[] {textViewRes};
			return this;
		}
		public WidgetParams texts(int[] textViewRes) {
			this.textViewRes = textViewRes;
			return this;
		}
		public WidgetParams bar(int barRes) {
			this.barRes = new int[] {barRes};
			return this;
		}
		public WidgetParams bars(int[] barRes) {
			this.barRes = barRes;
			return this;
		}
		/**
		 * Builds RemoteViews for this package's layout and styles it at once with the current
		 * preferences.
		 */
		public RemoteViews create(int layout) {
			RemoteViews rView = new RemoteViews(context.getPackageName(), layout);
			apply(rView, null);
			return rView;
		}
		public RemoteViews create(int layout, AppWidgetManager appWidgetManager) {
			RemoteViews rView = new RemoteViews(context.getPackageName(), layout);
			apply(rView, appWidgetManager);
			return rView;
		}
		/**
		 * Preferences are read on each call, so reapplying after a preference change picks up new
		 * colors.
		 */
		public void apply(RemoteViews views, AppWidgetManager appWidgetManager) {
			int[] color = null;
			if (textViewRes != null && textViewRes.length > 0) {
				color = widgetTextColor(context);
				for (int tv: textViewRes)
					views.setInt(tv, "setTextColor", color[0]);
			}
			// The bar drawable comes from the same text-color lookup, loaded only if the text step
			// did not already load it.
			if (barRes != null && barRes.length > 0) {
				if (color == null)
					color = widgetTextColor(context);
				for (int bar: barRes)
					views.setInt(bar, "setImageResource", color[1]);
			}
			if (containerRes != null && containerRes.length > 0) {
				// Containers all get one background drawable, chosen by background color and
				// opacity.
				int bgDrawable = widgetBgResource(context, widgetBgColorValue(context));
				for (int container: containerRes)
					views.setInt(container, "setBackgroundResource", bgDrawable);
			}
		}
	}
	
	/**
	 * Preference keys; these must match the keys used by the preference screen's ListPreferences.
	 */
	private static final String widgetBgVisibilityPref = "aura_pref_widget_bg_visibility";
	private static final String widgetBgColorPref = "aura_pref_widget_bg_color";
	private static final String widgetTextColorPref = "aura_pref_widget_text_color";
	//colors
	private static final String widgetBgColor = "black";
	private static final String widgetTextColor = "white";
	/**
	 * Default opacity percent, stored in preferences as a string.
	 */
	private static final int widgetBgVisibility = 50;
	
	/**
	 * Removes the three preferences so the defaults apply, then refreshes every summary by passing
	 * a null key.
	 */
	public static void reset(PreferenceActivity prefs) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(prefs);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(widgetBgVisibilityPref);
		editor.remove(widgetBgColorPref);
		editor.remove(widgetTextColorPref);
		editor.commit();
		updateActivity(prefs, null);
	}
	
	/**
	 * A null key refreshes all three preferences; otherwise only the changed key's preference is
	 * updated, though the color clash check always runs.
	 */
	public static void updateActivity(PreferenceActivity prefs, final String key) {
		PreferenceScreen screen = prefs.getPreferenceScreen();
		if (key == null || widgetBgVisibilityPref.equals(key)) {
			ListPreference visibility = (ListPreference) screen.findPreference(widgetBgVisibilityPref);
			String value = String.valueOf(widgetBgVisibility(prefs));
			if (visibility != null) {
				// The summary is the percent value followed by a full-width percent sign.
				visibility.setSummary(value + "％");
				visibility.setValue(value);
			}
		}
		
		String bgColor = widgetBgColorValue(prefs);
		String textColor = widgetTextColorValue(prefs);
		// Equal colors are resolved by changing the preference the user did not just set: picking
		// white text over a white background makes the background black; any other key changes the
		// text instead.
		if (bgColor.equals(textColor)) {
			SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(prefs);
			SharedPreferences.Editor editor = sPrefs.edit();
			if (widgetTextColorPref.equals(key)) {
				// Only black and white are offered as replacements: a black source gives white,
				// anything else gives black.
				bgColor = textColor.equals("black") ? "white" : "black";
				editor.putString(widgetBgColorPref, bgColor);
			} else {
				textColor = bgColor.equals("black") ? "white" : "black";
				editor.putString(widgetTextColorPref, textColor);
			}
			editor.commit();
		}
		
		if (key == null || widgetBgColorPref.equals(key)) {
			ListPreference bgColorPref = (ListPreference) screen.findPreference(widgetBgColorPref);
			if (bgColorPref != null) {
				bgColorPref.setSummary(colorName(prefs, bgColor));
				// Reads the value back after the possible clash fix, so the list selection matches
				// what was stored.
				bgColorPref.setValue(widgetBgColorValue(prefs));
			}
		}
		
		if (key == null || widgetTextColorPref.equals(key)) {
			ListPreference textColorPref = (ListPreference) screen.findPreference(widgetTextColorPref);
			if (textColorPref != null) {
				textColorPref.setSummary(colorName(prefs, textColor));
				textColorPref.setValue(widgetTextColorValue(prefs));
			}
		}
	}
	
	/**
	 * The list preference stores text; a value that does not parse as an int falls back to 50.
	 */
	public static int widgetBgVisibility(Context context) {
		int result = widgetBgVisibility;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			result = Integer.valueOf(prefs.getString(widgetBgVisibilityPref, String.valueOf(widgetBgVisibility)));
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public static String widgetTextColorValue(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(widgetTextColorPref, widgetTextColor);
	}
	
	public static String widgetBgColorValue(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(widgetBgColorPref, widgetBgColor);
	}
	
	/**
	 * Eleven backgrounds per color, indexed by opacity in tenths; index 0 is the same drawable in
	 * every table.
	 */
	private static final int blackWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_black,
		R.drawable.aura_widget_background_02_black,
		R.drawable.aura_widget_background_03_black, 
		R.drawable.aura_widget_background_04_black, 
		R.drawable.aura_widget_background_05_black,
		R.drawable.aura_widget_background_06_black,
		R.drawable.aura_widget_background_07_black,
		R.drawable.aura_widget_background_08_black, 
		R.drawable.aura_widget_background_09_black, 
		R.drawable.aura_widget_background_10_black 
	};

	private static final int whiteWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_white,
		R.drawable.aura_widget_background_02_white,
		R.drawable.aura_widget_background_03_white, 
		R.drawable.aura_widget_background_04_white, 
		R.drawable.aura_widget_background_05_white,
		R.drawable.aura_widget_background_06_white,
		R.drawable.aura_widget_background_07_white,
		R.drawable.aura_widget_background_08_white, 
		R.drawable.aura_widget_background_09_white, 
		R.drawable.aura_widget_background_10_white 
	};

	private static final int redWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_red,
		R.drawable.aura_widget_background_02_red,
		R.drawable.aura_widget_background_03_red, 
		R.drawable.aura_widget_background_04_red, 
		R.drawable.aura_widget_background_05_red,
		R.drawable.aura_widget_background_06_red,
		R.drawable.aura_widget_background_07_red,
		R.drawable.aura_widget_background_08_red, 
		R.drawable.aura_widget_background_09_red, 
		R.drawable.aura_widget_background_10_red 
	};

	
	private static final int pinkWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_pink,
		R.drawable.aura_widget_background_02_pink,
		R.drawable.aura_widget_background_03_pink, 
		R.drawable.aura_widget_background_04_pink, 
		R.drawable.aura_widget_background_05_pink,
		R.drawable.aura_widget_background_06_pink,
		R.drawable.aura_widget_background_07_pink,
		R.drawable.aura_widget_background_08_pink, 
		R.drawable.aura_widget_background_09_pink, 
		R.drawable.aura_widget_background_10_pink 
	};

	
	private static final int orangeWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_orange,
		R.drawable.aura_widget_background_02_orange,
		R.drawable.aura_widget_background_03_orange, 
		R.drawable.aura_widget_background_04_orange, 
		R.drawable.aura_widget_background_05_orange,
		R.drawable.aura_widget_background_06_orange,
		R.drawable.aura_widget_background_07_orange,
		R.drawable.aura_widget_background_08_orange, 
		R.drawable.aura_widget_background_09_orange, 
		R.drawable.aura_widget_background_10_orange 
	};

	
	private static final int yellowWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_yellow,
		R.drawable.aura_widget_background_02_yellow,
		R.drawable.aura_widget_background_03_yellow, 
		R.drawable.aura_widget_background_04_yellow, 
		R.drawable.aura_widget_background_05_yellow,
		R.drawable.aura_widget_background_06_yellow,
		R.drawable.aura_widget_background_07_yellow,
		R.drawable.aura_widget_background_08_yellow, 
		R.drawable.aura_widget_background_09_yellow, 
		R.drawable.aura_widget_background_10_yellow 
	};

	
	private static final int greenWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_green,
		R.drawable.aura_widget_background_02_green,
		R.drawable.aura_widget_background_03_green, 
		R.drawable.aura_widget_background_04_green, 
		R.drawable.aura_widget_background_05_green,
		R.drawable.aura_widget_background_06_green,
		R.drawable.aura_widget_background_07_green,
		R.drawable.aura_widget_background_08_green, 
		R.drawable.aura_widget_background_09_green, 
		R.drawable.aura_widget_background_10_green 
	};

	
	private static final int blueWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_blue,
		R.drawable.aura_widget_background_02_blue,
		R.drawable.aura_widget_background_03_blue, 
		R.drawable.aura_widget_background_04_blue, 
		R.drawable.aura_widget_background_05_blue,
		R.drawable.aura_widget_background_06_blue,
		R.drawable.aura_widget_background_07_blue,
		R.drawable.aura_widget_background_08_blue, 
		R.drawable.aura_widget_background_09_blue, 
		R.drawable.aura_widget_background_10_blue 
	};

	
	private static final int violetWidgetBg[] = { 
		R.drawable.aura_widget_background_00,
		R.drawable.aura_widget_background_01_violet,
		R.drawable.aura_widget_background_02_violet,
		R.drawable.aura_widget_background_03_violet, 
		R.drawable.aura_widget_background_04_violet, 
		R.drawable.aura_widget_background_05_violet,
		R.drawable.aura_widget_background_06_violet,
		R.drawable.aura_widget_background_07_violet,
		R.drawable.aura_widget_background_08_violet, 
		R.drawable.aura_widget_background_09_violet, 
		R.drawable.aura_widget_background_10_violet 
	};

	
	/**
	 * Chooses the table by color name; an unrecognised name uses the white table.
	 */
	public static int widgetBgResource(Context context, String themeColor) {
		int visibility = widgetBgVisibility(context);
		// Rounds the percent to the nearest tenth and clamps it to 0..10: 50 gives 5, 44 gives 4,
		// 45 gives 5, 120 gives 10, and -20 gives -1 by truncation and then 0.
		visibility = Math.max(0, Math.min(10, (visibility+5)/10));
		return "red".equals(themeColor) 
			? redWidgetBg[visibility]
			: "pink".equals(themeColor) 
			? pinkWidgetBg[visibility]
			: "orange".equals(themeColor) 
			? orangeWidgetBg[visibility]
			: "yellow".equals(themeColor) 
			? yellowWidgetBg[visibility]
			: "green".equals(themeColor) 
			? greenWidgetBg[visibility]
			: "blue".equals(themeColor) 
			? blueWidgetBg[visibility]
			: "violet".equals(themeColor) 
			? violetWidgetBg[visibility]
			: "black".equals(themeColor) 
			? blackWidgetBg[visibility]
			: whiteWidgetBg[visibility];
	}
	
	/**
	 * Returns a pair: [0] the text color value and [1] the line drawable id; only "black" selects
	 * the dark pair and every other value the light one.
	 */
	public static int[] widgetTextColor(Context context) {
		int[] result = null;
		String textColor = widgetTextColorValue(context);
		Resources resources = context.getResources();
		try {
			result = "black".equals(textColor)
					? new int[] {resources.getColor(R.color.widget_text_black), R.drawable.widget_line_black}
					: new int[] {resources.getColor(R.color.widget_text_white), R.drawable.widget_line_white};
		} catch (Resources.NotFoundException e) {
			// Without the color resources, text falls back to opaque white (ARGB 0xffffffff).
			result = new int[] {0xffffffff, R.drawable.widget_line_white};
		}
		return result;
	}
	
	/**
	 * Maps a color key to its display string resource via Aura.l, with unknown keys shown under
	 * the white name, matching widgetBgResource.
	 */
	public static String colorName(Context context, String color) {
		return "red".equals(color) ? Aura.l(context, R.string.aura_color_red)
			: "pink".equals(color) ? Aura.l(context, R.string.aura_color_pink)
			: "orange".equals(color) ? Aura.l(context, R.string.aura_color_orange)
			: "yellow".equals(color) ? Aura.l(context, R.string.aura_color_yellow)
			: "green".equals(color) ? Aura.l(context, R.string.aura_color_green)
			: "blue".equals(color) ? Aura.l(context, R.string.aura_color_blue)
			: "violet".equals(color) ? Aura.l(context, R.string.aura_color_violet)
			: "black".equals(color) ? Aura.l(context, R.string.aura_color_black)
			: Aura.l(context, R.string.aura_color_white);
	}
	
}
