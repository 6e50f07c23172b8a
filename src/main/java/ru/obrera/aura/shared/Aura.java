package ru.obrera.aura.shared;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import ru.obrera.aura.R;

/**
 * Static helpers shared by every part of the app.
 */
public class Aura {

	/**
	 * XML namespace of the app's own attributes, such as AuraCheckBox's "preference". It lies
	 * outside http://schemas.android.com/apk/res/, so aapt keeps its values as plain strings.
	 */
	private static final String NAMESPACE = "http://schemas.obrera.ru/aura";
	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

	/**
	 * Wall-clock time in ms of the last boot.
	 */
	public static long bootTime() {
		return System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}

	/**
	 * True while the screen is off.
	 */
	@SuppressWarnings("deprecation")
	public static boolean suspended(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return !pm.isScreenOn();
	}

	public static String l(Context context, int resource) {
		return context.getResources().getString(resource);
	}

	/**
	 * The text with its first letter upper-cased; null and "" are returned as they are.
	 */
	public static String upper1(String text) {
		if (text == null || text.length() == 0)
			return text;
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * Applies the given locale, or the one in force when null, to the activity's resources. A null
	 * configuration means the resources' current one.
	 */
	@SuppressWarnings("deprecation")
	public static void setLocale(Activity activity, Configuration config, Locale locale) {
		Resources resources = activity.getResources();
		Configuration newConfig = new Configuration(config != null ? config : resources.getConfiguration());
		newConfig.locale = locale != null ? locale : Locale.getDefault();
		resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
	}

	/**
	 * Makes the links in the TextView with that id open when tapped.
	 */
	public static void respondLinks(Activity activity, int id) {
		TextView text = (TextView) activity.findViewById(id);
		if (text != null)
			text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The raw value of an attribute in the app's own namespace, or null when absent.
	 */
	public static String getAuraAttributeValue(AttributeSet attrs, String name) {
		return attrs.getAttributeValue(NAMESPACE, name);
	}

	/**
	 * An android: attribute read as a boolean, such as "checked".
	 */
	public static boolean getAttributeBooleanValue(AttributeSet attrs, String name, boolean defaultValue) {
		return attrs.getAttributeBooleanValue(ANDROID_NAMESPACE, name, defaultValue);
	}

	/**
	 * Posts the runnable to the activity's UI thread, so it runs after the current call returns.
	 */
	public static void runSeparate(Activity activity, Runnable runnable) {
		new Handler(activity.getMainLooper()).post(runnable);
	}

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Milliseconds as days, hours, minutes and seconds: 93784000 gives "1 d 2 h 3 min 4 s" when the
	 * time_* strings read "d", "h", "min" and "s".
	 */
	public static String durationLongString(Context context, long millis) {
		long seconds = millis / 1000;
		return (seconds / 86400) + " " + l(context, R.string.time_days) + " "
			+ (seconds / 3600 % 24) + " " + l(context, R.string.time_hours) + " "
			+ (seconds / 60 % 60) + " " + l(context, R.string.time_minutes) + " "
			+ (seconds % 60) + " " + l(context, R.string.time_seconds);
	}
}
