/*
 * Shows the available RAM reported by BodyInfo.ramAvailableSize, formatted by sizeString, in the
 * personalized memory_ram_widget layout. Tapping the widget opens BodyActivity through a
 * PendingIntent whose request code comes from AuraClassId for this provider.
 */
package ru.obrera.aura.body;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.obrera.aura.shared.AuraPersonalization;
import ru.obrera.aura.shared.template.AuraWidgetProviderExtraUpdated;
import ru.obrera.aura.shared.util.AuraClassId;

public class RamMemoryWidget extends AuraWidgetProviderExtraUpdated {
    public static Intent onClickIntent(Context context) {
        return new Intent(context, BodyActivity.class);
    }

    @Override
    public RemoteViews composeWidget(Context context, Intent intent) {
        long availableRamSpace = BodyInfo.ramAvailableSize(context);
        String availableRam = BodyInfo.sizeString(context, availableRamSpace);

        RemoteViews rView = new AuraPersonalization.WidgetParams(context).container().text(R.id.tvRam)
                .create(R.layout.memory_ram_widget);
        
		rView.setTextViewText(R.id.tvRam, availableRam);

        Intent onClickIntent = onClickIntent(context);
        if ( onClickIntent != null ) {
            // The class-based request code keeps this PendingIntent from being merged with the
            // other widgets' PendingIntents for BodyActivity.
            PendingIntent pi = PendingIntent.getActivity(context, AuraClassId.getClassId(context, this), onClickIntent, 0);
            rView.setOnClickPendingIntent(R.id.widgetContainer, pi);
        }
        return rView;
    }        
}
