package ru.obrera.aura.energy.discharger;

import android.content.Context;
import android.net.wifi.WifiManager;

import ru.obrera.aura.shared.template.AuraSwitchable;

/**
 * Keeps the Wi-Fi radio busy while on by asking for a scan every PERIOD ms on a background
 * thread. It needs no server and no address.
 */
public class NetworkDischarger implements AuraSwitchable
{
	private static final long PERIOD = 1000;

	protected Context context;
	private Thread scanner = null;

	public NetworkDischarger( Context context )
	{
		this.context = context;
	}

	public boolean isEnabled()
	{
		return scanner != null;
	}

	public boolean available()
	{
		return context.getApplicationContext().getSystemService( Context.WIFI_SERVICE ) != null;
	}

	public boolean enable( boolean on )
	{
		if( on && scanner == null )
		{
			final WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
			scanner = new Thread( new Runnable()
			{
				public void run()
				{
					try
					{
						while( !Thread.interrupted() )
						{
							wifi.startScan();
							Thread.sleep( PERIOD );
						}
					}
					catch( InterruptedException e )
					{
						// switched off
					}
				}
			}, "NetworkDischarger" );
			scanner.start();
		}
		else if( !on && scanner != null )
		{
			scanner.interrupt();
			scanner = null;
		}
		return true;
	}
}
