/*
 * Shows the battery details screen and offers buttons to the system power-usage screen and to the
 * discharge activity. updateUI builds a fresh BatteryInfo and writes its strings, icons and flags
 * into whichever views the current layout contains, skipping any that are absent. Because it is
 * static, it can fill another activity's layout that uses the same ids. EnergyMenu handles the
 * options menu.
 */
package ru.obrera.aura.energy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.obrera.aura.shared.Aura;
import ru.obrera.aura.shared.template.AuraActivity;

public class EnergyActivity extends AuraActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Options come from battery_options_menu, and selections are dispatched to EnergyMenu.
		helper.optionsMenu(R.menu.battery_options_menu, new EnergyMenu());
        setContentView(R.layout.energy_activity);
	}

	@Override
	public void onResume() {
		super.onResume();
    	Aura.respondLinks(this, R.id.energyAppDescription1);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void updateUI(Intent intent) {
		updateUI(this);
	}
	
	public static void updateUI(Activity activity) {
		BatteryInfo info = new BatteryInfo(activity);
		ImageView imageViewBattery = (ImageView) activity.findViewById(R.id.imageViewBattery);
		if (imageViewBattery != null) {
			imageViewBattery.setImageResource(info.widget);
		}
		
		TextView batteryHeaderText = (TextView) activity.findViewById(R.id.batteryHeaderText);
		if (batteryHeaderText != null) {
			// The charge text is appended only when plugged in or while the discharge service
			// runs, e.g. "80%, " followed by the charging text; otherwise the header is just
			// "80%".
			batteryHeaderText.setText(
					info.level + "%" + 
					(info.isPluggedOrDischarging ? ", " + info.chargeString : "")
			);
		}
		TextView batteryTechnologyText = (TextView) activity.findViewById(R.id.batteryTechnologyText);
		if (batteryTechnologyText != null) {
			batteryTechnologyText.setText(info.technology);
		}
		TextView batteryTemperatureText = (TextView) activity.findViewById(R.id.batteryTemperatureText);
		if (batteryTemperatureText != null) {
			batteryTemperatureText.setText(info.temperatureString);
		}
		TextView batteryVoltageText = (TextView) activity.findViewById(R.id.batteryVoltageText);
		if (batteryVoltageText != null) {
			batteryVoltageText.setText(info.voltageString);
		}
		TextView batteryHealthText = (TextView) activity.findViewById(R.id.batteryHealthText);
		if (batteryHealthText != null) {
			batteryHealthText.setText(Aura.upper1(info.health));
		}
		ImageView imageViewCharge = (ImageView) activity.findViewById(R.id.imageViewCharge);
		ImageView imageViewDischarge = (ImageView) activity.findViewById(R.id.imageViewDischarge);
		// Same precedence as the widget: plugged shows the charge mark, otherwise discharging
		// shows the discharge mark, otherwise neither.
		if (info.isPlugged) { 
			if (imageViewCharge != null) {
				imageViewCharge.setVisibility(View.VISIBLE);
			}
			if (imageViewDischarge != null) {
				imageViewDischarge.setVisibility(View.INVISIBLE);
			}
		} else if (info.isDischarging) {
			if (imageViewCharge != null) {
				imageViewCharge.setVisibility(View.INVISIBLE);
			}
			if (imageViewDischarge != null) {
				imageViewDischarge.setVisibility(View.VISIBLE);
			}
		} else {
			if (imageViewCharge != null) {
				imageViewCharge.setVisibility(View.INVISIBLE);
			}
			if (imageViewDischarge != null) {
				imageViewDischarge.setVisibility(View.INVISIBLE);
			}
		}
		TextView batteryOverheat1 = (TextView) activity.findViewById(R.id.batteryOverheat1);
		TextView batteryOverheat2 = (TextView) activity.findViewById(R.id.batteryOverheat2);
		// The warning appears only while discharging and compares whole Celsius degrees by integer
		// division. For example, 405 gives 40, which meets the default limit of 40, while 399
		// gives 39 and hides it; GONE also frees the layout space.
		if (info.isDischarging && info.temperatureCelsius / 10 >= info.prefs().maxTemperature) {
			if (batteryOverheat1 != null) {
				batteryOverheat1.setVisibility(View.VISIBLE);
			}
			if (batteryOverheat2 != null) {
				batteryOverheat2.setVisibility(View.VISIBLE);
			}
		} else {
			if (batteryOverheat1 != null) {
				batteryOverheat1.setVisibility(View.GONE);
			}
			if (batteryOverheat2 != null) {
				batteryOverheat2.setVisibility(View.GONE);
			}
		}
		Button buttonDischarge = (Button) activity.findViewById(R.id.buttonDischarge);
		if (buttonDischarge != null) {
			// The label reflects whether the discharge service is running.
			if (BatteryDischargeService.instance(activity)) {
				buttonDischarge.setText(R.string.energy_app_button_discharging);
			} else {
				buttonDischarge.setText(R.string.energy_app_button_discharge);
			}
		}
	}
	
	public void onButtonBatteryInfo(View v) {
		Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		// Resolving first avoids the ActivityNotFoundException that startActivity throws when no
		// activity handles the intent.
		ResolveInfo ri = getPackageManager().resolveActivity(intent, 0);
		if (ri != null) { 
			// only if some activity handles the intent
			startActivity(intent);
		}
	}
	
	public void onButtonBatteryDischarge(View v) {
		Intent intent = new Intent(this, BatteryDischargeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // avoids creating multiple instances	
		startActivity(intent);
	}

}
