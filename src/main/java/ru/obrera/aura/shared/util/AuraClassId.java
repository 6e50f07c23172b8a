/*
 * Gives each class or name a stable positive integer that lasts across runs, stored in the default
 * SharedPreferences. The counter under PREFIX holds the last id issued, and each name has its own
 * key under PREFIX-name.
 */
package ru.obrera.aura.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AuraClassId {
	private static final String PREFIX = "Aura.Class.ID";
	public static int getClassId(Context context, Object o){ return getClassId(context, o.getClass().getName()); }
	public static int getClassId(Context context, Class<?> c){ return getClassId(context, c.getName()); }
	public static synchronized int getClassId(Context context, String c){
		String classPREFIX = PREFIX+"-"+c; 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int id = prefs.getInt(classPREFIX, -1);
		// On the first request the counter is 0, so the name gets 1 and the counter becomes 1. The
		// next new name gets 2. synchronized keeps two threads in this process from getting the
		// same id.
		if(id < 0){
			id = prefs.getInt(PREFIX, 0) + 1;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(PREFIX, id);
			editor.putInt(classPREFIX, id);
			editor.commit();
		}
		return id;
	}
}
