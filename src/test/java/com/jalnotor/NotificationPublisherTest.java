/*
 * Drives NotificationPublisher through Robolectric's shadow alarm and notification managers.
 * scheduleNotification sets an alarm, and firing it and then running the main looper posts the
 * notification under its id. cancelNotification removes both the pending alarm and the posted
 * notification. setUp clears the publisher's static channel field by reflection, so every test
 * starts as a fresh process would, with no channel made yet.
 */
package com.jalnotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications as the game's scripts schedule and cancel them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherTest {

    private Application context;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // A new process: the publisher has not made its channel yet.
        Field channel = NotificationPublisher.class.getDeclaredField("sNotificationChannel");
        channel.setAccessible(true);
        // The field is static, so its value would otherwise carry from one test to the next;
        // set(null, ...) targets the static field.
        channel.set(null, null);
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification(String text) {
        // Built for the "Default" channel, the one checked after the alarm fires.
        return new Notification.Builder(context, "Default").setContentTitle("Lives").setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the work the fired alarm queued, before the test checks what
        // was posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFiresAndCancelRemovesIt() {
        long at = System.currentTimeMillis() + 60000;
        NotificationPublisher.scheduleNotification(context, notification("Your lives are full"), 7, at);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm wakes the device at the exact wall-clock time given.
        assertEquals(at, alarm.triggerAtTime);
        // Nothing is posted until the alarm fires.
        assertNull(notifications.getNotification(7));

        fire(alarm);
        Notification posted = notifications.getNotification(7);
        assertEquals("Your lives are full", posted.extras.getString(Notification.EXTRA_TEXT));
        // The channel exists after posting, made by the publisher, since setUp cleared its field.
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("Default"));

        NotificationPublisher.cancelNotification(context, 7);
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void eachIdHasOneAlarmWhichCancelRemoves() {
        long at = System.currentTimeMillis() + 60000;
        NotificationPublisher.scheduleNotification(context, notification("first"), 1, at);
        NotificationPublisher.scheduleNotification(context, notification("second"), 2, at + 1000);
        NotificationPublisher.scheduleNotification(context, notification("first again"), 1, at + 2000);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Rescheduling id 1 replaced its first alarm, so three calls leave two alarms.
        assertEquals(2, scheduled.size());

        NotificationPublisher.cancelNotification(context, 2);
        ShadowAlarmManager.ScheduledAlarm left = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm is id 1's latest one, at plus 2000.
        assertEquals(at + 2000, left.triggerAtTime);

        fire(left);
        assertEquals("first again", notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        // Only the fired id-1 notification is posted.
        assertEquals(1, notifications.size());
    }
}
