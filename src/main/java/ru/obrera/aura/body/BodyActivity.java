/*
 * Fills a device status screen with the cache size, CPU load, model, core count, clock and uptime,
 * and RAM, internal and external storage figures, all taken from a fresh BodyInfo snapshot and
 * written into whichever matching TextViews the current layout holds. The template's
 * updateUI(Intent) forwards to a static updateUI, which first calls EnergyActivity.updateUI on the
 * same activity and then fills this screen's views. Buttons open system settings screens when an
 * activity resolves for the intent, start the battery discharge screen, or ask CacheService to
 * recount or clean the cache.
 */
package ru.obrera.aura.body;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import ru.obrera.aura.energy.BatteryDischargeActivity;
import ru.obrera.aura.energy.EnergyActivity;
import ru.obrera.aura.shared.template.AuraActivity;
import ru.obrera.aura.shared.util.AuraToastNotification;

public class BodyActivity extends AuraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers body_options_menu with a BodyMenu as its item handler through the template
        // helper; BodyMenu decides which items are handled.
        helper.optionsMenu(R.menu.body_options_menu, new BodyMenu());
        setContentView(R.layout.body_activity);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void updateUI(Intent intent) {
        // The intent is ignored; every update rebuilds all fields from a new BodyInfo snapshot.
        updateUI(this);
    }


    /**
     * Static, so any activity can pass itself in; each view is null-checked, so a layout lacking
     * some of these IDs is filled partly instead of failing.
     */
    public static void updateUI(Activity context) {
        EnergyActivity.updateUI(context); 
        // Building BodyInfo reads /proc files and StatFs and asks CacheService for a count, so
        // every call does this I/O on the calling thread.
        BodyInfo info = new BodyInfo(context);
        // Cache
        TextView cacheHeaderText = (TextView) context.findViewById(R.id.cacheHeaderText);
        if (cacheHeaderText != null) {
            cacheHeaderText.setText(info.cacheSizeString);
        }

        TextView cpuHeaderText = (TextView) context.findViewById(R.id.cpuHeaderText);
        if (cpuHeaderText != null) {
            cpuHeaderText.setText(info.cpuUsageString);
        }
        TextView cpuModelText = (TextView) context.findViewById(R.id.cpuModelText);
        if (cpuModelText != null) {
            cpuModelText.setText(info.cpuModel);
        }
        TextView cpuCountText = (TextView) context.findViewById(R.id.cpuCountText);
        if (cpuCountText != null) {
            cpuCountText.setText(info.cpuCountString);
        }
        TextView cpuMipsText = (TextView) context.findViewById(R.id.cpuClockText);
        if (cpuMipsText != null) {
            cpuMipsText.setText(info.cpuMIPS);
        }
        TextView cpuUptimeText = (TextView) context.findViewById(R.id.cpuUptimeText);
        if (cpuUptimeText != null) {
            cpuUptimeText.setText(info.cpuUptimeString);
        }

        // RAM
        String usage = l(context, R.string.na);
        // The header shows the used share, 100 minus available over total: 1.5 GB free of 2 GB
        // gives 100 − 75 = 25%. The total > 0 guard skips the -15 error value from ramTotal and
        // avoids dividing by zero, leaving the "n/a" text.
        if (info.ramMemoryTotal > 0) {
        	usage = Math.round(100.0 - (100.0 * info.ramMemorySize / info.ramMemoryTotal)) + "%";
        }
        
        TextView ramMemoryHeaderText = (TextView) context.findViewById(R.id.ramMemoryHeaderText);
        if (ramMemoryHeaderText != null) {
            ramMemoryHeaderText.setText(usage);
        }

        TextView ramMemoryAvailableText = (TextView) context.findViewById(R.id.ramMemoryAvailableText);
        if (ramMemoryAvailableText != null) {
            ramMemoryAvailableText.setText(info.ramMemorySizeString);
        }

        TextView ramMemoryTotalText = (TextView) context.findViewById(R.id.ramMemoryTotalText);
        if (ramMemoryTotalText != null) {
            ramMemoryTotalText.setText(info.ramMemoryTotalString);
        }

        // Internal Memory
        usage = l(context, R.string.na);
        // Same used-share formula for internal storage, falling back to "n/a" when the total is
        // not positive.
        if (info.internalMemoryTotal > 0) {
        	usage = Math.round(100.0 - (100.0 * info.internalMemorySize / info.internalMemoryTotal)) + "%";
        }
        
        TextView internalMemoryHeaderText = (TextView) context.findViewById(R.id.internalMemoryHeaderText);
        if (internalMemoryHeaderText != null) {
            internalMemoryHeaderText.setText(usage);
        }
        
        TextView internalMemoryAvailableText = (TextView) context.findViewById(R.id.internalMemoryAvailableText);
        if (internalMemoryAvailableText != null) {
            internalMemoryAvailableText.setText(info.internalMemorySizeString);
        }

        TextView internalMemoryTotalText = (TextView) context.findViewById(R.id.internalMemoryTotalText);
        if (internalMemoryTotalText != null) {
            internalMemoryTotalText.setText(info.internalMemoryTotalString);
        }

        // External (SDCard) Memory
        usage = l(context, R.string.na);
        // externalTotal returns -15 unless storage is mounted, so an unmounted card keeps the
        // "n/a" header.
        if (info.externalMemoryTotal > 0) {
        	usage = Math.round(100.0 - (100.0 * info.externalMemorySize / info.externalMemoryTotal)) + "%";
        }
        
        TextView externalMemoryHeaderText = (TextView) context.findViewById(R.id.externalMemoryHeaderText);
        if (externalMemoryHeaderText != null) {
            externalMemoryHeaderText.setText(usage);
        }
        TextView externalMemoryAvailableText = (TextView) context.findViewById(R.id.externalMemoryAvailableText);
        if (externalMemoryAvailableText != null) {
            externalMemoryAvailableText.setText(info.externalMemorySizeString);
        }
        TextView externalMemoryTotalText = (TextView) context.findViewById(R.id.externalMemoryTotalText);
        if (externalMemoryTotalText != null) {
            externalMemoryTotalText.setText(info.externalMemoryTotalString);
        }
        TextView externalMemoryStateText = (TextView) context.findViewById(R.id.externalMemoryStateText);
        if (externalMemoryStateText != null) {
            externalMemoryStateText.setText(info.externalMemoryState);
        }
    }



    public void onButtonBatteryInfo(View view) {
        // Opens the system battery usage screen only when resolveActivity finds a handler;
        // otherwise the tap does nothing and, unlike the storage buttons, shows no toast.
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) {
            startActivity(intent);
        }
    }

    public void onButtonBatteryDischarge(View view) {
        Intent intent = new Intent(this, BatteryDischargeActivity.class);
        // REORDER_TO_FRONT brings an existing BatteryDischargeActivity to the front instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    public void onButtonRefresh(View view) {
        // The header reads the "cache_size" preference through BodyInfo, so a new count shows only
        // when updateUI runs again.
        CacheService.count(this, true);
    }


    public void onButtonClean(View view) {
        CacheService.clean(this);
    }  


    public void onButtonRamInfo(View view) {
    }


    public void onButtonInternalInfo(View view) {
        // Checks with resolveActivity before starting, so a device without an app manager screen
        // gets a toast instead of an ActivityNotFoundException.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) {
            startActivity(intent);
        } else {
        	new AuraToastNotification(this)
				.setText(helper.l(R.string.body_app_manager_not_installed))
				.show();
        }
    }


    public void onButtonExternalInfo(View view) {
        // Same resolve-then-toast pattern for the memory card settings, reusing the
        // app-manager-missing message.
        Intent intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) {
            startActivity(intent);
        } else {
        	new AuraToastNotification(this)
				.setText(helper.l(R.string.body_app_manager_not_installed))
				.show();
        }
    }
}
