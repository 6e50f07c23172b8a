/*
 * Builds the combined body widget, which shows CPU, RAM, internal and external memory, cache and
 * battery. It first applies the personalization styling to six text views, then takes one BodyInfo
 * snapshot and fills five of them from its strings. BatteryInfo supplies the battery percentage
 * and the battery icon, and it decides which charge or discharge indicator is shown. Tapping the
 * widget opens BodyActivity.
 */
package ru.obrera.aura.body;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import ru.obrera.aura.energy.BatteryInfo;
import ru.obrera.aura.shared.AuraPersonalization;
import ru.obrera.aura.shared.template.AuraWidgetProviderExtraUpdated;
import ru.obrera.aura.shared.util.AuraClassId;

public class BodyWidget extends AuraWidgetProviderExtraUpdated {
    public static Intent onClickIntent(Context context) {
        return new Intent(context, BodyActivity.class);
    }

    @Override
    public RemoteViews composeWidget(Context context, Intent intent) {
        // Every id listed here is passed to texts(), which is how each of these text views gets
        // the personalized text styling; a new text view added to the layout must be listed here
        // as well.
        final int[] tvs = new int[] {
                R.id.tvCpu,
                R.id.tvRam,
                R.id.tvInternalMemory,
                R.id.tvExternalMemory,
                R.id.tvCache,
                R.id.tvBattery,
        };
        RemoteViews rView = new AuraPersonalization.WidgetParams(context).container().texts(tvs)
                .create(R.layout.body_widget);
        BodyInfo info = new BodyInfo(context);

        rView.setTextViewText(R.id.tvCpu, info.cpuUsageString);

        rView.setTextViewText(R.id.tvRam, info.ramMemorySizeString);

        rView.setTextViewText(R.id.tvInternalMemory, info.internalMemorySizeString);

        rView.setTextViewText(R.id.tvExternalMemory, info.externalMemorySizeString);

        rView.setTextViewText(R.id.tvCache, info.cacheSizeString);

        BatteryInfo binfo = new BatteryInfo(context);
        // The battery level is formatted by the same BodyInfo.percentsString helper that CpuWidget
        // uses for CPU usage.
        rView.setTextViewText(R.id.tvBattery, BodyInfo.percentsString(context, binfo.level));
        rView.setImageViewResource(R.id.imageViewBattery, binfo.widget);

        // Plugged takes priority over discharging. When neither flag is set, both indicators are
        // hidden. Each branch sets both images, so the result never depends on what a previous
        // update left visible.
        if (binfo.isPlugged)
        {
            rView.setInt(R.id.imageViewCharge, "setVisibility", View.VISIBLE);
            rView.setInt(R.id.imageViewDischarge,"setVisibility", View.INVISIBLE);
        } else
        if (binfo.isDischarging)
        {
            rView.setInt(R.id.imageViewCharge, "setVisibility", View.INVISIBLE);
            rView.setInt(R.id.imageViewDischarge,"setVisibility", View.VISIBLE);
        } else
        {
            rView.setInt(R.id.imageViewCharge, "setVisibility", View.INVISIBLE);
            rView.setInt(R.id.imageViewDischarge,"setVisibility", View.INVISIBLE);
        }

        Intent onClickIntent = onClickIntent(context);
        if ( onClickIntent != null ) {
            // The request code comes from AuraClassId for this provider, so this PendingIntent is
            // not merged with the other body widgets' PendingIntents, which also target
            // BodyActivity.
            PendingIntent pi = PendingIntent.getActivity(context, AuraClassId.getClassId(context, this), onClickIntent, 0);
            rView.setOnClickPendingIntent(R.id.widgetContainer, pi);
        }
        return rView;
    }

}
