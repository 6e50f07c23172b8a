package ru.obrera.aura.shared.template;

import android.content.Context;
import android.content.Intent;

/**
 * Implemented by widget providers and by AuraPreferenceActivity. A count of zero means there is
 * nothing to update.
 */
public interface AuraUpdateableWidget {

	int getWidgetCount(Context context);
	boolean updateWidget(Context context, Intent intent);
	boolean updateWidgetExtra(Context context, Intent intent);

}
