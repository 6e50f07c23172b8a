package ru.obrera.aura.energy.discharger;

import android.content.Context;

import ru.obrera.aura.shared.template.AuraSwitchable;

/**
 * Loads every core with a worker thread while on. Each worker is busy for the CPUload share of
 * every SLICE ms and sleeps for the rest.
 */
public class CPUDischarger implements AuraSwitchable
{
	private static final long SLICE = 100;

	protected Context context;
	private volatile int load = 100;
	private Thread[] workers = null;

	public CPUDischarger( Context context )
	{
		this.context = context;
	}

	/**
	 * Busy share of each slice in percent: 90 keeps a core busy for 90 ms of every 100 ms.
	 */
	public void CPUload( int percent )
	{
		load = percent;
	}

	public boolean isEnabled()
	{
		return workers != null;
	}

	public boolean available()
	{
		return true;
	}

	public boolean enable( boolean on )
	{
		if( on && workers == null )
		{
			workers = new Thread[ Runtime.getRuntime().availableProcessors() ];
			for( int i = 0; i < workers.length; ++i )
			{
				workers[i] = new Thread( new Runnable()
				{
					public void run()
					{
						work();
					}
				}, "CPUDischarger" );
				workers[i].start();
			}
		}
		else if( !on && workers != null )
		{
			for( Thread worker : workers )
				worker.interrupt();
			workers = null;
		}
		return true;
	}

	private void work()
	{
		try
		{
			while( !Thread.interrupted() )
			{
				long busy = SLICE * load / 100;
				long start = System.nanoTime();
				while( System.nanoTime() - start < busy * 1000000 ) {}
				Thread.sleep( SLICE - busy );
			}
		}
		catch( InterruptedException e )
		{
			// switched off
		}
	}
}
