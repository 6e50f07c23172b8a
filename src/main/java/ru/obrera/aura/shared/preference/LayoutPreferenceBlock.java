/*
 * Inflates one preference XML resource into the host activity and, when given a screen name,
 * registers a click action that opens that screen.
 */
package ru.obrera.aura.shared.preference;

import android.content.Intent;

import ru.obrera.aura.shared.template.AuraPreferenceActivity;

public class LayoutPreferenceBlock extends PreferenceBlock {

	public int layout;

	public LayoutPreferenceBlock(final AuraPreferenceActivity activity, final int layout) {
		super(activity, null);

		this.layout = layout;
	}

	public LayoutPreferenceBlock(final AuraPreferenceActivity activity, final String screen, final int layout) {
		super(activity, screen);

		this.layout = layout;
		if (screen != null) {
			setClickAction(screen);
		}
	}

	@Override
	public void setPrefScreen(final Intent intent, final boolean reload) {
		// Skipped on reload, so the resource is added only on the first build.
		if (!reload) {
			activity.addPreferencesFromResource(layout);
		}
	}

}
