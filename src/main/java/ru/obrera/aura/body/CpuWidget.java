/*
 * Shows CPU usage as a percentage. BodyInfo.cpuUsage supplies the value, and percentsString
 * formats it for the personalized cpu_widget layout. Tapping the widget opens BodyActivity. The
 * PendingIntent's request code comes from AuraClassId for this provider, so it stays separate from
 * the other body widgets' PendingIntents for the same activity.
 */
package ru.obrera.aura.body;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.obrera.aura.shared.AuraPersonalization;
import ru.obrera.aura.shared.template.AuraWidgetProvider;
import ru.obrera.aura.shared.util.AuraClassId;

public class CpuWidget extends AuraWidgetProvider {
    public static Intent onClickIntent(Context context) {
        return new Intent(context, BodyActivity.class);
    }

    @Override
    public RemoteViews composeWidget(Context context, Intent intent) {
        String cpuUsageString = BodyInfo.percentsString(context, BodyInfo.cpuUsage(context));

        RemoteViews rView = new AuraPersonalization.WidgetParams(context).container().text(R.id.tvCpu)
                .create(R.layout.cpu_widget);
        
		rView.setTextViewText(R.id.tvCpu, cpuUsageString);
		
        Intent onClickIntent = onClickIntent(context);
        if ( onClickIntent != null ) {
            PendingIntent pi = PendingIntent.getActivity(context, AuraClassId.getClassId(context, this), onClickIntent, 0);
            rView.setOnClickPendingIntent(R.id.widgetContainer, pi);
        }
        return rView;
    }    
}
