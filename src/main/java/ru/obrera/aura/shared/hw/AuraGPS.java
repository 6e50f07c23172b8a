/*
 * Tracks GPS position and satellite counts behind a switchable on/off contract. The constructor
 * sets available only when a location service with a GPS provider exists, and builds the two
 * listeners only in that case. enable(true) registers both listeners with the LocationManager, and
 * enable(false) removes them. The location listener keeps a reading only if it is at least as
 * accurate as the best so far. The status listener recounts visible and used satellites on each
 * satellite event.
 */
package ru.obrera.aura.shared.hw;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

import ru.obrera.aura.shared.template.AuraSwitchable;

public class AuraGPS implements AuraSwitchable {

	Context context;
	boolean available;
	
	private boolean isRunning;
	private boolean isGPSenabled;

	private double mLat;
	private double mLon;
	private double mAlt;
	private double mAcc;
	private boolean mFix = false;
	
	private int mTotalSatCount;
	private int mFixSatCount;
	
	private LocationListener locListener;
	
	private GpsStatus.Listener gpslistener;
	
	private LocationManager locMan;

	public AuraGPS(Context context) {
		super();
		this.context = context;
		locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locMan == null) {
			this.available = false;
			return;
		}
		// Passing false lists providers whether or not they are enabled, so available means a GPS
		// provider exists, not that the user has it switched on.
		List<String> providers = locMan.getProviders(false);
		if (providers == null) {
			this.available = false;
			return;
		}
		available = providers.contains(LocationManager.GPS_PROVIDER);
		if (!available)
			return;
		isRunning = false;
		isGPSenabled = false;
		
		// Initial accuracy bound in metres. Each accepted reading tightens it: readings of 50 then
		// 80 store the first and make the bound 50, so the second is dropped.
		mAcc = 999;
		locListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location loc) {
				// Location.getAccuracy returns 0 when the reading carries no accuracy estimate, so
				// such readings are skipped along with any that are less precise than the current
				// bound.
				if ((loc.getAccuracy() == 0) || (loc.getAccuracy() > mAcc))
					return;
				mFix = true;
				mLat = loc.getLatitude();
				mLon = loc.getLongitude();
				mAlt = loc.getAltitude();
				mAcc = loc.getAccuracy();			
			}

			@Override
			public void onProviderDisabled(String provider) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {}
		
		};
		
		gpslistener = new GpsStatus.Listener() {
			
			@Override public void onGpsStatusChanged(int event) {
				
				switch (event) {
				
				case GpsStatus.GPS_EVENT_STARTED:
					break;
					
				case GpsStatus.GPS_EVENT_STOPPED:
					break;
					
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					// fired only once when the first fix is received
					firstFix();
					break;
					
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// fired with the updated GpsSatellite list
					newSatStatus();
					break;
				}
			}
		};
		
		mTotalSatCount = 0;
		mFixSatCount = 0;
	}

	@Override
	public boolean available() {
		return available;
	}

	@Override
	public boolean isEnabled() {
		return isRunning;
	}

	@Override
	public boolean enable(boolean tf) {
		if (!available)
			return false;
		if (tf) GPSon();
		else GPSoff();
		return true;
	}
	
	private void GPSon() {
 		if (!isRunning) {
			// A minimum time and distance of 0 request every update the provider delivers.
			locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
            // Platforms that block GpsStatus for the app refuse it; the location updates still run.
            try { locMan.addGpsStatusListener(gpslistener); } catch (UnsupportedOperationException e) {}
            isRunning = true;
		}
	}

	private void GPSoff() {
		locMan.removeUpdates(locListener);
        try { locMan.removeGpsStatusListener(gpslistener); } catch (UnsupportedOperationException e) {}
		isRunning = false;
		
	}
	
	private void firstFix() {
		mFix = true;
	}
	
	private void newSatStatus() {
		// With a null argument, getGpsStatus allocates a new GpsStatus on each call.
		GpsStatus status = locMan.getGpsStatus(null);
		
		// Both counts are reset first, so each event replaces the previous totals rather than
		// adding to them; the total counts every listed satellite, while the fix count includes
		// only those used in the current fix.
		mTotalSatCount = 0;
		mFixSatCount = 0;
		
		for (GpsSatellite sat : status.getSatellites()) {
			if (sat.usedInFix())
				mFixSatCount++;
			mTotalSatCount++;
		}
	}
}
