/*
 * Shows the cache size last stored by CacheService, read through BodyInfo.cacheSize and formatted
 * by sizeString. The value goes into the personalized cache_widget layout. It does no counting
 * itself; CacheService calls updateWidget after each count. Tapping the widget opens BodyActivity.
 */
package ru.obrera.aura.body;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.obrera.aura.shared.AuraPersonalization;
import ru.obrera.aura.shared.template.AuraWidgetProvider;
import ru.obrera.aura.shared.util.AuraClassId;

public class CacheWidget extends AuraWidgetProvider {
    public static Intent onClickIntent(Context context) {
        return new Intent(context, BodyActivity.class);
    }

    @Override
    public RemoteViews composeWidget(Context context, Intent intent) {
        long cacheSize = BodyInfo.cacheSize(context);
        String cacheSizeString = BodyInfo.sizeString(context, cacheSize);

        RemoteViews rView = new AuraPersonalization.WidgetParams(context).container().text(R.id.tvCache)
                .create(R.layout.cache_widget);
        
		rView.setTextViewText(R.id.tvCache, cacheSizeString);

        Intent onClickIntent = onClickIntent(context);
        if ( onClickIntent != null ) {
            // The request code from AuraClassId keeps this PendingIntent separate from the other
            // widgets' PendingIntents for the same activity.
            PendingIntent pi = PendingIntent.getActivity(context, AuraClassId.getClassId(context, this), onClickIntent, 0);
            rView.setOnClickPendingIntent(R.id.widgetContainer, pi);
        }
        return rView;
    }
        
}
