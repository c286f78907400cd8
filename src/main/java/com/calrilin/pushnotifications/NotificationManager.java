/*
 * Schedules local notifications as AlarmManager broadcasts addressed back to this same receiver,
 * and builds and posts each one when its broadcast arrives. scheduleLocalNotification packs the
 * LocalNotification data into the intent extras, and onReceive rebuilds a LocalNotification from
 * those extras, so both sides rely on that bundle round trip. On Android O and later, a channel
 * named by the notification (or "Default") is created before scheduling, and the receiver builds
 * against that same name.
 */
package com.calrilin.pushnotifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

/**
 * Broadcast receiver started by AlarmManager. The static methods schedule and cancel alarms, and
 * onReceive posts the notification. The alarm and notification counters are kept in preferences,
 * so a restarted process goes on where the last one stopped.
 */
public class NotificationManager extends BroadcastReceiver
{
	/**
	 * Size of the request-code pool. Once more alarms are scheduled than this, a code is reused,
	 * and FLAG_UPDATE_CURRENT makes the newer alarm replace the older one on that code.
	 */
	private static final int               ALARM_MANAGER_CHANNELS       = 20;
	/**
	 * Base request code, so alarm codes run from this value up to this value plus 19.
	 */
	private static final int               NOTIFICATION_BROADCASTS      = 2489217; 
	private static final String            PREFERENCES                  = "notifications";
	/**
	 * Channel names already created in this process. The set is not persisted, so after a restart
	 * createChannel registers each name again the first time it meets it.
	 */
	private static Set<String>             m_NotificationChannels       = new HashSet<String>();
	
	/**
	 * In-memory copies of both counters; every use first reloads the stored value, so these only
	 * matter as the fallback when the preference is absent.
	 */
	private static int                     m_NotificationId             = 0;	
	private static int                     m_AlarmChannelId             = 0;
	
	public static void cancelAllNotifications()
	{
		Activity activity = UnityPlayer.currentActivity;
		
		// Must match the intent built in scheduleLocalNotification (same component, no action) so
		// these PendingIntents resolve to the scheduled ones; extras are not part of that match.
		Intent intent = new Intent(activity, NotificationManager.class);

		AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		// Cancels every code in the pool, whether or not an alarm is pending on it.
		for (int index = 0; index < ALARM_MANAGER_CHANNELS; ++index)
		{
			alarmManager.cancel(PendingIntent.getBroadcast(activity, NOTIFICATION_BROADCASTS + index, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}
	
	public static void clearAllNotifications()
	{
		Activity activity = UnityPlayer.currentActivity;
		
        // Removes only notifications already shown; pending alarms stay scheduled until
        // cancelAllNotifications is called.
        android.app.NotificationManager notificationManager = (android.app.NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	
	/**
	 * Creates each channel once per process. The inner SDK check repeats the caller's, so the
	 * NotificationChannel API is only reached on O and later. The name serves as id, display name
	 * and description.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private static void createChannel(LocalNotification notification, int priority)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			String channelId = notification.getChannel();
			if (channelId == null)
			{
				channelId = "Default";
			}
			
			if (m_NotificationChannels.contains(channelId) == false)
			{
				m_NotificationChannels.add(channelId);
				
				Activity activity = UnityPlayer.currentActivity;
				android.app.NotificationManager notificationManager = (android.app.NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
				
				NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, priority);
				notificationChannel.setDescription(channelId);
				notificationChannel.enableLights(true);
				notificationChannel.enableVibration(true);
				notificationChannel.setShowBadge(true);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}
	
	public static void scheduleLocalNotification(LocalNotification notification)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			// Uses default importance; the channel must exist before onReceive builds against it.
			createChannel(notification, android.app.NotificationManager.IMPORTANCE_DEFAULT);
		}
		
		Activity activity = UnityPlayer.currentActivity;
		
		AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent             = new Intent(activity, NotificationManager.class);

		// The extras carry the whole notification, and onReceive rebuilds it from them.
		intent.putExtras(notification.getData());
		
		// Request codes rotate through a fixed pool so cancelAllNotifications can reach them all
		SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Reloads the stored counter before incrementing, so the static value only seeds a first
		// run.
		m_AlarmChannelId = prefs.getInt("alarmChannelId", m_AlarmChannelId);
		// Pre-increment, then modulo: a stored 19 becomes 20, giving code 2489217 + 0; a stored 0
		// becomes 1, giving 2489218.
		int alarmChannel = NOTIFICATION_BROADCASTS + (++m_AlarmChannelId % ALARM_MANAGER_CHANNELS);
		prefs.edit().putInt("alarmChannelId", m_AlarmChannelId).apply();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			// The delay is in seconds, so 60 fires at now + 60000 ms wall-clock time and wakes the
			// device; below M the plain set call is used with the same time and PendingIntent.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + notification.getDelay() * 1000L, PendingIntent.getBroadcast(activity, alarmChannel, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + notification.getDelay() * 1000L, PendingIntent.getBroadcast(activity, alarmChannel, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Resources res = context.getResources();
		// These are the extras written by scheduleLocalNotification.
		Bundle data = intent.getExtras();
		
		LocalNotification notification = new LocalNotification(data);
		
		String channelId = notification.getChannel();
		if (channelId == null)
		{
			channelId = "Default";
		}
		
		NotificationCompat.Builder notificationBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// On O and later the builder is bound to the channel that createChannel registered
			// under the same name.
			notificationBuilder = new NotificationCompat.Builder(context, channelId);
		}
		else
		{
			notificationBuilder = new NotificationCompat.Builder(context);
		}
		// Sound is always on; vibration and lights are OR-ed in below from the notification's
		// flags.
		int defaults = Notification.DEFAULT_SOUND;
		
		notificationBuilder.setAutoCancel(true)
		                   .setContentTitle(notification.getTitle())
		                   .setContentText(notification.getMessage());
		
		PackageManager packageManager = context.getPackageManager();
		String packageName            = context.getPackageName();
		
		// A tap reopens the app's launcher activity. SINGLE_TOP with REORDER_TO_FRONT brings an
		// existing instance forward, and request code 0 means every notification shares one
		// PendingIntent.
		Intent notificationIntent = packageManager.getLaunchIntentForPackage(packageName);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder.setContentIntent(pendingIntent);
		
		String smallIconRes = notification.getSmallIcon();
		if (smallIconRes == null)
		{
			smallIconRes = "icon_notification";
		}
		// Icons are looked up by drawable name at run time; a null name falls back to
		// icon_notification.
		notificationBuilder.setSmallIcon(res.getIdentifier(smallIconRes, "drawable", packageName));
		
		String largeIconRes = notification.getLargeIcon();
		// The large icon is optional, so a null or empty name skips it.
		if (largeIconRes != null && largeIconRes.length() > 0)
		{
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier(largeIconRes, "drawable", packageName)));
		}
		
		if (notification.isVibrate() == true)
		{
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (notification.isLight()  == true)
		{
			defaults |= Notification.DEFAULT_LIGHTS;
		}
		notificationBuilder.setDefaults(defaults);
		
		int badgeNumber = notification.getBadgeNumber();
		// The badge count applies only on O and later; zero or negative leaves it unset.
		if (badgeNumber > 0)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
				notificationBuilder.setNumber(badgeNumber);
			}
		}
		
		Notification newNotification = notificationBuilder.build();
		
		android.app.NotificationManager notificationManager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Ids keep increasing across restarts, so a new notification never replaces one still on
		// screen.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Example: a stored 5 posts id 6 and stores 6.
		m_NotificationId = prefs.getInt("notificationId", m_NotificationId) + 1;
		prefs.edit().putInt("notificationId", m_NotificationId).apply();
		notificationManager.notify(m_NotificationId, newNotification);
	}
}
