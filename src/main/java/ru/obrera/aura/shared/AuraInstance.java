/*
 * Tracks whether a named service instance is running by storing a start timestamp in default
 * shared preferences under prefId, and can hold a wake lock while it runs. register() writes the
 * current time and may take the lock; unregister() writes 0 and releases it. isRegistered() treats
 * the stored time as live only if it is later than boot and under two hours old, refreshing it
 * when stale. The in-memory flag set by register() lets updateWidget spot a stored registration
 * that this object never made.
 */
package ru.obrera.aura.shared;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import ru.obrera.aura.shared.template.AuraUpdateableWidget;

public class AuraInstance implements AuraUpdateableWidget {
	/**
	 * Callback that updateWidget runs when preferences say the instance is registered but this
	 * object has not registered it.
	 */
	public interface InstanceEvents {
		void onBroken(Context context);
	}
	
	public static final String TAG = "AuraInstance";
	/**
	 * Operation codes for instance(); lock() takes the same values 0, 1 and 2 as literals, meaning
	 * query, acquire and release.
	 */
	private static final int INSTANCE_STATE = 0;
	private static final int INSTANCE_REGISTER = 1;
	private static final int INSTANCE_UNREGISTER = 2;
	private String prefId;
	private InstanceEvents onEvent;
	/**
	 * Set only by register/unregister on this object, so a new object starts false even if
	 * preferences hold a live timestamp.
	 */
	private boolean instance = false;
	private long alive = 0;
	/**
	 * A PowerManager wake lock level, or -1 meaning register() takes no wake lock.
	 */
	private int wakeLock;
	private PowerManager.WakeLock wl = null;

	public AuraInstance(String prefId, InstanceEvents onEvent) {
		this(prefId, onEvent, -1);
	}

	public AuraInstance(String prefId, InstanceEvents onEvent, boolean wakeLock) {
		this(prefId, onEvent, wakeLock ? PowerManager.PARTIAL_WAKE_LOCK : -1);
	}

	/**
	 * Any level other than the four listed PowerManager constants becomes -1, so an unknown value
	 * disables locking rather than failing in newWakeLock.
	 */
	public AuraInstance(String prefId, InstanceEvents onEvent, int wakeLock) {
		switch (wakeLock) {
		case PowerManager.FULL_WAKE_LOCK:
		case PowerManager.PARTIAL_WAKE_LOCK:
		case PowerManager.SCREEN_DIM_WAKE_LOCK:
		case PowerManager.SCREEN_BRIGHT_WAKE_LOCK:
			break;
		default:
			wakeLock = -1;
		}
		this.prefId = prefId;
		this.onEvent = onEvent;
		this.wakeLock = wakeLock;
	}

  public PowerManager.WakeLock getWl() {
    return this.wl;
  }

	@Override
	public int getWidgetCount(Context context) {
		return isRegistered(context) ? 1 : 0;
	}

	@Override
	public boolean updateWidget(Context context, Intent intent) {
		if (onEvent != null && isBroken(context)) {
			onEvent.onBroken(context);
		}
		return true;
	}

	@Override
	public boolean updateWidgetExtra(Context context, Intent intent) {
		return updateWidget(context, intent);
	}

	/**
	 * Returns the raw stored start time, or 0 after unregister or if never registered.
	 */
	public long started(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getLong(prefId, 0);
	}

	public boolean isLocked(Context context) {
		return lock(context, 0);
	}

	public void lock(Context context) {
		lock(context, 1);
	}

	public void unlock(Context context) {
		lock(context, 2);
	}

	/**
	 * Shared by isLocked/lock/unlock; synchronized with instance() on this object, which calls it
	 * while already holding the monitor.
	 */
	@SuppressLint("Wakelock")
	private synchronized boolean lock(Context context, int state) {
		boolean rc = true;
		switch (state) {
		case 1:
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			pm.userActivity(SystemClock.uptimeMillis(), true);
			// The lock is created once, tagged with prefId, and reused; a -1 level falls back to a
			// partial wake lock so a direct lock() call still works.
			if (wl == null)
				wl = pm.newWakeLock(wakeLock >= 0 ? wakeLock : PowerManager.PARTIAL_WAKE_LOCK, prefId);
			if (!wl.isHeld())
				wl.acquire();
			break;
		case 2:
			if (wl != null && wl.isHeld())
				wl.release();
			// Dropping the reference makes the next acquire build a fresh lock.
			wl = null;
			rc = false;
			break;
		default:
			// Query: true only when a lock exists and is currently held.
			if (wl == null || !wl.isHeld()) {
				rc = false;
				break;
			}
		}
		return rc;
	}

	/**
	 * True when preferences report a live registration that this object did not make itself.
	 */
	public boolean isBroken(Context context) {
		return instance(INSTANCE_STATE, context) && !instance;
	}

	public boolean isRegistered(Context context) {
		return instance(INSTANCE_STATE, context);
	}

	public boolean register(Context context) {
		return instance(INSTANCE_REGISTER, context);
	}

	public boolean unregister(Context context) {
		return instance(INSTANCE_UNREGISTER, context);
	}

	private synchronized boolean instance(int state, Context context) {
		boolean rc = true;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		switch (state) {
		case INSTANCE_REGISTER:
			Log.d(TAG, "INSTANCE_REGISTER(" + prefId + ")");
			if (wakeLock >= 0)
				lock(context, 1);
			alive = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(prefId, alive);
			// commit writes synchronously, so a state check right after register sees the new
			// timestamp.
			editor.commit();
			instance = true;
			break;
		case INSTANCE_UNREGISTER:
			Log.d(TAG, "INSTANCE_UNREGISTER(" + prefId + ")");
			lock(context, 2);
			alive = 0;
			editor = prefs.edit();
			editor.putLong(prefId, alive);
			editor.commit();
			instance = false;
			rc = false;
			break;
		default:
			long value = prefs.getLong(prefId, 0);
			long btime = Aura.bootTime();
			// Live only if written after boot and within 2 hours (7200000 ms); for example, a
			// timestamp 40 minutes old passes, while one 3 hours old returns false.
			if (value > btime && value > System.currentTimeMillis() - 7200000) {
				alive = System.currentTimeMillis();
				// Past 30 minutes (1800000 ms) the stored time is rewritten to now, so checks made
				// at least every two hours keep the registration alive.
				if (value < System.currentTimeMillis() - 1800000) {
					editor = prefs.edit();
					editor.putLong(prefId, System.currentTimeMillis());
					editor.commit();
				}
				Log.d(TAG, "INSTANCE_STATE(" + prefId + ") started broken="
						+ !instance);
			} else
				rc = false;
		}
		return rc;
	}
}
