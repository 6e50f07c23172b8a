/*
 * Widget provider that starts the polling service when widgets are enabled or updated and stops it
 * when the last one is removed. updateWidget finds every instance of the concrete provider class
 * and pushes RemoteViews from composeWidget, or from composeWidgetExtra while
 * Aura.suspended(context) holds. With allWidgetsAreTheSame, one set of views is built and sent to
 * all ids in a single call; otherwise each id gets its own. A null result skips the push for that
 * widget or batch.
 */
package ru.obrera.aura.shared.template;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.obrera.aura.shared.Aura;
import ru.obrera.aura.shared.AuraPollingService;

abstract public class AuraWidgetProvider extends AppWidgetProvider implements AuraUpdateableWidget {

	// Sometimes you would want to apply the same widget
	// RemoteViews to all the widgets of a given Provider.
	//
	// To override this behaviour set the following to false:
	protected boolean allWidgetsAreTheSame = true;

	// You must override this method
	public abstract RemoteViews composeWidget(Context context, Intent intent);
	// Override the following to improve performance
	// Return null to further improve performance
	public RemoteViews composeWidget(Context context, Intent intent, int widgetId) {
		// The default ignores widgetId, so every instance gets the same views unless a subclass
		// overrides this.
		return composeWidget(context, intent);
	}
	
	public RemoteViews composeWidgetExtra(Context context, Intent intent) {
		// By default nothing is drawn in extra mode, so widgets keep their last views.
		return null;
	}
	public RemoteViews composeWidgetExtra(Context context, Intent intent, int widgetId) {
		return null;
	}

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		AuraPollingService.start(context);
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
		AuraPollingService.start(context);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);
		AuraPollingService.stop(context);
	}

	public int[] getWidgetIds(Context context) {
		return getWidgetIds(context, null);
	}
	
	private int[] getWidgetIds(Context context, AppWidgetManager appmanager) {
		// Reuses the caller's manager when one is given.
		AppWidgetManager appWidgetManager = appmanager == null ? AppWidgetManager.getInstance(context) : appmanager;
		// Built from getClass(), so only instances of the concrete subclass are listed.
		ComponentName cmpName = new ComponentName(context, getClass());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cmpName);
		if (appWidgetIds == null)
			appWidgetIds = new int[0];
		return appWidgetIds;
	}
	
	public int getWidgetCount(Context context) {
		return getWidgetIds(context).length;
	}
	
	public boolean updateWidget(Context context, Intent intent) {

		boolean some_updated = false;
		
		// Fetched once and shared by the id lookup and every push below.
		AppWidgetManager appmanager = AppWidgetManager.getInstance(context);
		
		int[] appWidgetIds = getWidgetIds(context, appmanager);

		if (appWidgetIds.length > 0) {
			
			if (this.allWidgetsAreTheSame) {

				RemoteViews views = null;

				// Chooses between normal and extra views; in the per-widget loop this check is
				// repeated for each id.
				if (Aura.suspended(context))
					views = composeWidgetExtra(context, intent);
				else
					views = composeWidget(context, intent);

				if (views != null) {
					appmanager.updateAppWidget(appWidgetIds, views);
				}
				
			} else {

				for (int widgetId : appWidgetIds) {

					RemoteViews views = null;

					if (Aura.suspended(context))
						views = composeWidgetExtra(context, intent, widgetId);
					else
						views = composeWidget(context, intent, widgetId);
					
					if (views != null) {
						appmanager.updateAppWidget(widgetId, views);
					}

				}
			}

			// Reported as true whenever at least one instance exists, even if every compose call
			// returned null. For example, two ids with allWidgetsAreTheSame give one
			// updateAppWidget call covering both.
			some_updated = true;
		}

		return some_updated;
	}
	
	/**
	 * Always uses the extra composition, whether or not Aura.suspended holds.
	 */
	public boolean updateWidgetExtra(Context context, Intent intent) {
		
		boolean some_updated = false;
		
		AppWidgetManager appmanager = AppWidgetManager.getInstance(context);
		
		int[] appWidgetIds = getWidgetIds(context, appmanager);
		
		if (appWidgetIds.length > 0) {
			
			if (this.allWidgetsAreTheSame) {

				RemoteViews views = composeWidgetExtra(context, intent);

				if (views != null) {
					appmanager.updateAppWidget(appWidgetIds, views);
				}
				
			} else {

				for (int widgetId : appWidgetIds) {

					RemoteViews views = composeWidgetExtra(context, intent, widgetId);
					
					if (views != null) {

						appmanager.updateAppWidget(widgetId, views);
						
					}

				}
			}

			some_updated = true;
		}
		
		return some_updated;
	}

	/**
	 * Looks up a string resource by id through the given context.
	 */
	public static String l(Context context, int id) { return context.getResources().getString(id); }
}
