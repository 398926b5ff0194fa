/*
 * Exercises the reminder path under Robolectric. SetReminder.start arms an alarm for
 * AlarmReceiver, and firing its PendingIntent posts notification 0 when a dose is due. That
 * notification's content intent opens ListReminder, whose Take now, Skip and Snooze items log the
 * dose or arm a SnoozeReceiver alarm. With the repeat preference on, firing also arms a
 * RepeatReceiver alarm, which the notification's delete intent cancels. A boot broadcast arms the
 * next reminder again, and times worked out in static millis become alarm times through
 * Clock.toDynamic.
 */
package com.rentadex.android.medhelper.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.act2.ListReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.storage.MedPrefs;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.rentadex.android.medhelper.ScheduleFixture.NO_END;
import static com.rentadex.android.medhelper.ScheduleFixture.currentInventory;
import static com.rentadex.android.medhelper.ScheduleFixture.loggedDosage;
import static com.rentadex.android.medhelper.ScheduleFixture.prescription;
import static com.rentadex.android.medhelper.ScheduleFixture.profile;
import static com.rentadex.android.medhelper.ScheduleFixture.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder alarm, its notification, and the answers to it.
 */
public class ReminderAlarmTest extends AppTestBase {

    /**
     * Read once for each test instance, so every test works from the moment it was created;
     * timeofday is compared with reminder times given in minutes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = Clock.newStatic();
    private final long today = CalendarUtilStatic.startOfDayInMillis(now);
    private final int timeofday = DateUtilStatic.timeofday(now);

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm armed for that receiver, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Alarms are told apart by the receiver class their saved intent targets, and the
            // first match is returned.
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    private void fire(Class<?> receiver) throws PendingIntent.CanceledException {
        alarmFor(receiver).operation.send();
        // idle() runs the main looper's queued work, so the receiver has handled the broadcast
        // before the test checks anything.
        idle();
    }

    /** A daily prescription of Ann with one dose of 1 at that time of day. */
    private long dailyAt(int remindertime) {
        // Starts the day before today with no end, so today always falls inside the prescription.
        long p = prescription(profile("Ann"), "Aspirin", 0, CalendarUtilStatic.previousDay(today), NO_END);
        time(p, remindertime, 1, 0);
        return p;
    }

    /** A dose due now: the alarm fires, and the reminder list opens from the notification. */
    private ListReminder reminderListOfADoseDueNow() throws PendingIntent.CanceledException {
        SetReminder.start();
        fire(AlarmReceiver.class);
        Notification n = shadowOf(notifications()).getNotification(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's tap must open the reminder list, which is then started from that same
        // intent.
        assertEquals(ListReminder.class.getName(), tap.getComponent().getClassName());
        return start(ListReminder.class, tap);
    }

    /** Static millis of the next occurrence of a time of day after now, as the alarm wants it. */
    private long next(int remindertime) {
        // A time more than one minute ahead falls today, anything else tomorrow. With timeofday
        // 600, a reminder time of 610 gives today + 36,600,000 ms, while 601 is not above 601 and
        // gives the next day.
        return remindertime > timeofday + 1 ? today + remindertime * 60000L
                : CalendarUtilStatic.nextDay(today) + remindertime * 60000L;
    }

    @Test
    public void aPrescriptionWithATimeSoonArmsAnAlarmAtThatTime() {
        // Ten minutes ahead, wrapping at 1440: at timeofday 1435 this is 5, which next() places on
        // the next day.
        int soon = (timeofday + 10) % 1440;
        dailyAt(soon);

        // what saving the prescription does
        SetReminder.start();

        ShadowAlarmManager.ScheduledAlarm a = alarmFor(AlarmReceiver.class);
        assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
        // The alarm holds a dynamic time, so the static expectation is converted before the
        // comparison.
        assertEquals(Clock.toDynamic(next(soon)), a.getTriggerAtMs());
    }

    @Test
    public void firingTheAlarmPostsTheNotificationOnItsChannel() throws PendingIntent.CanceledException {
        // Five minutes ago, so the dose is already due when the alarm fires; max() keeps it at 0
        // in the first minutes of the day.
        dailyAt(Math.max(0, timeofday - 5));
        SetReminder.start();

        fire(AlarmReceiver.class);

        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("Time to take your medication", shadowOf(n).getContentText().toString());
        String channel = MedPrefs.getInstance(app).getNotificationChannel();
        assertEquals(channel, n.getChannelId());
        // chime is on by default: the channel sounds the ringtone of the preferences
        assertEquals(MedPrefs.getInstance(app).getRingtone(), notifications().getNotificationChannel(channel).getSound());
    }

    @Test
    public void theDefaultAlarmWithNothingDuePostsNoNotificationAndReArms() throws PendingIntent.CanceledException {
        profile("Ann");
        SetReminder.start();

        fire(AlarmReceiver.class);

        // With a profile but no prescription, no notification is posted, yet an AlarmReceiver
        // alarm is armed again.
        assertNull(shadowOf(notifications()).getNotification(0));
        assertNotNull(alarmFor(AlarmReceiver.class));
    }

    @Test
    public void takeNowInTheReminderListLogsTheDose() throws PendingIntent.CanceledException {
        long p = dailyAt(Math.max(0, timeofday - 5));
        ListReminder list = reminderListOfADoseDueNow();
        assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
        // Opening the list has already cleared the notification.
        assertNull(shadowOf(notifications()).getNotification(0));

        shadowOf(list).clickMenuItem(R.id.ACTION_TAKENOW);

        assertTrue(list.isFinishing());
        assertEquals(1f, loggedDosage(p), 0);
        // Taking logs a dose of 1 and lowers the inventory from the 30 that a skip leaves
        // untouched to 29.
        assertEquals(29f, currentInventory(p), 0);
    }

    @Test
    public void skipInTheReminderListLogsTheDoseSkipped() throws PendingIntent.CanceledException {
        long p = dailyAt(Math.max(0, timeofday - 5));
        ListReminder list = reminderListOfADoseDueNow();

        shadowOf(list).clickMenuItem(R.id.ACTION_SKIP);

        assertTrue(list.isFinishing());
        assertEquals(0f, loggedDosage(p), 0);
        assertEquals(30f, currentInventory(p), 0);
    }

    @Test
    public void snoozeArmsANewAlarmTheChosenMinutesLater() throws PendingIntent.CanceledException {
        dailyAt(Math.max(0, timeofday - 5));
        ListReminder list = reminderListOfADoseDueNow();

        // before and after bracket the tap in wall-clock millis, so the snooze trigger must lie 15
        // minutes after some moment within that span.
        long before = System.currentTimeMillis();
        shadowOf(list).clickMenuItem(R.id.ACTION_SNOOZE15);
        long after = System.currentTimeMillis();

        assertTrue(list.isFinishing());
        long at = alarmFor(SnoozeReceiver.class).getTriggerAtMs();
        assertTrue(at >= before + 15 * 60000L && at <= after + 15 * 60000L);

        fire(SnoozeReceiver.class);
        assertNotNull(shadowOf(notifications()).getNotification(0));
    }

    @Test
    public void withRepeatOnTheReminderRepeatsUntilDismissed() throws PendingIntent.CanceledException {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_repeat", true).commit();
        dailyAt(Math.max(0, timeofday - 5));
        SetReminder.start();

        long before = System.currentTimeMillis();
        fire(AlarmReceiver.class);
        long at = alarmFor(RepeatReceiver.class).getTriggerAtMs();
        assertTrue(at >= before + 15 * 60000L && at <= System.currentTimeMillis() + 15 * 60000L);

        // Clearing every notification first shows that the repeat alarm itself posts a new one.
        notifications().cancelAll();
        fire(RepeatReceiver.class);
        Notification n = shadowOf(notifications()).getNotification(0);
        assertNotNull(n);

        // Sending the delete intent is what dismissing the notification does, and it must remove
        // the repeat alarm.
        n.deleteIntent.send();
        idle();
        assertNull(alarmFor(RepeatReceiver.class));
    }

    @Test
    public void rebootReArmsTheNextReminder() {
        int soon = (timeofday + 10) % 1440;
        dailyAt(soon);

        // Only the boot broadcast runs here, with no SetReminder.start, yet it must arm the same
        // time that saving does.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(Clock.toDynamic(next(soon)), alarmFor(AlarmReceiver.class).getTriggerAtMs());
    }
}
