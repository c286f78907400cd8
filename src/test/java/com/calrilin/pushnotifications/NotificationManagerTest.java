/*
 * Tests the local-notification scheduler on Robolectric. Scheduling sets an AlarmManager alarm
 * aimed back at NotificationManager as its receiver and creates a notification channel. Firing
 * that alarm posts the notification, and cancel and clear empty the alarms and the posted list.
 * The scheduler keeps its counters and known channels in static fields, so setUp resets them by
 * reflection before each test, and one test resets them mid-way to act out a restart.
 */
package com.calrilin.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.calrilin.unityplayer.MFUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class NotificationManagerTest
{
    private Activity activity;
    private AlarmManager alarms;
    private android.app.NotificationManager notifications;

    /** A new process: the receiver's static counters start afresh. */
    private static void restartProcess() throws Exception
    {
        // Both counters are static, so without this reset their values would carry over from
        // earlier tests in the same JVM and shift the request codes the assertions expect.
        for (String name : new String[] { "m_AlarmChannelId", "m_NotificationId" })
        {
            Field field = NotificationManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        Field channels = NotificationManager.class.getDeclaredField("m_NotificationChannels");
        channels.setAccessible(true);
        // Forgets the channels already created, so the next schedule creates the Default channel
        // again.
        channels.set(null, new HashSet<String>());
    }

    @Before
    public void setUp() throws Exception
    {
        restartProcess();
        activity = Robolectric.setupActivity(Activity.class);
        // Set before any scheduling call; the alarm and notification services read below come from
        // this same activity.
        UnityPlayer.currentActivity = activity;
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a request with a fixed title and text. The delay is in seconds, as the first test
     * shows 3600 becoming 3,600,000 ms; a null smallIcon selects the default icon, and badge
     * becomes the notification's number.
     */
    private static LocalNotification notification(long delay, String smallIcon, int badge)
    {
        Bundle data = new Bundle();
        data.putLong("delay", delay);
        data.putString("title", "Energy full");
        data.putString("message", "Come back and play");
        data.putString("smallIcon", smallIcon);
        data.putInt("badgeNumber", badge);
        return new LocalNotification(data);
    }

    /**
     * Fires the most recently scheduled alarm and runs the main looper so its broadcast reaches
     * the receiver, then returns the last notification posted. It needs at least one scheduled
     * alarm and one posted notification, or a get(size - 1) call throws.
     */
    private Notification deliverLatestAlarm()
    {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        shadowOf(alarms).fireAlarm(scheduled.get(scheduled.size() - 1));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    @Test
    public void scheduleSetsRotatingAlarmsAndCreatesDefaultChannel()
    {
        long before = System.currentTimeMillis();
        NotificationManager.scheduleLocalNotification(notification(3600, null, 0));

        ScheduledAlarm first = shadowOf(alarms).peekNextScheduledAlarm();
        // The trigger time is bounded by the clock read before and after the call: with before =
        // 1,000 ms, it must lie between 3,601,000 and now + 3,600,000.
        assertTrue(first.getTriggerAtMs() >= before + 3600 * 1000L);
        assertTrue(first.getTriggerAtMs() <= System.currentTimeMillis() + 3600 * 1000L);
        assertEquals(2489218, shadowOf(first.operation).getRequestCode());
        assertEquals(NotificationManager.class.getName(), shadowOf(first.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1, notifications.getNotificationChannels().size());
        assertNotNull(notifications.getNotificationChannel("Default"));

        // Calls 2 through 21 add twenty alarms, so twenty-one have been scheduled in all.
        for (int call = 2; call <= 21; ++call)
        {
            NotificationManager.scheduleLocalNotification(notification(call, null, 0));
        }
        // The 21st alarm took the first one's request code and replaced it.
        assertEquals(20, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void alarmScheduledAfterRestartKeepsEarlierOne() throws Exception
    {
        NotificationManager.scheduleLocalNotification(notification(10, null, 0));
        restartProcess();
        NotificationManager.scheduleLocalNotification(notification(20, null, 0));
        // With the counters back at zero, the second alarm still does not replace the first one.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void deliveredAlarmPostsNotification()
    {
        NotificationManager.scheduleLocalNotification(notification(10, null, 3));
        Notification posted = deliverLatestAlarm();

        assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", posted.extras.getString(Notification.EXTRA_TEXT));
        // A null smallIcon falls back to the icon_notification drawable; the notification also
        // cancels itself when tapped and opens MFUnityPlayerActivity.
        assertEquals(com.calrilin.legends.firebase.R.drawable.icon_notification, posted.getSmallIcon().getResId());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MFUnityPlayerActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(3, posted.number);

        NotificationManager.scheduleLocalNotification(notification(10, "fake_gameplay", 0));
        posted = deliverLatestAlarm();
        // A named icon is resolved from the game's drawables, and badge 0 gives number 0.
        assertEquals(com.calrilin.legends.R.drawable.fake_gameplay, posted.getSmallIcon().getResId());
        assertEquals(0, posted.number);
    }

    @Test
    public void cancelRemovesAlarmsAndClearRemovesPosted()
    {
        NotificationManager.scheduleLocalNotification(notification(10, null, 0));
        NotificationManager.scheduleLocalNotification(notification(20, null, 0));
        deliverLatestAlarm();

        // Cancel and clear are separate calls: the first is checked against pending alarms, the
        // second against posted notifications.
        NotificationManager.cancelAllNotifications();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        NotificationManager.clearAllNotifications();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
