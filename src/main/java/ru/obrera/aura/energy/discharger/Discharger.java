package ru.obrera.aura.energy.discharger;

import android.content.Context;

import ru.obrera.aura.shared.template.AuraSwitchable;

/**
 * Switches a group of switchables on and off together.
 */
public class Discharger implements AuraSwitchable
{
	protected Context context;
	protected AuraSwitchable[] group;
	private boolean enabled = false;

	public Discharger( Context context, AuraSwitchable[] group )
	{
		this.context = context;
		this.group = group;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Available when any member is.
	 */
	public boolean available()
	{
		for( AuraSwitchable member : group )
			if( member.available() ) return true;
		return false;
	}

	/**
	 * Switches every member; true when each of them switched.
	 */
	public boolean enable( boolean on )
	{
		boolean done = true;
		for( AuraSwitchable member : group )
			done &= member.enable( on );
		enabled = on;
		return done;
	}
}
