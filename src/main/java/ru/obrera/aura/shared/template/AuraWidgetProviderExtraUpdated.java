/*
 * Makes the extra update draw the same views as the normal one, so widgets keep refreshing from
 * composeWidget while suspended and on updateWidgetExtra.
 */
package ru.obrera.aura.shared.template;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

abstract public class AuraWidgetProviderExtraUpdated extends AuraWidgetProvider {

	@Override
	public RemoteViews composeWidgetExtra(Context context, Intent intent) {
		return composeWidget(context, intent);
	}
	@Override
	public RemoteViews composeWidgetExtra(Context context, Intent intent, int widgetId) {
		return composeWidget(context, intent, widgetId);
	}

}
