/*
 * Shared behaviour behind Aura activities, driven by their lifecycle callbacks. While resumed it
 * keeps polling running and counts the widget as active, and on resume it reapplies preferences
 * and the locale; pause undoes the registration and the polling. It saves the scroll position of
 * layoutScrollView together with its content size and restores it in proportion to the new size.
 * It also manages an options menu whose resource and optional AuraMenu handler can be swapped at
 * any time, with the handler getting first chance at each item.
 */
package ru.obrera.aura.shared.template;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import ru.obrera.aura.R;
import ru.obrera.aura.shared.Aura;
import ru.obrera.aura.shared.AuraOtherAppsActivity;
import ru.obrera.aura.shared.AuraPollingService;
import ru.obrera.aura.shared.AuraUncaughtExceptionHandler;
import ru.obrera.aura.shared.util.AuraActivityCounter;

public class AuraActivityHelper {
	public static final String TAG = AuraActivityHelper.class.getSimpleName();

	private AuraActivityCounter activityCounter = new AuraActivityCounter();

	protected int optionsMenuResource = R.menu.options_default;
	protected AuraMenu optionsMenuHandler = null;
	/**
	 * Set whenever the resource changes and cleared once the menu has been inflated from it.
	 */
	protected boolean optionsMenuResourceChanged = true;

	public boolean exitOption = true;

	protected Activity activity = null;
	protected AuraUpdateableWidget widget;

	/**
	 * True only between onResume and onPause; AuraActivity.getWidgetCount reads it.
	 */
	protected boolean active = false;

	public AuraActivityHelper(Activity activity, AuraUpdateableWidget widget) {
		this.activity = activity;
		this.widget = widget;

		// Runs during the activity's field initialization, so the crash handler is put in place
		// from the main looper once the activity is attached.
		AuraUncaughtExceptionHandler.instantiate(activity);
	}

	public boolean active() {
		return active;
	}

	// Activity standard
	public void onCreate(Bundle savedInstanceState) {
	}

	protected void onDestroy() {
	}

	public void onResume() {
		AuraPollingService.start(activity);

		active = true;
		AuraActivityCounter.register(widget);
		AuraPreferenceActivity.applyPreferences(activity);
		Aura.setLocale(activity, null, null);
	}

	public void onPause() {
		AuraActivityCounter.unregister(widget);
		AuraPollingService.stop(activity);
		active = false;
	}

	public void onBackPressed() {}

	public void onSaveInstanceState(Bundle outState) {
		ScrollView layoutScrollView = (ScrollView) activity.findViewById(R.id.layoutScrollView);
		if (layoutScrollView == null) {
			return;
		}
		View childView = layoutScrollView.getChildAt(0);
		if (childView == null) {
			return;
		}
		// Stores scrollX, scrollY and the child's width and height, e.g. {0, 600, 480, 1200}, so
		// that restore can scale by the size ratio.
		outState.putIntArray("layoutScroolView_Scroll", new int[] {
			layoutScrollView.getScrollX(), layoutScrollView.getScrollY(),
			childView.getWidth(), childView.getHeight()
		});
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		final ScrollView layoutScrollView = (ScrollView) activity.findViewById(R.id.layoutScrollView);
		if (layoutScrollView == null) {
			return;
		}
		final int scroll[] = savedInstanceState.getIntArray("layoutScroolView_Scroll");
		// A missing or short array leaves the view at its default position.
		if (scroll == null || scroll.length < 4) {
			return;
		}
		// Posted so the child's size is read on a later pass of the UI thread rather than during
		// the restore call.
		layoutScrollView.post(new Runnable() {
			@Override
			public void run() {
				// Rescale the saved scroll position to the current content size
				int x = scroll[0], y = scroll[1];
				View childView = layoutScrollView.getChildAt(0);
				if (childView != null) {
					// A zero saved size keeps the raw offset instead of dividing by zero.
					if (scroll[2] != 0) {
						x = Math.round((float) scroll[0] * childView.getWidth() / scroll[2]);
					}
					if (scroll[3] != 0) {
						// E.g. a saved y of 600 at height 1200 with a new height of 800 gives
						// round(600 * 800 / 1200) = 400.
						y = Math.round((float) scroll[1] * childView.getHeight() / scroll[3]);
					}
				}
				layoutScrollView.scrollTo(x, y);
			}
		});
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Aura.setLocale(activity, newConfig, null);
	}

	// Menu
	public boolean onOptionsItemSelected(MenuItem item) {
		// A registered AuraMenu handler sees each item first and can claim it.
		if (optionsMenuHandler != null && optionsMenuHandler.onOptionsItemSelected(activity, item)) {
			return true;
		}

		int id = item.getItemId();
		if (id == R.id.option_other) {
			Intent otherAppsIntent = new Intent(activity, AuraOtherAppsActivity.class);
			// The extra names the layout resource the other-apps activity receives.
			otherAppsIntent.putExtra("ru.obrera.aura.AuraHelpActivityLayout", R.layout.other_apps_activity);
			activity.startActivity(otherAppsIntent);
			return true;
		} else if (id == R.id.option_close) {
			activity.finish();
			return true;
		} else {
			// False lets AuraActivity fall back to the framework handler.
			return false;
		}
	}

	public boolean onCreateOptionsMenu (Menu menu) {
		// A resource of 0 or less means no menu, and the false result lets the framework default
		// decide.
		if (optionsMenuResource > 0) {
			MenuInflater menuInflater = activity.getMenuInflater();
			menuInflater.inflate(optionsMenuResource, menu);
			optionsMenuResourceChanged = false;
			return true;
		} else {
			return false;
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// A resource set through optionsMenu after creation replaces the menu items on the next
		// prepare; one of 0 or less leaves the menu empty.
		if (optionsMenuResourceChanged) {
			menu.clear();
			if (optionsMenuResource > 0)
				activity.getMenuInflater().inflate(optionsMenuResource, menu);
			optionsMenuResourceChanged = false;
		}
		return true;
	}

	// Menu options
	public void optionsMenu(int resource) {
		optionsMenuResource = resource;
		optionsMenuResourceChanged = true;
	}

	/**
	 * Changing only the handler keeps the current items, since no rebuild is flagged.
	 */
	public void optionsMenu(AuraMenu handler) {
		optionsMenuHandler = handler;
	}

	public void optionsMenu(int resource, AuraMenu handler) {
		optionsMenuResource = resource;
		optionsMenuResourceChanged = true;
		optionsMenuHandler = handler;
	}

	// Localization
	public String l(int resource) {
		return activity.getResources().getString(resource);
	}

}
