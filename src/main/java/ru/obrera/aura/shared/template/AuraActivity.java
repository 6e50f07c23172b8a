/*
 * Base activity that forwards its lifecycle, state and menu callbacks to an AuraActivityHelper and
 * exposes itself as an updateable widget. The helper registers it with the activity counter while
 * resumed, so getWidgetCount reports 1 only between resume and pause. updateWidget posts updateUI,
 * an empty hook for subclasses, onto the UI thread.
 */
package ru.obrera.aura.shared.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public abstract class AuraActivity extends Activity implements AuraUpdateableWidget {
	protected AuraActivityHelper helper = new AuraActivityHelper(this, this);

	public int getWidgetCount(Context context) {
		return helper.active() ? 1 : 0;
	};

	public boolean updateWidget(Context context, final Intent intent) {
		// Returns true at once; updateUI runs later on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUI(intent);
			}
		});
		return true;
	}

	public boolean updateWidgetExtra(Context context, final Intent intent) {
		return false;
	};

	public void updateUI(final Intent intent) {
	};

	// Activity standard
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		helper.onResume();
	}

	@Override
	protected void onPause() {
		// The helper unregisters and stops polling before the framework pause, mirroring onResume,
		// where it runs after the framework call.
		helper.onPause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		helper.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		helper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		helper.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		helper.onConfigurationChanged(newConfig);
	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A true helper result ends handling; otherwise the framework default decides.
		return helper.onCreateOptionsMenu(menu) ? true : super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return helper.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Here the framework is consulted only when the helper agrees; the helper's prepare shown
		// here returns true.
		return helper.onPrepareOptionsMenu(menu) ? super.onPrepareOptionsMenu(menu) : false;
	}

	// Localization
	public static String l(Context context, int resource) {
		return context.getResources().getString(resource);
	}

}
