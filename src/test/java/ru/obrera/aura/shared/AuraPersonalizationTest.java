/*
 * Drives the personalization screen of EnergyPreferencesActivity through its list dialogs and
 * checks the stored colour preferences, their summaries, and the widgets drawn from them. setUp
 * stores a sticky battery broadcast, opens the activity on the personalization_settings screen and
 * drains the main looper; tearDown destroys that same activity. choose() taps a preference by key
 * and clicks a position in the newest AlertDialog, so each test works through the same dialogs a
 * user sees.
 */
package ru.obrera.aura.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.obrera.aura.Phone;
import ru.obrera.aura.R;
import ru.obrera.aura.ShadowStoppingService;
import ru.obrera.aura.WidgetsTest;
import ru.obrera.aura.body.CpuWidget;
import ru.obrera.aura.energy.EnergyPreferencesActivity;

/**
 * The personalization screen: the widgets' background and text never share a colour, and the
 * widgets follow the choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStoppingService.class)
public class AuraPersonalizationTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Kept so tearDown can pause, stop and destroy the same instance the test used.
	 */
	private ActivityController<EnergyPreferencesActivity> controller;
	private EnergyPreferencesActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// A sticky ACTION_BATTERY_CHANGED broadcast with level 64, which any receiver registered
		// later for that action gets at once.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64));
		// The PrefScreen extra picks which preference screen the activity opens.
		controller = Robolectric.buildActivity(EnergyPreferencesActivity.class,
				new Intent(app, EnergyPreferencesActivity.class).putExtra("ru.obrera.aura.PrefScreen", "personalization_settings"))
				.setup();
		activity = controller.get();
		// Drains work posted during setup before a test taps anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the screen, so that no other test finds it still counted as open. */
	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** Opens the list of the given key and picks the entry at that position. */
	private void choose(String key, int position) {
		Phone.tap(activity, key);
		// The dialog that Phone.tap opened is the latest one the shadow recorded.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The position is passed as both position and id, as a click on that row would give.
		dialog.getListView().performItemClick(null, position, position);
		// Idles so work posted by the selection runs before the assertions read the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backgroundOfTheTextColourTurnsTheTextAwayAndWidgetsFollow() throws Exception {
		// A CPU widget placed through the shadow AppWidgetManager, so the polling pass has a
		// widget to redraw.
		int cpu = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CpuWidget.class, ru.obrera.aura.body.R.layout.cpu_widget);

		choose("aura_pref_widget_bg_color", 1); // white, the text's colour
		// Picking white, the current text colour, moves the text to black, and the summary
		// follows.
		assertEquals("black", prefs.getString("aura_pref_widget_text_color", null));
		assertEquals("Black", activity.findPreference("aura_pref_widget_text_color").getSummary());

		// Runs the polling pass that redraws the widgets, after which the widget's views carry the
		// new colours.
		WidgetsTest.runPolling(app);
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(cpu);
		assertEquals(app.getResources().getColor(R.color.widget_text_black),
				((TextView) widget.findViewById(ru.obrera.aura.body.R.id.tvCpu)).getCurrentTextColor());
		// The background resource follows the stored colour, white here.
		assertEquals(R.drawable.aura_widget_background_05_white, shadowOf(widget.getBackground()).getCreatedFromResId());
	}

	@Test
	public void textOfTheBackgroundColourTurnsTheBackgroundAway() {
		choose("aura_pref_widget_text_color", 0); // black, the background's colour
		assertEquals("black", prefs.getString("aura_pref_widget_text_color", null));
		// Choosing black for the text, the background's colour, moves the background to white.
		assertEquals("white", prefs.getString("aura_pref_widget_bg_color", null));
	}

	@Test
	public void resetRestoresTheDefaults() {
		// Position 10 of the visibility list and position 7 of the colour list, which stores blue.
		choose("aura_pref_widget_bg_visibility", 10);
		choose("aura_pref_widget_bg_color", 7);
		assertEquals("blue", AuraPersonalization.widgetBgColorValue(app));

		// The reset preference restores visibility 50, a black background and white text, and
		// updates the summary shown.
		Phone.tap(activity, "aura_personalization_reset");
		assertEquals(50, AuraPersonalization.widgetBgVisibility(app));
		assertEquals("black", AuraPersonalization.widgetBgColorValue(app));
		assertEquals("white", AuraPersonalization.widgetTextColorValue(app));
		assertEquals("Black", activity.findPreference("aura_pref_widget_bg_color").getSummary());
	}
}
