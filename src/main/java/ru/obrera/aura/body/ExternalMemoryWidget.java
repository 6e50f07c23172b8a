/*
 * Shows the free external storage reported by BodyInfo.externalAvailableSize, formatted by
 * sizeString, in the personalized memory_external_widget layout. Tapping the widget opens
 * BodyActivity through a PendingIntent whose request code comes from AuraClassId.
 */
package ru.obrera.aura.body;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.obrera.aura.shared.AuraPersonalization;
import ru.obrera.aura.shared.template.AuraWidgetProviderExtraUpdated;
import ru.obrera.aura.shared.util.AuraClassId;

public class ExternalMemoryWidget extends AuraWidgetProviderExtraUpdated {
    public static Intent onClickIntent(Context context) {
        return new Intent(context, BodyActivity.class);
    }

    @Override
    public RemoteViews composeWidget(Context context, Intent intent) {
        long availableExternalSpace = BodyInfo.externalAvailableSize(context);
        String available = BodyInfo.sizeString(context, availableExternalSpace);

        // This id, tvExternalMemeory, is not the tvExternalMemory id that BodyWidget uses. The
        // personalization call and setTextViewText must both name the same id.
        RemoteViews rView = new AuraPersonalization.WidgetParams(context).container().text(R.id.tvExternalMemeory)
                .create(R.layout.memory_external_widget);
        
		rView.setTextViewText(R.id.tvExternalMemeory, available);

        Intent onClickIntent = onClickIntent(context);
        if ( onClickIntent != null ) {
            PendingIntent pi = PendingIntent.getActivity(context, AuraClassId.getClassId(context, this), onClickIntent, 0);
            rView.setOnClickPendingIntent(R.id.widgetContainer, pi);
        }
        return rView;
    }
}
