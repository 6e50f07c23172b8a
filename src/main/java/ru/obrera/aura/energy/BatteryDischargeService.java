/*
 * Drains the battery toward a stored target level by repeatedly re-running handleCommand and
 * switching power consumers on or off from preferences: CPU load, network, GPS, a screen wake
 * lock, the vibrator and the LED. start, stop and respawn only send intents carrying a flag.
 * handleCommand registers or unregisters the run, stops once the level reaches the target, and
 * otherwise posts the next tick to a static Handler that calls restart while the run is
 * registered. Discharger objects, the wake lock and the tick bookkeeping are static and shared by
 * every service instance and the static helpers. instance(...) is synchronized and persists a
 * start timestamp in shared preferences, so a run counts as active across process restarts while
 * that timestamp is recent.
 */
package ru.obrera.aura.energy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.Date;

import ru.obrera.aura.energy.discharger.CPUDischarger;
import ru.obrera.aura.energy.discharger.Discharger;
import ru.obrera.aura.energy.discharger.NetworkDischarger;
import ru.obrera.aura.shared.Aura;
import ru.obrera.aura.shared.AuraPollingService;
import ru.obrera.aura.shared.hw.AndroidLED;
import ru.obrera.aura.shared.hw.AndroidVibrator;
import ru.obrera.aura.shared.hw.AuraGPS;
import ru.obrera.aura.shared.template.AuraService;
import ru.obrera.aura.shared.template.AuraSwitchable;
import ru.obrera.aura.shared.template.AuraUpdateableWidget;
import ru.obrera.aura.shared.util.AuraStatusNotification;

/**
Служит для разрядки батареи до уровня, заданного в интерфейсе
*/
public class BatteryDischargeService extends AuraService implements AuraUpdateableWidget
{
	protected static final int INSTANCE_STATE = 0; ///< Возвращает состояние процесса
	protected static final int INSTANCE_REGISTER = 1; ///< Регистрирует процесс
	protected static final int INSTANCE_UNREGISTER = 2; ///< Снимает регистрацию процесса

	/**
	 * Cached by every instance(...) call so the static Handler has a context for its checks and
	 * restarts.
	 */
	private static Context context = null;
	/**
	 * In-memory counterpart of the persisted start time; instance_broken compares the two.
	 */
	private static volatile boolean instance = false;

	// Позволяет управлять выгоранием экрана
	private static PowerManager.WakeLock wl = null;
	/**
	 * True while wl is a full screen-on lock, false while it is a partial lock.
	 */
	private static boolean screenHeld = false;

	/**
	 * Time in ms of registration or of the last handler tick; used to drop respawn calls within 5
	 * s and to detect a stalled tick chain.
	 */
	private static long alive = 0;
	/**
	 * Number of handler messages believed pending; handleCommand keeps it at one at most.
	 */
	private static int refreshers = 0;

	private static CPUDischarger CPU = null;
	private static AuraSwitchable Network = null;
	private static AuraSwitchable GPS = null;
	private static AuraSwitchable LED = null;
	private static AuraSwitchable Vibrator = null;

	/**
	 * Each message consumes one pending tick, stamps alive and restarts the service while the run
	 * is registered; handleCommand then posts the next message, forming the loop.
	 */
	private static Handler timerHandler = new Handler()
	{
		public void handleMessage ( Message msg )
		{
			super.handleMessage( msg );
			--refreshers;
			alive = (new Date()).getTime();

			// Пока не остановлен, поддерживает сервис запущенным
			if( instance( context ) )
				restart( context );
		}
	};

	/**
	 * Tick counter; its value modulo 10 drives the notification icon alternation and the
	 * polling-service calls.
	 */
	private long counter = 0;
	public boolean iconShown = false;

	public BatteryDischargeService()
	{
		// Used as the Handler delay in milliseconds between ticks.
		UPDATETIME = 100;
		RESIDENT = true;
		TIMERWAKEUP = true;
		EXACTTIME = true;
	}

	public int getWidgetCount( Context context )
	{
		return instance( context ) ? 1 : 0;
	}

	public boolean updateWidget( Context context, Intent intent )
	{
		// The stored timestamp says a run is active but the static flag is false, meaning this
		// process did not start it, so the service is started again to rebuild the tick loop.
		if( instance_broken( context ) )
			BatteryDischargeService.respawn( context );
		return true;
	}

	public boolean updateWidgetExtra( Context context, Intent intent )
	{
		return false;
	}
	
	public static int dischargeTarget( Context context )
	{
		return dischargeTarget( context, false );
	}

	/**
	Возвращает уровень разряда батареи
	*/
	public static int dischargeTarget( Context context, boolean userRequest )
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		int target = dischargeTarget( prefs );

		// A default is derived when the user asks, nothing is stored, or no run is active: halfway
		// between the level and 10, at least one below the level, never below 0. Level 80 gives
		// min(79, 45) = 45; level 5 gives min(4, 7) = 4; level 0 gives 0.
		if( userRequest || target < 0 || !BatteryDischargeService.instance( context ) )
		{
			int level = BatteryInfo.getLevel( context );
			target = Math.max( 0, Math.min( level - 1, (level + 10) / 2 ) );
		}

		return target;
	}

	public static int dischargeTarget( SharedPreferences prefs )
	{
		// -1 means no target has been stored yet.
		return prefs.getInt( "battery_discharge_pref_target", -1 );
	}

	public static int dischargeTarget( Context context, int target, boolean userRequest )
	{
		int level = BatteryInfo.getLevel( context );
		// User changes, or any change made with no run active, are capped one below the current
		// level. Otherwise the cap is 100, so a stored target is not cut down as the level falls.
		// At 50%, a request of 70 becomes 49.
		int maxLevel = Math.max( 0, (userRequest || !BatteryDischargeService.instance( context )) ? (level - 1) : 100 );
		if( target > maxLevel )
			target = maxLevel;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		int oldTarget = dischargeTarget( prefs );
		// Preferences are written only when the value actually changes.
		if( target != oldTarget )
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt( "battery_discharge_pref_target", target );
			editor.commit();
		}

		return target;
	}

	/* -- Wrappers -- */

	public void restart()
	{
		slowStart( this, BatteryDischargeService.class );
	}

	public static void restart( Context context )
	{
		AuraService.slowStart( context, BatteryDischargeService.class );
	}

	/**
	Запускает сервис еще раз, позволяет пересоздать таймер или случайно прибитый сервис
	*/
	public static void respawn( Context context )
	{
		if( context == null ) return;
		Intent nIntent = new Intent( context, BatteryDischargeService.class );
		// handleCommand ignores this call if the last tick was less than 5 s ago.
		nIntent.putExtra( "respawnservice", true );
		context.startService( nIntent );
	}

	/**
	Запускает новый процесс разрядки
	*/
	public static void start( Context context )
	{
		if( context == null ) return;
		Intent nIntent = new Intent( context, BatteryDischargeService.class );
		nIntent.putExtra( "startservice", true );
		context.startService( nIntent );
	}
	
	public static void start( Context context, Intent intent )
	{
		if( context == null ) return;
		Intent nIntent = new Intent( context, BatteryDischargeService.class );
		// The caller's intent fields and extras are merged first; startservice is added afterwards
		// so it is always present.
		if( intent != null ) nIntent.fillIn( intent, 0 );
		nIntent.putExtra( "startservice", true );
		context.startService( nIntent );
	}
	
	public static void stop( Context context )
	{
		if( context == null ) return;
		Intent intent = new Intent( context, BatteryDischargeService.class );
		intent.putExtra( "stopservice", true );
		context.startService( intent );
	}

	/* -- Thread semantics -- */

	protected static boolean instance_broken( Context context )
	{
		// True when the persisted state reports a run but this process's static flag does not.
		return (BatteryDischargeService.instance( INSTANCE_STATE, context ) && !BatteryDischargeService.instance);
	}

	protected static boolean instance( Context context )
	{
		return BatteryDischargeService.instance( INSTANCE_STATE, context );
	}

	protected static synchronized boolean instance( int state, Context context )
	{
		boolean result = false;
		if( context == null ) return result;
		BatteryDischargeService.context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		SharedPreferences.Editor editor;

		switch( state )
		{
			case INSTANCE_REGISTER:
				// записываем время старта разрядки
				BatteryDischargeService.alive = (new Date()).getTime();
				editor = prefs.edit();
				editor.putLong( "battery_discharge_pref_started", alive );
				editor.commit();

				BatteryDischargeService.instance = true;
				result = true;
				break;
			case INSTANCE_UNREGISTER:
				BatteryDischargeService.alive = 0;
				editor = prefs.edit();
				editor.putLong( "battery_discharge_pref_started", 0 );
				editor.commit();

				BatteryDischargeService.instance = false;
				break;
			case INSTANCE_STATE:
			default:
				long started = prefs.getLong( "battery_discharge_pref_started", 0 );
				// A run counts as active only if it started after boot and within the last two
				// hours. Once the timestamp is older than one hour it is rewritten to now, so a
				// run that keeps being checked never leaves the window. A run started 90 minutes
				// ago is refreshed and stays active; one started 150 minutes ago reads as
				// inactive.
				if( started > Aura.bootTime() && started > (new Date()).getTime() - 2 * 60 * 60 * 1000 )
				{
					if( started < (new Date()).getTime() - 60 * 60 * 1000 )
					{
						editor = prefs.edit();
						editor.putLong( "battery_discharge_pref_started", (new Date()).getTime() );
						editor.commit();
					}

					result = true;
				}
				break;
		}

		return result;
	}

	/* -- Android overrides -- */

	public void onCreate()
	{
		super.onCreate();
	}

	public void onDestroy()
	{
		super.onDestroy();

		// stop all dischargers
		if( this.CPU != null && this.CPU.isEnabled() )
		{
			this.CPU.enable( false );
			this.CPU = null;
		}
		if( this.Network != null && this.Network.isEnabled() )
		{
			this.Network.enable( false );
			this.Network = null;
		}
		if( this.GPS != null && this.GPS.isEnabled() )
		{
			this.GPS.enable( false );
			this.GPS = null;
		}
		if( this.LED != null && this.LED.isEnabled() )
		{
			this.LED.enable( false );
			this.LED = null;
		}
		if( this.Vibrator != null && this.Vibrator.isEnabled() )
		{
			this.Vibrator.enable( false );
			this.Vibrator = null;
		}

		// Releases whichever lock, full or partial, is still held; the next discharge makes a new one.
		if( BatteryDischargeService.wl != null && BatteryDischargeService.wl.isHeld() )
			BatteryDischargeService.wl.release();
		BatteryDischargeService.wl = null;

		this.hideIcon();

		AuraPollingService.start( this );
	}

	@SuppressLint( "Wakelock" )
	public void handleCommand( Intent intent )
	{
		boolean startService = intent.getBooleanExtra( "startservice", false );
		boolean stopService = intent.getBooleanExtra( "stopservice", false );
		boolean respawnService = intent.getBooleanExtra( "respawnservice", false );
		BatteryInfo info = new BatteryInfo( this );
		int target = -1;

		// Unless stopping: a respawn within 5 s of the last tick is a no-op, an explicit start
		// registers the run, and a plain tick with no registered run becomes a stop.
		if( !stopService )
		{
			// dummy call for respawning purpose
			if( respawnService && ((new Date()).getTime() - BatteryDischargeService.alive) < 5000 )
				return;
			else if( startService )
				BatteryDischargeService.instance( INSTANCE_REGISTER, this );
			else if( !BatteryDischargeService.instance( this ) )
				stopService = true;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );

		if( !stopService )
		{
			target = dischargeTarget( prefs );
			// Reaching the target ends the run; a target of 30 stops at a level of 30.
			if( target >= info.level )
				stopService = true;
		}

		if( stopService )
		{
			BatteryDischargeService.instance( INSTANCE_UNREGISTER, this );
			// Calls stopSelfResult for successive start IDs beginning at serviceStartId, halting
			// at the first one that returns false.
			for( ; true; ++serviceStartId )
			{
				if( !stopSelfResult( serviceStartId ) ) break;
			}
		}
		else
		{
			PowerManager pm = (PowerManager)getSystemService( POWER_SERVICE );

			// If no tick has occurred for 5 s, any pending count is treated as stale so that a new
			// message gets posted.
			if( (new Date()).getTime() - BatteryDischargeService.alive > 5000 )
				BatteryDischargeService.refreshers = 0;
			if( BatteryDischargeService.refreshers <= 0 )
			{
				++BatteryDischargeService.refreshers;
				BatteryDischargeService.timerHandler.sendEmptyMessageDelayed( 0, UPDATETIME );
			}

			// temperatureCelsius is divided by 10 before the limit is compared. At 415 with a
			// limit of 43, overheat is -2: GPS (suspend0), CPU and network (suspend1) keep
			// running, while the screen, vibrator and LED (suspend2) are suspended. A negative
			// target suspends all of them.
			int overheat = (info.temperatureCelsius / 10) - info.prefs().maxTemperature;
			boolean suspend0 = !(target >= 0 && overheat < 0);
			boolean suspend1 = !(target >= 0 && overheat < -1);
			boolean suspend2 = !(target >= 0 && overheat < -2);

			// начинаем разрядку процессора
			if( !suspend1 && prefs.getBoolean( "battery_discharge_pref_runCPU", false ) )
			{
				// The CPU discharger is created only once, but its load is re-applied on each
				// tick, so preference changes take effect while the run continues.
				int CPUload = prefs.getInt( "battery_pref_max_cpu_load", 0 );
				if( CPU == null )
				{
					CPU = new CPUDischarger( this );
					CPU.enable( true );
				}
				CPU.CPUload( CPUload );
			}
			else if( CPU != null && CPU.isEnabled() )
			{
				CPU.enable( false );
				CPU = null;
			}

			// начинаем разрядку сетью
			if( !suspend1 && prefs.getBoolean( "battery_discharge_pref_runNetwork", false ) )
			{
				if( Network == null )
				{
					Network = new Discharger( this, new AuraSwitchable[]{ new NetworkDischarger( this ) } );
					Network.enable( true );
				}
			}
			else if( Network != null && Network.isEnabled() )
			{
				Network.enable( false );
				Network = null;
			}

			// начинаем разрядку GPS
			if( !suspend0 && prefs.getBoolean( "battery_discharge_pref_runGPS", false ) )
			{
				if( GPS == null )
				{
					GPS = new Discharger( this, new AuraSwitchable[]{ new AuraGPS( this ) } );
					GPS.enable( true );
				}
			}
			else if( GPS != null && GPS.isEnabled() )
			{
				GPS.enable( false );
				GPS = null;
			}

			// начинаем разрядку подсветкой экрана
			if( !suspend2 && prefs.getBoolean( "battery_discharge_pref_holdScreen", false ) )
			{
				// Reported user activity on each tick keeps the screen from timing out alongside
				// the full lock.
				pm.userActivity( SystemClock.uptimeMillis(), true );
				if( BatteryDischargeService.wl != null && BatteryDischargeService.screenHeld )
				{
					// ничего не надо
				}
				else
				{
					if( BatteryDischargeService.wl != null && BatteryDischargeService.wl.isHeld() )
						BatteryDischargeService.wl.release();
					BatteryDischargeService.wl = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName() );
					BatteryDischargeService.wl.acquire();
				}
				BatteryDischargeService.screenHeld = true;
			}
			else
			{
				// When no lock exists or the current one is full, it is swapped for a partial
				// lock, so the CPU stays awake between ticks without holding the screen on.
				if( BatteryDischargeService.wl == null || BatteryDischargeService.screenHeld )
				{
					pm.userActivity( SystemClock.uptimeMillis(), true );
					if( BatteryDischargeService.wl != null && BatteryDischargeService.wl.isHeld() )
						BatteryDischargeService.wl.release();
					BatteryDischargeService.wl = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, getClass().getName() );
					BatteryDischargeService.wl.acquire();
				}
				BatteryDischargeService.screenHeld = false;
			}

			// начинаем разрядку вибрацией
			if( !suspend2 && prefs.getBoolean( "battery_discharge_pref_runVibrator", false ) )
			{
				if( Vibrator == null )
				{
					Vibrator = new AndroidVibrator( this );
					Vibrator.enable( true );
				}
			}
			else if( Vibrator != null && Vibrator.isEnabled() )
			{
				Vibrator.enable( false );
				Vibrator = null;
			}

			// начинаем разрядку светодиодом
			if( !suspend2 && prefs.getBoolean( "battery_discharge_pref_runLED", false ) )
			{
				if( LED == null )
				{
					LED = new AndroidLED( this );
					LED.enable( true );
				}
			}
			else if( LED != null && LED.isEnabled() )
			{
				LED.enable( false );
				LED = null;
			}

			// Ticks 0–7 of every 10 use state 0 and ticks 8–9 use state 1. The notification is
			// redrawn only at those two transitions or when it is not shown.
			int iconState = (counter % 10) < 8 ? 0 : 1;
			if( !iconShown || (counter % 10) == 0 || (counter % 10) == 8 )
				showIcon( iconState, info );
			// The polling service is started every 10th tick, and never from a respawn call.
			if( !respawnService && (counter % 10) == 0 )
				AuraPollingService.start( this );

			++counter;
		}
	}

	void showIcon( int state, BatteryInfo info )
	{
		EnergyPreferencesActivity.EnergyPrefs energyPrefs = new EnergyPreferencesActivity.EnergyPrefs();
		energyPrefs.redMax = 100;
		energyPrefs.yellowMax = 100;
		// State 1 lowers redMax to 0, so the two states pass different thresholds to
		// BatteryIcon.resource.
		if( state != 0 )
			energyPrefs.redMax = 0;

		int icon = BatteryIcon.resource( energyPrefs, info.level );

		// Tapping the notification opens BatteryDischargeActivity. The class-name tag is the same
		// one hideIcon uses, so hideIcon removes this notification.
		AuraStatusNotification notification = new AuraStatusNotification( this, new Intent( this, BatteryDischargeActivity.class ), getClass().getName() );
		notification.setIcon( icon );
		notification.setTicker( l( R.string.battery_discharging_now ) + "..." );
		notification.setTitle( l( R.string.battery_discharging_now ) + ": " + info.level + "%" );
		notification.setText( Aura.upper1( info.statusString ) );
		notification.setOngoing( true );
		notification.show();

		iconShown = true;
	}

	void hideIcon()
	{
		AuraStatusNotification notification = new AuraStatusNotification( this, getClass().getName() );
		notification.hide();

		iconShown = false;
	}
}
