/*
 * Builds a preference screen by choosing one registered PreferenceBlock for each launch, using the
 * screen name carried in the EXTRA_PREF_SCREEN intent extra, with the block stored under a null
 * key as the fallback. The startPreferenceActivity overloads relaunch the same concrete subclass
 * with a screen name and extras, and setPrefScreen on the new instance reads them back. Lifecycle
 * and menu callbacks are passed to an AuraActivityHelper. While resumed, the activity listens for
 * shared-preference changes, hands each one to the chosen block and then starts the polling
 * service. It also acts as an updateable widget and redraws through updateUI on the UI thread.
 */
package ru.obrera.aura.shared.template;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import ru.obrera.aura.shared.AuraPollingService;
import ru.obrera.aura.shared.preference.PersonalizationPreferenceBlock;
import ru.obrera.aura.shared.preference.PreferenceBlock;

public abstract class AuraPreferenceActivity extends PreferenceActivity implements AuraUpdateableWidget, OnSharedPreferenceChangeListener
{

	/**
	 * Built with the instance, before onCreate; every lifecycle and menu override below delegates
	 * to it.
	 */
	protected AuraActivityHelper helper = new AuraActivityHelper(this, this);

	public void updateUI(final Intent intent) { }
	public int getWidgetCount(Context context) {
		// Counts as one widget while helper.active() is true, otherwise zero.
		return helper.active() ? 1 : 0;
	}
	/**
	 * Posts updateUI to the UI thread so it may touch views whichever thread calls this; returns
	 * true at once, without waiting for the redraw.
	 */
	public boolean updateWidget(final Context context, final Intent intent) {
		runOnUiThread(new Runnable() {
			public void run() {
				updateUI(intent);
			}
		});
		return true;
	}
	/**
	 * There is no extra update for an activity, so it reports that nothing was updated.
	 */
	public boolean updateWidgetExtra(Context context, Intent intent) { return false; }

	public static class Prefs {
		String theme = "dark";
	}

	/**
	 * Reads "aura_pref_theme" from the default shared preferences and keeps the field default
	 * "dark" when the key is unset.
	 */
	public static Prefs getPrefs(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Prefs ret = new Prefs();
		ret.theme = prefs.getString("aura_pref_theme", ret.theme);
		return ret;
	}
	
	public static void applyPreferences(Activity activity) {
	}

	/**
	 * The component is getClass(), so the runtime subclass is started rather than this base class;
	 * a null screen makes the new instance use the null-keyed block.
	 */
	public void startPreferenceActivity(String screen) {
		ComponentName comp = new ComponentName(getPackageName(), getClass().getName());
		startActivity(new Intent().setComponent(comp).putExtra(EXTRA_PREF_SCREEN, screen));
	}

	public void startPreferenceActivity(String screen, String param, int value) {
		ComponentName comp = new ComponentName(getPackageName(), getClass().getName());
		Intent intent = new Intent().setComponent(comp).putExtra(EXTRA_PREF_SCREEN, screen);
		intent.putExtra(param, value);
		startActivity(intent);
	}

	public void startPreferenceActivity(String screen, String param, String value) {
		ComponentName comp = new ComponentName(getPackageName(), getClass().getName());
		Intent intent = new Intent().setComponent(comp).putExtra(EXTRA_PREF_SCREEN, screen);
		// A null param adds only the screen extra.
		if (param != null)
			intent.putExtra(param, value);
		startActivity(intent);
	}

	public void startPreferenceActivity(String screen, String param1, int value1, String param2, int value2) {
		ComponentName comp = new ComponentName(getPackageName(), getClass().getName());
		Intent intent = new Intent().setComponent(comp).putExtra(EXTRA_PREF_SCREEN, screen);
		intent.putExtra(param1, value1);
		intent.putExtra(param2, value2);
		startActivity(intent);
	}

	public void startPreferenceActivity(String screen, String param1, String value1, String param2, String value2) {
		ComponentName comp = new ComponentName(getPackageName(), getClass().getName());
		Intent intent = new Intent().setComponent(comp).putExtra(EXTRA_PREF_SCREEN, screen);
		intent.putExtra(param1, value1);
		intent.putExtra(param2, value2);
		startActivity(intent);
	}

	public void startPreferenceActivity(String screen, String param1, String value1, String param2, int value2) {
		ComponentName comp = new ComponentName(getPackageName(), getClass().getName());
		Intent intent = new Intent().setComponent(comp).putExtra(EXTRA_PREF_SCREEN, screen);
		intent.putExtra(param1, value1);
		intent.putExtra(param2, value2);
		startActivity(intent);
	}

	// Inherit from PreferenceBlock to write your own preference blocks
	protected Map<String, PreferenceBlock> preferenceBlocks = new HashMap<String, PreferenceBlock>();
	/**
	 * The block picked for the current screen; only this block receives shared-preference changes,
	 * while tree clicks go to every registered block.
	 */
	protected PreferenceBlock preferenceBlock = null;

	public void attachPreferenceBlock(PreferenceBlock spb) {
		// Keyed by spb.screen(), so a later block with the same screen replaces the earlier one,
		// and a null screen() registers the fallback, which HashMap allows.
		preferenceBlocks.put(spb.screen(), spb);
	}
	
	/**
	 * Copied from the chosen block; when true, onResume installs the long-click listener.
	 */
	public boolean longClickable = false;

	/**
	 * Stays false until a block first builds the screen; it is passed to the block as its rebuild
	 * flag and makes each later onResume rebuild.
	 */
	private boolean reload = false; 
	
	public void setPrefScreen() {
		
		if (preferenceBlocks != null) {
			
			Intent intent = getIntent();
			String screen = intent.getStringExtra(EXTRA_PREF_SCREEN);
			
			preferenceBlock = preferenceBlocks.get(screen);
			
			// Unknown or missing screen names fall back to the null-keyed block. For example, "x"
			// with no block for "x" gives the null block and isApplicable(intent, null), because
			// screen is reset to match.
			if (preferenceBlock == null) {
				screen = null;
				preferenceBlock = preferenceBlocks.get(null);
			}
			
			// If no block applies, the current screen, longClickable and reload all stay
			// unchanged.
			if (preferenceBlock != null && preferenceBlock.isApplicable(intent, screen)) {
			
				longClickable = preferenceBlock.longClickable;
				preferenceBlock.setPrefScreen(intent, reload);
				reload = true;
				
			}
		
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper.onCreate(savedInstanceState);

		// Registered before setPrefScreen, because that call can only pick among blocks that are
		// already attached.
		attachPreferenceBlock(new PersonalizationPreferenceBlock(this));
		
		setPrefScreen();
		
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
		
		// Expects a block to have set a preference screen by now; there is no null check before
		// getSharedPreferences.
		PreferenceScreen prefScreen = getPreferenceScreen();
		prefScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// After the first successful build, every resume rebuilds the screen with reload true.
		if (reload)
			setPrefScreen();
		
		if (longClickable) {
			
			ListView list = getListView();
			if (list != null)
				list.setOnItemLongClickListener(new OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

						ListView list = (ListView) parent;
						ListAdapter adapter = list.getAdapter();
						// Looks up the item at the clicked position in the list's own adapter and
						// passes the long click on only when that item implements
						// OnLongClickListener. The instanceof check already rejects null;
						// otherwise it returns false, which leaves the event unconsumed.
						Object item = adapter.getItem(position);
						
						boolean result = false;
						
						if (item != null && item instanceof OnLongClickListener) {
							OnLongClickListener ocl = (OnLongClickListener)item;
							result = ocl.onLongClick(view);
						}

						return result;
						
					}
				
				});
			
		}
		
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, which can finish the activity.
		helper.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		PreferenceScreen prefScreen = getPreferenceScreen();
		// Pairs with the registration in onResume, so changes made while paused are not handled
		// here.
		prefScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		helper.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		   PreferenceScreen prefScreen = getPreferenceScreen();
		   if (prefScreen != null) {
		      Bundle prefState = new Bundle();
		      prefScreen.saveHierarchyState(prefState);
		      // Saves the preference hierarchy under "preferences_state", the key
		      // onRestoreInstanceState reads back.
		      outState.putBundle("preferences_state", prefState);
		   }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
	   Bundle prefState = state.getBundle("preferences_state");
	   if (prefState != null) {
	      PreferenceScreen prefScreen = getPreferenceScreen();
	      if (prefScreen != null) {
	         prefScreen.restoreHierarchyState(prefState);
	         // When both the saved bundle and the screen exist, this restores the hierarchy and
	         // returns without calling super; otherwise super restores the state.
	         return;
	      }
	   }
	   super.onRestoreInstanceState(state);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		helper.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The helper gets first say; if it handles creation the result is true, and otherwise
		// super decides.
		return helper.onCreateOptionsMenu(menu) ? true : super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (helper.onOptionsItemSelected(item))
			return true;
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A false from the helper hides the menu without asking super.
		return !helper.onPrepareOptionsMenu(menu) ? false : super.onPrepareOptionsMenu(menu);
	}

	public static final String EXTRA_PREF_SCREEN = "ru.obrera.aura.PrefScreen";
    
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preferenceBlocks != null) {
			// The click is offered to every registered block, not just the current one; HashMap
			// order is unspecified, and the first block to return true consumes it.
			for (PreferenceBlock pb : preferenceBlocks.values()) {
				if (pb.onPreferenceTreeClick(preferenceScreen, preference))
					return true;
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	/**
	 * Set while a change is being handled, so that preference writes made inside that handling do
	 * not trigger nested handling.
	 */
	private volatile boolean prefRecursion = false;
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Ignore changes made while a block is handling a previous change
		if (prefRecursion)
			return;
		// A block that writes preferences from its handler causes the listener to be called again
		// on the same thread; the flag drops those nested calls, so the block and the polling
		// start run once per outer change.
		prefRecursion = true;
		
		if (preferenceBlock != null)
			preferenceBlock.onSharedPreferenceChanged(sharedPreferences, key);

		AuraPollingService.start(this);
		
		prefRecursion = false;
		
	}

	/**
	 * Looks up a string resource by id through the given context.
	 */
	public static String l(Context context, int id) { return context.getResources().getString(id); }
	
}
