/*
 * Keeps the home-screen battery widget and an optional ongoing status-bar notification in step
 * with the battery state. Each update first clears the cached BatteryInfo, then refreshes the
 * notification, which rebuilds the cache, and then hands over to the base class. composeWidget
 * reuses the cached snapshot whenever it is still set. The notification counts as one extra widget
 * in getWidgetCount, and when nothing is left to show, the notification is hidden.
 */
package ru.obrera.aura.energy;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import ru.obrera.aura.shared.Aura;
import ru.obrera.aura.shared.AuraPersonalization;
import ru.obrera.aura.shared.template.AuraWidgetProviderExtraUpdated;
import ru.obrera.aura.shared.util.AuraClassId;
import ru.obrera.aura.shared.util.AuraStatusNotification;

public class BatteryWidget extends AuraWidgetProviderExtraUpdated {
	/**
	 * Snapshot shared between statusNotification and composeWidget; null means it is rebuilt on
	 * next use.
	 */
	private BatteryInfo info = null;
	
	@Override
	public int getWidgetCount(Context context) {
		info = new BatteryInfo(context);
		// An enabled notification counts as one more consumer of updates.
		int ret = super.getWidgetCount(context) + 
				(info.notificationIcon ? 1 : 0); 
		if (ret == 0 && !info.notificationIcon) {
			hideStatusNotification(context);
		} 
		return ret;
	}

	@Override
	public boolean updateWidget(Context context, Intent intent) {
		// Cleared so this update works from a fresh reading rather than one kept from an earlier
		// call.
		info = null;
		statusNotification(context);
		super.updateWidget(context, intent);
		return true;
	}

	/**
	 * Outside the standalone energy package, a click opens BodyActivity, loaded by name; if that
	 * class is absent, it falls back to EnergyActivity.
	 */
	public static Intent onClickIntent(Context context) {
		if (!"ru.obrera.aura.energy".equals(context.getPackageName())) {
			try {
				return new Intent(context, 
						Class.forName("ru.obrera.aura.body.BodyActivity"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return new Intent(context, EnergyActivity.class);
	}
	
	public void hideStatusNotification (Context context) {
		new AuraStatusNotification(context, getClass().getName()).hide();
	}
	
	public void statusNotification(Context context) {
		if (info == null) {
			info = new BatteryInfo(context);
		}
		// No notification is shown while the discharge service reports running, or when the user
		// turned the icon off.
		if (BatteryDischargeService.instance(context)) {
			hideStatusNotification(context);
		} else if (!info.notificationIcon) {
			hideStatusNotification(context);
		} else {
			AuraStatusNotification sn = new AuraStatusNotification(
					context, onClickIntent(context), getClass().getName());
			sn.setIcon(info.icon);
			sn.setTicker(null);
			sn.setTitle(l(context, R.string.battery_info_title) + 
					": " + info.level + "%");
			sn.setText(Aura.upper1(info.statusString));
			sn.setOngoing(true);
			sn.show();
		}
	}

	@Override
	public RemoteViews composeWidget(Context context, Intent intent) {
		if (info == null) {
			info = new BatteryInfo(context);			
		}

		RemoteViews rView = new AuraPersonalization.WidgetParams(context)
				.container()
				.text(R.id.tvBattery)
				.create(R.layout.battery_widget);
		rView.setTextViewText(R.id.tvBattery, info.level + "%");
		rView.setImageViewResource(R.id.imageViewBattery, info.widget);
		
		// Plugged takes precedence over discharging; with neither, both indicators are made
		// invisible but keep their space.
		if (info.isPlugged) { 
			rView.setInt(R.id.imageViewCharge, "setVisibility", View.VISIBLE);
			rView.setInt(R.id.imageViewDischarge, "setVisibility", View.INVISIBLE);
		} else if (info.isDischarging) {
			rView.setInt(R.id.imageViewCharge, "setVisibility", View.INVISIBLE);
			rView.setInt(R.id.imageViewDischarge, "setVisibility", View.VISIBLE);
		} else {
			rView.setInt(R.id.imageViewCharge, "setVisibility", View.INVISIBLE);
			rView.setInt(R.id.imageViewDischarge, "setVisibility", View.INVISIBLE);
		}

		Intent onClickIntent = onClickIntent(context);
		if (onClickIntent != null) {
			PendingIntent pi = PendingIntent.getActivity(
					context, 
					AuraClassId.getClassId(context, this), 
					onClickIntent, 
					0); // the same intent for all widgets (if any)
			rView.setOnClickPendingIntent(R.id.widgetContainer, pi);
		}
		
		return rView;
	}

}
