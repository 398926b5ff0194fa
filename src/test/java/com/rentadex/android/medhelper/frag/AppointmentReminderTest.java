/*
 * Checks the appointment reminder through Robolectric's shadow alarm and notification managers.
 * Appointments are inserted with AppointmentTest.addAppointment, and the alarm is then armed
 * either by saving in EditAppointment or by a boot broadcast. appointmentAlarm picks the alarm out
 * of all scheduled ones by its receiver class. Expected trigger times are worked out in
 * static-clock time and converted with Clock.toDynamic, because that is how the alarm manager
 * holds them. Firing the alarm and idling lets the receiver post its notification, which is then
 * read back.
 */
package com.rentadex.android.medhelper.frag;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.act2.EditAppointment;
import com.rentadex.android.medhelper.act2.ListAppointment;
import com.rentadex.android.medhelper.act2.ViewAppointment;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.reminder.AppointmentReceiver;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.rentadex.android.medhelper.frag.AppointmentTest.addAppointment;
import static com.rentadex.android.medhelper.frag.Screens.addProfile;
import static com.rentadex.android.medhelper.frag.Screens.confirm;
import static com.rentadex.android.medhelper.frag.Screens.menu;
import static com.rentadex.android.medhelper.frag.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The appointment reminder: armed for the next appointment at its time less the offset, and
 * posting the notification that opens the appointment list.
 */
public class AppointmentReminderTest extends AppTestBase {

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The armed appointment alarm, or null. */
    private static ShadowAlarmManager.ScheduledAlarm appointmentAlarm() {
        // Scans every scheduled alarm and returns the first whose PendingIntent targets
        // AppointmentReceiver, so alarms the app sets for other receivers are ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // The shadow keeps the Intent the PendingIntent was built from, which is how the
            // target component is read.
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (AppointmentReceiver.class.getName().equals(target.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private static void boot() {
        // The broadcast stands in for a device restart, so whatever listens for it re-arms the
        // reminder from the stored appointments; Screens.idle() follows so that work is done
        // before the caller looks for the alarm.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
    }

    @Test
    public void aSavedAppointmentArmsItsReminderWhichPostsTheNotification() {
        long ann = addProfile("Ann");
        // Two hours ahead with an offset of 0 when stored, so only the 30 typed on screen below
        // can move the trigger.
        long time = Clock.newStatic() + 2 * HOUR;
        long id = addAppointment(ann, "Check-up", time, 0);

        EditAppointment edit = start(EditAppointment.class,
                new Intent(Intent.ACTION_EDIT).putExtra("id", id).putExtra("singleprofileid", ann));
        type(edit, R.id.offset, "30");
        menu(edit, R.id.ACTION_SAVE);

        ShadowAlarmManager.ScheduledAlarm alarm = appointmentAlarm();
        // Expected trigger is the appointment time less 30 minutes (1,800,000 ms), which is 1.5
        // hours after the static now, converted to the alarm manager's dynamic time.
        assertEquals(Clock.toDynamic(time - 30 * 60000L), alarm.getTriggerAtMs());

        shadowOf(alarms()).fireAlarm(alarm);
        Screens.idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(4);
        assertEquals("Appointment Reminder", shadowOf(notification).getContentText());
        // A tap on the notification must open the appointment list.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ListAppointment.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void theNextReminderIsTheEarliestComingOneOfAnActiveProfile() {
        long ann = addProfile("Ann");
        long carl = addProfile("Carl");
        // Carl is marked suspended straight in the user table, so his appointment one hour ahead,
        // the soonest coming one, has to be passed over.
        ContentValues suspended = new ContentValues();
        suspended.put("suspended", 1);
        SDB.get().update("user", suspended, "_id = ?", new String[] { "" + carl });
        long now = Clock.newStatic();
        // Past is before now and Carl's profile is suspended, which leaves Later at +5 h and Next
        // at +4 h with a 90-minute offset; Next is both the sooner appointment and the earlier
        // trigger.
        addAppointment(ann, "Past", now - HOUR, 0);
        addAppointment(carl, "Suspended profile", now + HOUR, 0);
        addAppointment(ann, "Later", now + 5 * HOUR, 0);
        addAppointment(ann, "Next", now + 4 * HOUR, 90);

        boot();

        // 4 × 3,600,000 − 90 × 60,000 = 14,400,000 − 5,400,000 = 9,000,000 ms, that is 2.5 hours
        // after now.
        assertEquals(Clock.toDynamic(now + 4 * HOUR - 90 * 60000L), appointmentAlarm().getTriggerAtMs());
    }

    @Test
    public void deletingTheLastComingAppointmentCancelsItsReminder() {
        long ann = addProfile("Ann");
        long id = addAppointment(ann, "Check-up", Clock.newStatic() + HOUR, 0);
        // Booting arms the reminder for the only appointment, so the null found after the delete
        // shows that the delete cancelled the alarm rather than that it was never set.
        boot();
        ViewAppointment view = start(ViewAppointment.class, new Intent().putExtra("id", id).putExtra("singleprofileid", ann));

        menu(view, R.id.ACTION_DELETE);
        // The delete waits for the dialog tagged "deleterecord" to be confirmed.
        confirm(view, "deleterecord");

        assertNull(appointmentAlarm());
    }
}
