package ru.obrera.aura.shared.util;

import android.content.Context;

/**
 * Reads system properties through the hidden android.os.SystemProperties class.
 */
public class SystemPropertiesProxy {

	/**
	 * The property's value, or "" when it cannot be read.
	 */
	public static String get(Context context, String key) {
		try {
			Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
			return (String) properties.getMethod("get", String.class).invoke(null, key);
		} catch (Exception e) {
			return "";
		}
	}

}
