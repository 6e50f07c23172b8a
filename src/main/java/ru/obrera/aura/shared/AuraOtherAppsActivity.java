/*
 * Lists sibling apps with collapsible description texts, hiding the entry that matches the running
 * package. Each description toggles between a clamped height and unlimited height. Whether it is
 * expanded is judged from the view's measured height. That state is saved and restored across
 * recreation.
 */
package ru.obrera.aura.shared;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.obrera.aura.R;

public class AuraOtherAppsActivity extends AuraHelpActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the help activity's helper to install the restricted options menu.
		helper.optionsMenu(R.menu.options_strict);
	}

	@Override
	protected void onResume() {
		super.onResume();
		View other = null;
		// The current app's own entry is hidden; an unknown package name leaves every entry
		// visible.
		if ("ru.obrera.aura.world".equals(getPackageName()))
			other = findViewById(R.id.otherAppWorld);
		else if ("ru.obrera.aura.flow".equals(getPackageName()))
			other = findViewById(R.id.otherAppFlow);
		else if ("ru.obrera.aura.body".equals(getPackageName()))
			other = findViewById(R.id.otherAppBody);
		else if ("ru.obrera.aura.air".equals(getPackageName()))
			other = findViewById(R.id.otherAppAir);
		else if ("ru.obrera.aura.energy".equals(getPackageName()))
			other = findViewById(R.id.otherAppEnergy);
		if (other != null)
			other.setVisibility(View.GONE);
		// Fading edges show that a clamped description continues.
		other = findViewById(R.id.otherAppFlowDescription);
    if (other != null)
      other.setVerticalFadingEdgeEnabled(true);
		other = findViewById(R.id.otherAppBodyDescription);
    if (other != null)
      other.setVerticalFadingEdgeEnabled(true);
		other = findViewById(R.id.otherAppAirDescription);
    if (other != null)
      other.setVerticalFadingEdgeEnabled(true);
		other = findViewById(R.id.otherAppEnergyDescription);
    if (other != null)
      other.setVerticalFadingEdgeEnabled(true);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		super.onSaveInstanceState(savedInstanceState);
		// Stores true for collapsed; a missing view also counts as collapsed.
		savedInstanceState.putBoolean("aura_other_apps_collapsed_flow", collapsed(findViewById(R.id.otherAppFlowDescription)));
		savedInstanceState.putBoolean("aura_other_apps_collapsed_body", collapsed(findViewById(R.id.otherAppBodyDescription)));
		savedInstanceState.putBoolean("aura_other_apps_collapsed_air", collapsed(findViewById(R.id.otherAppAirDescription)));
		savedInstanceState.putBoolean("aura_other_apps_collapsed_energy", collapsed(findViewById(R.id.otherAppEnergyDescription)));
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored views start clamped, so only descriptions saved as expanded are toggled; a
		// missing key defaults to collapsed and leaves the view alone.
		if (!savedInstanceState.getBoolean("aura_other_apps_collapsed_flow", true))
			onCollapsingFlow(null);
		if (!savedInstanceState.getBoolean("aura_other_apps_collapsed_body", true))
			onCollapsingBody(null);
		if (!savedInstanceState.getBoolean("aura_other_apps_collapsed_air", true))
			onCollapsingAir(null);
		if (!savedInstanceState.getBoolean("aura_other_apps_collapsed_energy", true))
			onCollapsingEnergy(null);
    // The toggles run before the superclass restore and rely on the view starting collapsed: an
    // unmeasured view has height 0, which collapsed() reads as collapsed, so toggling expands it.
    super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Compares the laid-out height with the collapsed limit plus 8 px of slack; with a 100 px
	 * limit, 107 px is collapsed and 108 px is expanded.
	 */
	public boolean collapsed(View collapsable) {
		boolean collapsed = true;
		if (collapsable != null) {
			Resources resources = getResources();
	        int collapsed_max_height = resources.getDimensionPixelSize(R.dimen.collapsed_max_height);
			int v = collapsable.getHeight();
			if (v >= (collapsed_max_height + 8))
				collapsed = false;
		}
		return collapsed;
	}

  /**
   * Toggles by current measured height: a collapsed view gets unlimited max height and the
   * collapse icon, otherwise it is clamped back and shows the collapsed icon.
   */
  public void collapsing(TextView collapsable, ImageView image) {
    if (collapsable != null) {
      if (collapsed(collapsable)) {
        collapsable.setMaxHeight(Integer.MAX_VALUE);
        if (image != null)
          image.setImageResource(R.drawable.collapse);
      } else {
        Resources resources = getResources();
        int collapsed_max_height = resources.getDimensionPixelSize(R.dimen.collapsed_max_height);
        collapsable.setMaxHeight(collapsed_max_height);
        if (image != null)
          image.setImageResource(R.drawable.collapsed);
      }
    }
  }

  public void onCollapsingWorld(View view) {
  }

	/**
	 * The view argument is ignored, which is why the restore path can pass null.
	 */
	public void onCollapsingFlow(View view) {
		TextView collapsable = (TextView) findViewById(R.id.otherAppFlowDescription);
		ImageView image = (ImageView) findViewById(R.id.collapseFlow);
		collapsing(collapsable, image);
	}

  public void onCollapsingBody(View view) {
    TextView collapsable = (TextView) findViewById(R.id.otherAppBodyDescription);
    ImageView image = (ImageView) findViewById(R.id.collapseBody);
    collapsing(collapsable, image);
  }

  public void onCollapsingAir(View view) {
    TextView collapsable = (TextView) findViewById(R.id.otherAppAirDescription);
    ImageView image = (ImageView) findViewById(R.id.collapseAir);
    collapsing(collapsable, image);
  }

  public void onCollapsingEnergy(View view) {
    TextView collapsable = (TextView) findViewById(R.id.otherAppEnergyDescription);
    ImageView image = (ImageView) findViewById(R.id.collapseEnergy);
    collapsing(collapsable, image);
  }
}
