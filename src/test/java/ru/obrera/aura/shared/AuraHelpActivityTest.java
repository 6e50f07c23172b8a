/*
 * Checks the help screens by starting them exactly as the body screen's options menu does.
 * fromBodyMenu builds a BodyActivity, selects a menu item and takes the intent it started, and
 * that intent then builds the help or other-apps activity. shows() searches the whole window for a
 * view carrying a string resource's text. The other-apps test also recreates the activity to see
 * that an expanded description survives, then collapses it again.
 */
package ru.obrera.aura.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import ru.obrera.aura.Phone;
import ru.obrera.aura.body.BodyActivity;
import ru.obrera.aura.body.R;

/**
 * The about screens and the other apps screen, opened from the body screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AuraHelpActivityTest {

	/**
	 * Set before every test, together with a stored battery level of 64 that is in place before
	 * any screen is built.
	 */
	private Application app;

	@Before
	public void battery() {
		app = RuntimeEnvironment.getApplication();
		Phone.battery(app, 64);
	}

	/** The intent that the body screen's menu item starts. */
	private static Intent fromBodyMenu(int item) {
		BodyActivity body = Robolectric.buildActivity(BodyActivity.class).setup().get();
		body.onOptionsItemSelected(new RoboMenuItem(item));
		return shadowOf(body).getNextStartedActivity();
	}

	private static boolean shows(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches the resolved string against view texts from the decor view
		// down, so the text may sit anywhere in the layout, including inside the scroll view.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void aboutScreensShowTheHelpTexts() {
		Activity about = Robolectric.buildActivity(AuraHelpActivity.class, fromBodyMenu(R.id.option_about)).setup().get();
		assertNotNull(about.findViewById(R.id.layoutScrollView));
		assertTrue(shows(about, R.string.help_body_summary));

		// The energy app's menu sends its own layout.
		Intent energy = new Intent(app, AuraHelpActivity.class).putExtra("ru.obrera.aura.AuraHelpActivityLayout", R.layout.about_energy_activity);
		// The layout id in the extra decides which help text appears: here the energy summary
		// rather than the body summary.
		assertTrue(shows(Robolectric.buildActivity(AuraHelpActivity.class, energy).setup().get(), R.string.help_energy_summary));
	}

	@Test
	public void otherAppsHidesThisAppAndTogglesDescriptionsKeptAcrossRecreation() {
		Intent intent = fromBodyMenu(R.id.option_other);
		ActivityController<AuraOtherAppsActivity> controller = Robolectric.buildActivity(AuraOtherAppsActivity.class, intent).setup();
		AuraOtherAppsActivity activity = controller.get();
		// This app's own entry is hidden, while the energy app's entry stays listed.
		assertEquals(View.GONE, activity.findViewById(R.id.otherAppBody).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.otherAppEnergy).getVisibility());

		// The first click on the collapse image expands the energy description.
		activity.findViewById(R.id.collapseEnergy).performClick();
		// The screen lays the longer text out before it turns.
		shadowOf(Looper.getMainLooper()).idle();

		// Recreation checks that the expanded state is kept: no height limit (Integer.MAX_VALUE)
		// and the collapse icon.
		activity = controller.recreate().get();
		TextView description = (TextView) activity.findViewById(R.id.otherAppEnergyDescription);
		assertEquals(Integer.MAX_VALUE, description.getMaxHeight());
		ImageView image = (ImageView) activity.findViewById(R.id.collapseEnergy);
		assertEquals(R.drawable.collapse, shadowOf(image.getDrawable()).getCreatedFromResId());

		// Drains main-looper work posted by the new instance before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		image.performClick();
		// The second click collapses the description back to the collapsed_max_height dimension
		// and switches to the collapsed icon.
		assertEquals(app.getResources().getDimensionPixelSize(R.dimen.collapsed_max_height), description.getMaxHeight());
		assertEquals(R.drawable.collapsed, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
