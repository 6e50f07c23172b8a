/*
 * Detects that the installed build differs from the last one recorded. The build is keyed as
 * package name plus versionName and stored under aura_package_id in the default shared
 * preferences. getWidgetCount reports 1 while the two differ, and updateWidget then hides all
 * status notifications and saves the new id, so each change of build is handled once.
 */
package ru.obrera.aura.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.obrera.aura.shared.template.AuraUpdateableWidget;
import ru.obrera.aura.shared.util.AuraStatusNotification;

public class AuraVersions implements AuraUpdateableWidget {

    private String packageId = null;
    private String savedPackageId = null;

    public int getWidgetCount(Context context) {
        return check(context) ? 1 : 0;
    }

    public boolean updateWidget(Context context, Intent intent) {
        boolean ret = false;
        // Reuses the ids from an earlier check, such as the one getWidgetCount runs, and reads
        // them only when they are absent.
        if (packageId == null || savedPackageId == null) {
            check(context);
        }
        if (!packageId.equals(savedPackageId)) {
            ret = true;
            versionChange(context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("aura_package_id", packageId);
            editor.commit();
        }
        return ret;
    }

    public boolean updateWidgetExtra(Context context, Intent intent) {
        return false;
    }

    private boolean check(Context context) {
        boolean ret = false;
        String packageName = context.getPackageName();
        String packageVersion = "N/A";
        try {
            packageVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }
        // If the version lookup fails, the id ends in N/A.
        packageId = packageName + " " + packageVersion;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // On a first run no id is stored, so the empty default always differs.
        savedPackageId = prefs.getString("aura_package_id", "");

        if (!packageId.equals(savedPackageId)) ret = true;
        return ret;
    }

    private void versionChange(Context context) {
        hideStatusBarIcons(context);
    }

    private void hideStatusBarIcons(Context context) {
        AuraStatusNotification.hideAll(context);
    }

}
