/*
 * Screen for choosing the battery level to discharge down to, resetting the discharge options, and
 * starting or stopping the discharge run. onCreate installs the menu and layout, then initStates
 * wires the seek bar and loads a target from BatteryDischargeService. Every later progress change
 * goes through updateProgress, which lets the service clamp and store the target and then writes
 * the result back to the bar and its label. The discharge button starts or stops the run depending
 * on whether the service reports one as registered.
 */
package ru.obrera.aura.energy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.obrera.aura.shared.template.AuraActivity;
import ru.obrera.aura.shared.widget.AuraCheckBox;

/**
Permet de sélectionner le niveau de batterie à atteindre et de quoi décharger
Permet de réinitialiser les options de décharge
Permet de lancer ou d'arrêter le service de décharge
*/
public class BatteryDischargeActivity extends AuraActivity implements SeekBar.OnSeekBarChangeListener
{
	public final static int layoutId = R.layout.battery_discharge_activity;

	/* -- Lifecycle -- */

	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		helper.optionsMenu( R.menu.battery_discharge_options_menu, new EnergyMenu() );

		setContentView( layoutId );
		initStates( false );
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onPause()
	{
		super.onPause();
	}

	/* -- Custom methods -- */

	public void updateUI( Intent intent )
	{
		updateUI( this );
	}

	public static void updateUI( Activity activity )
	{
		// Not a user request, so while a run is registered the service allows any target up to 100
		// instead of capping it below the current level.
		EnergyActivity.updateUI( activity );
		updateProgress( activity, false );
	}

	private static void updateProgress( Activity activity, boolean userRequest )
	{
		SeekBar seek = (SeekBar)activity.findViewById( R.id.seekTarget );
		TextView desired = (TextView)activity.findViewById( R.id.seekTargetText );

		// The service clamps and persists the value. With the battery at 60% and the bar dragged
		// to 80, 59 is stored and shown.
		int target = BatteryDischargeService.dischargeTarget( activity, seek.getProgress(), userRequest );
		if( seek != null )
			seek.setProgress( target );
		if( desired != null )
			desired.setText( target + "" );
	}

	/* -- SeekBar.OnSeekBarChangeListener -- */

	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// User moves pass true, so the cap is always one below the current level, even during a
		// run.
		updateProgress( this, true );
	}

	public void onStartTrackingTouch( SeekBar seekBar ) {}
	public void onStopTrackingTouch( SeekBar seekBar ) {}

	/* -- Callbacks -- */

	public void resetCheckBoxState(int id){
		AuraCheckBox check = (AuraCheckBox) findViewById(id);
		if (check != null) check.setChecked();
	}

	public void initStates( boolean userRequest )
	{
		SeekBar seek = (SeekBar)findViewById( R.id.seekTarget );
		// The listener is set before setProgress, so the initial value also passes through
		// updateProgress and is clamped and saved.
		seek.setOnSeekBarChangeListener( this );

		int target = BatteryDischargeService.dischargeTarget( this, userRequest );
		seek.setProgress( target );
	}

	public void onButtonResetStates( View view )
	{
		resetCheckBoxState( R.id.runCPU );
		resetCheckBoxState( R.id.runNetwork );
		resetCheckBoxState( R.id.runGPS );
		resetCheckBoxState( R.id.runLED );
		resetCheckBoxState( R.id.holdScreen );
		resetCheckBoxState( R.id.runVibrator );
		// Passing true ignores the stored target and derives a fresh default from the current
		// battery level.
		initStates( true );
	}

	public void onButtonDoDischarge( View view )
	{
		// The decision comes from the start time persisted by the service, not from an in-memory
		// flag.
		if( !BatteryDischargeService.instance( this ) )
		{
			BatteryDischargeService.start( this );
		}
		else
		{
			BatteryDischargeService.stop( this );
		}
	}
}
