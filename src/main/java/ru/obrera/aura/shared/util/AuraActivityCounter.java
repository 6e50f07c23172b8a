/*
 * Keeps a static registry of widgets, keyed by class name, and fans update requests out to them.
 * updateWidget sends each registered widget with a positive count either updateWidget or, while
 * Aura.suspended reports true, updateWidgetExtra. updateWidgetExtra always uses the extra path.
 * Both return true if any widget reported an update. register and unregister are synchronized, but
 * the fan-out loops are not.
 */
package ru.obrera.aura.shared.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.obrera.aura.shared.Aura;
import ru.obrera.aura.shared.template.AuraUpdateableWidget;

public class AuraActivityCounter implements AuraUpdateableWidget{
	/**
	 * Keyed by class name, so registering a second instance of the same class replaces the first.
	 * Null whenever nothing is registered.
	 */
	private static Map<String, AuraUpdateableWidget> activities = null;
	/**
	 * Blocks re-entry: a nested update call made during a fan-out returns false instead of
	 * iterating again.
	 */
	private static boolean recursion = false;
	@Override
	public int getWidgetCount(Context context){ return count(); }

	@Override
	public boolean updateWidget(Context context, Intent intent){
		if (activities == null) return false;
		if (recursion) return false;
		recursion = true;
		boolean ret = false;
		for (Iterator<String> iterator = activities.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			AuraUpdateableWidget widget = activities.get(key);
			// Widgets that report no instances are skipped and cannot set the result.
			if(widget.getWidgetCount(context) <= 0) continue;
			if (Aura.suspended(context)) {
				if (widget.updateWidgetExtra(context, intent)) ret = true;
			} else if (widget.updateWidget(context, intent)) ret = true;
		}
		recursion = false;
		return ret;
	}
	
	@Override
	public boolean updateWidgetExtra(Context context, Intent intent){
		if (activities == null) return false;
		if (recursion) return false;
		recursion = true;
		boolean ret = false;
		for (Iterator<String> iterator = activities.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			AuraUpdateableWidget widget = activities.get(key);
			if(widget.getWidgetCount(context) > 0 && widget.updateWidgetExtra(context, intent)) ret = true;
		}
		recursion = false;
		return ret;
	}

	public static void register(AuraUpdateableWidget widget){ register(widget.getClass(), widget); }
	public static void unregister(AuraUpdateableWidget widget){ unregister(widget.getClass()); }

	public static synchronized void register(Class<? extends AuraUpdateableWidget> c, AuraUpdateableWidget widget){
		if(activities == null) activities = new HashMap<String, AuraUpdateableWidget>();
		activities.put(c.getName(), widget);
	}

	public static synchronized void unregister(Class<? extends AuraUpdateableWidget> c){
		if(activities != null){
			activities.remove(c.getName());
			// Dropping the empty map back to null makes count return 0 and the update methods
			// return false at once.
			if(activities.size() <= 0) activities = null;
		}
	}

	public static synchronized int count(){
		return (activities == null ? 0 : activities.size());
	}
	
	@Override
	public synchronized String toString(){
		if(activities != null){
			String ret = "";
			String sep = "";
			for (Iterator<String> iterator = activities.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				ret += sep + key;
				sep = ", ";
			}
			return "{" + ret + "}";
		}
		return "{}";
	}
}
