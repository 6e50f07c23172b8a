/*
 * Builds a one-time snapshot of the battery state for display. The constructor reads the sticky
 * ACTION_BATTERY_CHANGED broadcast, the energy preferences and the discharge service flag. In one
 * pass it derives the percentage, the charging flags, localized health and status strings, and
 * icon resources; nothing updates afterwards, so callers create a new instance to refresh. Later
 * steps overwrite earlier ones in a fixed order: a charge_counter reading may replace the level,
 * then developer mode overrides level, temperature, voltage and charging flags, and the strings
 * and icons are built last from the final values.
 */
package ru.obrera.aura.energy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import ru.obrera.aura.AuraDeveloper;
import ru.obrera.aura.shared.util.FSUtil;

public class BatteryInfo {
	/**
	 * Upper bound for accepting a charge_counter reading as a percentage in the constructor.
	 */
	public static final int CHARGE_COUNTER_LEGIT_MAX = 115;

	/**
	 * Broadcast temperature in tenths of a degree Celsius, kept in Celsius even when temperature
	 * is converted to Fahrenheit.
	 */
	public int temperatureCelsius;
	
	public boolean isDischarging = false;
	public String statusString = null;
	public String chargeString = null;
	public String temperatureString = null;
	public String voltageString = null;
	public int level = 0;
	/**
	 * Temperature in tenths of a degree of the display scale, as returned by tempScale.
	 */
	public int temperature = 0;
	public int voltage = 0;
	public String health = null;
	public String technology = null;
	public String plug = null;
	public String temperatureScale = "C";
	public boolean isCharged = false;
	public boolean isCharging = false;
	public boolean isPlugged = false; // charged or charging
	public boolean isPluggedOrDischarging = false; // charged, charging or discharging
	public boolean notificationIcon;
	
	public int icon;
	public int widget;
	
	/**
	 * Replaced by onePercentHack with the reader's error text.
	 */
	public String onePercentHackSummary = "Disabled";
	
	private EnergyPreferencesActivity.EnergyPrefs prefs = null;
	private Context context = null; 
	
	/**
	 * Reports whatever BatteryDischargeService.instance returns for this context.
	 */
	public static boolean isDischarging(Context context) {
		return BatteryDischargeService.instance(context);
	}
	
	/**
	 * Returns the raw EXTRA_LEVEL without dividing by EXTRA_SCALE, unlike the constructor, so it
	 * equals a percentage only when the scale is 100.
	 */
	public static int getLevel(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // A null receiver registers nothing and just returns the last sticky battery broadcast.
	    Intent batteryStatus = context.registerReceiver(null, ifilter);
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}
	
	public BatteryInfo(Context _context) {
		context = _context;
		prefs = EnergyPreferencesActivity.getEnergyPrefs(context);
		isDischarging = isDischarging(context);
		notificationIcon = prefs.notificationIcon;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    Intent batteryStatus = context.registerReceiver(null, ifilter);
	    level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	    // convert the raw level to percent
	    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	    // For example, a raw level of 50 with scale 200 gives round(25.0) = 25.
	    level = (int) Math.round(100.0*level / scale);
        technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // The chained assignment keeps the Celsius value in temperatureCelsius before tempScale
        // converts temperature below.
        temperature = temperatureCelsius = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        switch (batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
            	health = l(context, R.string.battery_health_good);
            	break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
	             health = l(context, R.string.battery_health_overheat);
	             break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
	        	 health = l(context, R.string.battery_health_dead); 
	        	 break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
	             health = l(context, R.string.battery_health_over_voltage); 
	             break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
            	 health = l(context, R.string.battery_health_unspecified_failure);
            	 break;
            default:
            	 health = l(context, R.string.battery_health_unknown);
        }
        
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);  
        isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);  
        isCharged = (status == BatteryManager.BATTERY_STATUS_FULL);
        isPlugged = (isCharging || isCharged);
        isPluggedOrDischarging = (isPlugged || isDischarging);

        temperatureScale = (prefs.Fahrenheit) ? "\u00b0F" : "\u00b0C";
        temperature = tempScale(temperature);
        // The charge_counter value replaces the percentage only when it is from 0 to
        // CHARGE_COUNTER_LEGIT_MAX. Any other result keeps the level from the broadcast.
        if (prefs.onePercentHack) {
        	// The call also sets onePercentHackSummary, even when the reading is then discarded.
        	int charge_counter = onePercentHack();
        	if (charge_counter >= 0 && charge_counter <= CHARGE_COUNTER_LEGIT_MAX) {
        		level = charge_counter;
        	}
        }
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        // Only USB and AC get a suffix; any other plug type, or no plug, leaves it empty.
        plug = usbCharge? " (USB)" : acCharge ? " (AC)" : "";
        // Runs after the charge_counter step, so developer values win over both the broadcast and
        // the counter.
        if (AuraDeveloper.developerMode(context)) {
        	level = AuraDeveloper.batteryLevel;
        	temperatureCelsius = AuraDeveloper.batteryTemperature;
        	temperature = tempScale(temperatureCelsius);
        	voltage = AuraDeveloper.batteryVoltage;
        	plug = "";
        	isCharging = false;
        	isCharged = false;
        }
        // Priority is discharging, then full, then charging; the plug suffix is not appended to
        // the not-charging text.
        chargeString = (isDischarging ? 
        		l(context, R.string.battery_discharging) + plug : 
        		(isCharged ? l(context, R.string.battery_charged) + plug : 
        			(isCharging ? l(context, R.string.battery_charging) + plug : 
        				l(context, R.string.battery_not_charging)
        			)));

		// The check uses the Celsius value, so a reading of zero or below yields no temperature
		// text in either scale; in Fahrenheit mode 315 becomes 887 and prints "88.7°F".
		if (temperatureCelsius > 0) {
			temperatureString = 
					(temperature/10) + "." + 
					(temperature%10) + 
					temperatureScale;
		}
		
		// Values above 500 are treated as millivolts and printed with three decimals, e.g. 4123
		// gives "4" + "." + "1" + "2" + "3" = "4.123 V". Values 1 to 9 are printed as whole volts,
		// and anything else gets no voltage text.
		if (voltage > 500) {
			voltageString = 
					voltage / 1000 + "." + 
					(voltage / 100) % 10 + "" +
					(voltage / 10) % 10 + "" +
					(voltage / 1) % 10 + " V";
		} else 
			if (voltage > 0 && voltage < 10) {
				voltageString = voltage + " V";
			} else {
				voltageString = null;
			}

		// The status line joins only the parts that exist; the N/A text is assigned after the line
		// is built, so it never appears in statusString.
		if (voltageString != null && temperatureString != null) {
			statusString = chargeString + " / " + temperatureString + " / " + voltageString;
		} else if (voltageString == null && temperatureString == null) {
			statusString = chargeString;
			voltageString = temperatureString = l(context, R.string.na);
		} else if (voltageString == null) {
			statusString = chargeString + " / " + temperatureString;
			voltageString = l(context, R.string.na);
		} else {
			statusString = chargeString + " / " + voltageString;
			temperatureString = l(context, R.string.na);
		}
		
		// Computed last so the icons reflect the level after the counter and developer overrides.
		icon = BatteryIcon.resource(prefs, level);
		widget = BatteryIcon.widget(prefs, level);
	}
	
	/**
	 * Reads the kernel's battery charge_counter file through FSUtil and stores the reader's error
	 * text. Both callers treat a negative result as unavailable.
	 */
	public int onePercentHack() {
		FSUtil chargeCounter = new FSUtil("/sys/class/power_supply/battery/charge_counter");
		int ret = chargeCounter.readInt();
		onePercentHackSummary = chargeCounter.ERRSTR;
		return ret;
	}
	
	public EnergyPreferencesActivity.EnergyPrefs prefs() {
		return prefs;
	}
	
	/** 
	 * Given temperature is in celsius / 10
	 */
	public int tempScale(int temperature) {
		// Works in tenths: F×10 = C×10 × 9/5 + 320, so 250 (25.0°C) becomes 450 + 320 = 770
		// (77.0°F).
		if (prefs.Fahrenheit) {
			return (int) Math.round((double) temperature * 9 / 5 + 320);
		}
		return temperature;
	}
	
	/**
	 * Looks up a localized string resource.
	 */
	public static String l(Context context, int resource) {
		return context.getResources().getString(resource);
	}
}
