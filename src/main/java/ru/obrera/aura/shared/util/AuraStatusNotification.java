/*
 * Holds the settings for one status-bar notification and posts it with the legacy Notification
 * constructor and setLatestEventInfo. The notification is posted and cancelled under the tag id
 * with the fixed number NOTIFY_ID, so each id owns one slot. Calling show again with the same id
 * replaces the earlier notification, and hide removes it. hideAll clears every notification the
 * app has posted.
 */
package ru.obrera.aura.shared.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AuraStatusNotification{

	/**
	 * Notifications are told apart by the tag id, so one fixed number is enough.
	 */
	private static final int NOTIFY_ID = 1;
	
	protected Context context;
	protected Intent notificationIntent;
	/**
	 * Tag for the notification and the key for the pending intent's request code. The class
	 * constructor uses the class name.
	 */
	protected String id;
	
	protected int icon = 0;
	protected int level = 0;
	protected CharSequence tickerText = "Notify";
	/**
	 * Captured when the object is built, not when show runs.
	 */
	protected long when = System.currentTimeMillis();
	protected CharSequence contentTitle = "Test notification";
	protected CharSequence contentText = "This is a notification";
	protected boolean ongoing = false;

	public AuraStatusNotification(Context nContext, Intent onClickIntent, String nId){
		context = nContext;
		notificationIntent = onClickIntent;
		id = nId;
	}
	public AuraStatusNotification(Context nContext, Class<?> className){
		context = nContext;
		notificationIntent = new Intent(context, className);
		id = className.getName();
	}
	public AuraStatusNotification(Context nContext, String nId){
		context = nContext;
		notificationIntent = null;
		id = nId;
	}

	public void setIcon(int nIcon) { icon = nIcon; }
	public void setLevel(int nLevel) { level = nLevel; }
	public void setTicker(String nTicker) { tickerText = nTicker; }
	public void setTitle(String nTitle) { contentTitle = nTitle; }
	public void setText(String nText) { contentText = nText; }
	public void setOngoing(boolean nOngoing) { ongoing = nOngoing; }

	public void show(){

		// The request code is the persistent per-id number, so pending intents for different ids
		// do not collapse into one. Without an intent a tap opens nothing.
		PendingIntent contentIntent = notificationIntent == null ? null : PendingIntent.getActivity(context,
				AuraClassId.getClassId(context, id), notificationIntent, 0);
		
		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		if(ongoing){
			// The ongoing flag marks the notification as an ongoing event.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		// Selects a level when the icon is a level-list drawable.
		notification.iconLevel = level;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		// The same tag and number as hide, so hide cancels exactly this notification.
		mNotificationManager.notify(id, NOTIFY_ID, notification);
	}
	public void hide(){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(id, NOTIFY_ID);
	}
	public static void hideAll(Context context){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancelAll();
	}
}
