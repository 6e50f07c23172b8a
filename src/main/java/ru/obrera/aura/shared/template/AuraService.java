/*
 * Base service for which subclasses supply handleCommand. Each start command passes its intent, or
 * an empty one, to handleCommand and then stops for that start id unless RESIDENT is set. Static
 * helpers start or stop a service class; the quick variants do this on a new thread with the
 * application context. setTimer schedules a repeating broadcast of an intent every UPDATETIME ms,
 * and unsetTimer cancels it by building a matching PendingIntent with the same AuraClassId request
 * code. The broadcast carries counter + 1, and onStartCommand reads that value back into counter
 * when such an intent starts the service.
 */
package ru.obrera.aura.shared.template;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import ru.obrera.aura.shared.AuraUncaughtExceptionHandler;
import ru.obrera.aura.shared.util.AuraClassId;

abstract public class AuraService extends Service {

	protected static int debug_counter = 0;

	protected int counter = 0;

	/**
	 * Milliseconds used by setTimer as both the first delay and the repeat interval; the default
	 * of 10000 is 10 s.
	 */
	public int UPDATETIME = 10000;

	/**
	 * When false, each command is followed by stopSelfResult for its start id.
	 */
	public boolean RESIDENT = false;
	/**
	 * Chooses RTC_WAKEUP instead of RTC, so the alarm can wake the device.
	 */
	public boolean TIMERWAKEUP = false;
	/**
	 * Chooses setRepeating over setInexactRepeating.
	 */
	public boolean EXACTTIME = false;

	public static void quickStart(Context context, Class<?> cls) {
		quickStart(context, cls, null);
	}
	
	public static void quickStart(final Context context, final Class<?> serviceClass, final Intent intent) {

		if (context != null) {
			// The application context is handed to the thread so it keeps no reference to the
			// caller, such as an activity.
			final Context aContext = context.getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					AuraService.slowStart(aContext, serviceClass, intent);
				}
			}.start();
		}
		
		
		
	}

	public static void slowStart(Context context, Class<?> cls) {
		slowStart(context, cls, null);
	}
	
	public static void slowStart(Context context, Class<?> cls, Intent intent) {
		if (context != null) {
			try {
				Intent sIntent = new Intent(context, cls);
				if (intent != null)
					sIntent.fillIn(intent, 0);
				context.startService(sIntent);
			} catch (Exception e) {
				// Start failures are printed and swallowed, so callers never see them.
				e.printStackTrace();
			}
		}
	}

	public static void quickStop(Context context, final Class<?> cls) {
		if (context != null) {
			final Context aContext = context.getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					AuraService.slowStop(aContext, cls);
				}
			}.start();
		}
	}

	public static void slowStop(Context context, Class<?> cls) {
		if (context != null) {
			try {
				context.stopService(new Intent(context, cls));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setTimer(Intent intent) {
		// The value is fixed when the alarm is set, so every repeat sends the same number; a
		// command that arrived with counter 3 schedules alarms that carry 4.
		intent.putExtra("Aura.counter", counter + 1);
		// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so the new counter
		// extra is the one delivered.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, AuraClassId.getClassId(this, this), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
		int type = TIMERWAKEUP ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
		long triggerAtMillis = System.currentTimeMillis() + UPDATETIME;
		if (EXACTTIME)
			mgr.setRepeating(type, triggerAtMillis, UPDATETIME, pendingIntent);
		else
			mgr.setInexactRepeating(type, triggerAtMillis, UPDATETIME, pendingIntent);
	}

	public void unsetTimer(Intent intent) {
		// Needs the same request code and an intent that matches the one passed to setTimer, since
		// PendingIntent matching ignores extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, AuraClassId.getClassId(this, this), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
		mgr.cancel(pendingIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AuraUncaughtExceptionHandler.instantiate(this);
		debug_counter++;
	}
	
	@Override
	public void onDestroy() {
		debug_counter++;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public String l(int id) { return getResources().getString(id); }
	
	public abstract void handleCommand(Intent intent);

	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	protected int serviceStartId = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceStartId = startId;
		
		// A null intent, as delivered when the system restarts a sticky service, becomes an empty
		// one, so handleCommand and the counter read never see null; counter then falls back to 0.
		if (intent == null)
			intent = new Intent();

		counter = intent.getIntExtra("Aura.counter", 0);
		
        handleCommand(intent);
        
        if (!RESIDENT)
        	stopSelfResult(startId);
        
		return START_STICKY;
	}

}
