/*
 * Handles the energy options menu for any activity that registers it. Each item id opens a screen:
 * the system power-usage summary when available, the info activity, the full or discharge-only
 * preferences, or the about screen. When hosted in a package other than the standalone energy app,
 * info and about go to the body module's activity and menu, loaded by class name, with the energy
 * screens as fallback.
 */
package ru.obrera.aura.energy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;

import ru.obrera.aura.shared.AuraHelpActivity;
import ru.obrera.aura.shared.template.AuraMenu;
import ru.obrera.aura.shared.template.AuraPreferenceActivity;

public class EnergyMenu implements AuraMenu {
	
    @Override
    public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
    	// Unknown ids return false so the activity can handle them itself.
    	boolean ret = true;
    	int itemId = item.getItemId();
	    if (itemId == R.id.option_usage_info) {
    		Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
    		ResolveInfo ri = activity.getPackageManager().resolveActivity(intent, 0);
    		if (ri != null) { 
    			// only if some activity handles the intent
    			activity.startActivity(intent);
    		}
	    } else if (itemId == R.id.option_info) {
			Intent intent = new Intent(activity, EnergyActivity.class);
			if (!"ru.obrera.aura.energy".equals(activity.getPackageName())) {
				try {
					intent = new Intent(activity, Class.forName("ru.obrera.aura.body.BodyActivity"));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // avoids creating multiple instances	
	    	activity.startActivity(intent);
	    } else if (itemId == R.id.option_preferences) {
			Intent intent = new Intent(activity, EnergyPreferencesActivity.class);
	        activity.startActivity(intent);
	    } else if (itemId == R.id.option_discharge_preferences) {
			Intent intent = new Intent(activity, EnergyPreferencesActivity.class);
			// Names the discharge block key that EnergyPreferencesActivity attaches.
			intent.putExtra(AuraPreferenceActivity.EXTRA_PREF_SCREEN, "battery_discharge_settings");
	        activity.startActivity(intent);
	    } else if (itemId == R.id.option_about) {
    		if (!"ru.obrera.aura.energy".equals(activity.getPackageName())) {
    			try {
    				Class<?> bodyMenuClass = Class.forName("ru.obrera.aura.body.BodyMenu");
    				AuraMenu bodyMenu = (AuraMenu) bodyMenuClass.newInstance();
    				// Returns BodyMenu's result directly; any of the three exceptions below falls
    				// through to the energy about screen.
    				return bodyMenu.onOptionsItemSelected(activity, item);
    			} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
    		}
    		Intent intent = new Intent(activity, AuraHelpActivity.class);
    		intent.putExtra("ru.obrera.aura.AuraHelpActivityLayout", 
    				R.layout.about_energy_activity);
    		activity.startActivity(intent);
	    } else {
        	ret = false;
	    }
	    return ret;
	}

}
