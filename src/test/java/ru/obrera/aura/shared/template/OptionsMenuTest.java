/*
 * Tests drive each screen's options menu the way a user would, using Robolectric. menu() builds
 * the menu the way the framework does, and pick() selects one item and returns the intent the
 * activity then started. The before-test method gives every screen the same battery setup. The
 * tests cover the body screen, the discharge and energy screens, and the help and other-apps
 * screens, including a screen whose menu has been switched off.
 */
package ru.obrera.aura.shared.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import ru.obrera.aura.Phone;
import ru.obrera.aura.body.BodyActivity;
import ru.obrera.aura.body.R;
import ru.obrera.aura.energy.BatteryDischargeActivity;
import ru.obrera.aura.energy.EnergyActivity;
import ru.obrera.aura.energy.EnergyPreferencesActivity;
import ru.obrera.aura.shared.AuraHelpActivity;
import ru.obrera.aura.shared.AuraOtherAppsActivity;

/**
 * Options menus on every screen, each item picked as a user picks it.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	/**
	 * Extra key for the layout resource that the help and other-apps screens show. Tests read it
	 * with a default of 0, so a missing extra fails the comparison instead of matching.
	 */
	private static final String LAYOUT = "ru.obrera.aura.AuraHelpActivityLayout";
	private Application app;

	@Before
	public void battery() {
		app = RuntimeEnvironment.getApplication();
		// Runs before any activity is built, so every screen in every test starts from the same
		// call with level 64.
		Phone.battery(app, 64);
	}

	/** The screen's options menu as the framework builds it when the user opens it. */
	private static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Create runs before prepare, as when the user opens the menu, so items that prepare hides
		// or changes are already reflected in the returned menu.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Picks the item from the screen's menu and returns the activity it started. */
	private Intent pick(Activity activity, int item) {
		// The assertion requires the screen to report the item as handled, so an item it ignores
		// fails here rather than showing up later as a missing intent.
		assertTrue(activity.onOptionsItemSelected(menu(activity).findItem(item)));
		// The shadow hands out each started intent once and gives null when nothing was started,
		// so consecutive picks on one activity each see only their own start.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void bodyMenuOpensAboutPreferencesOtherAppsAndCloses() {
		BodyActivity activity = Robolectric.buildActivity(BodyActivity.class).setup().get();
		Intent about = pick(activity, R.id.option_about);
		assertEquals(AuraHelpActivity.class.getName(), target(about));
		assertEquals(R.layout.about_body_activity, about.getIntExtra(LAYOUT, 0));
		assertEquals(EnergyPreferencesActivity.class.getName(), target(pick(activity, R.id.option_preferences)));
		Intent other = pick(activity, R.id.option_other);
		assertEquals(AuraOtherAppsActivity.class.getName(), target(other));
		assertEquals(R.layout.other_apps_activity, other.getIntExtra(LAYOUT, 0));
		// Close starts no activity, so the shadow returns null; the screen finishing is the only
		// effect left to check.
		assertNull(pick(activity, R.id.option_close));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void energyMenusRouteBatteryItems() {
		ComponentName usage = new ComponentName("com.android.settings", "PowerUsageSummary");
		// Registers an activity for the power usage action with the default category, so the
		// implicit intent from the usage item has something to resolve to.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(usage);
		IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_USAGE_SUMMARY);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(usage, filter);

		BatteryDischargeActivity activity = Robolectric.buildActivity(BatteryDischargeActivity.class).setup().get();
		// Outside the energy app, battery info is the body screen.
		assertEquals(BodyActivity.class.getName(), target(pick(activity, R.id.option_info)));
		Intent preferences = pick(activity, R.id.option_discharge_preferences);
		assertEquals(EnergyPreferencesActivity.class.getName(), target(preferences));
		assertEquals("battery_discharge_settings", preferences.getStringExtra("ru.obrera.aura.PrefScreen"));
		// Only the action is checked, because this intent is implicit and carries no component of
		// this app.
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, pick(activity, R.id.option_usage_info).getAction());
		assertEquals(R.layout.about_body_activity, pick(activity, R.id.option_about).getIntExtra(LAYOUT, 0));

		// On the energy app's own screen, the preferences item opens the preferences screen
		// directly.
		EnergyActivity energy = Robolectric.buildActivity(EnergyActivity.class).setup().get();
		assertEquals(EnergyPreferencesActivity.class.getName(), target(pick(energy, R.id.option_preferences)));
	}

	@Test
	public void helpScreensOfferOtherAppsButOtherAppsOnlyClose() {
		Intent help = new Intent(app, AuraHelpActivity.class).putExtra(LAYOUT, R.layout.about_body_activity);
		Menu menu = menu(Robolectric.buildActivity(AuraHelpActivity.class, help).setup().get());
		// The help screen's menu has two items, one of them other apps; the other-apps screen
		// below has only close.
		assertEquals(2, menu.size());
		assertNotNull(menu.findItem(R.id.option_other));

		Intent other = new Intent(app, AuraOtherAppsActivity.class).putExtra(LAYOUT, R.layout.other_apps_activity);
		AuraOtherAppsActivity otherApps = Robolectric.buildActivity(AuraOtherAppsActivity.class, other).setup().get();
		menu = menu(otherApps);
		assertEquals(1, menu.size());
		assertNotNull(menu.findItem(R.id.option_close));

		// A screen that turns its menu off shows none.
		otherApps.helper.optionsMenu(0);
		assertEquals(0, menu(otherApps).size());
	}
}
