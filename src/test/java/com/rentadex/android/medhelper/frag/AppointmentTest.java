/*
 * Drives the appointment screens end to end under Robolectric. Rows are seeded straight into the
 * database with addDoctor and addAppointment, which AppointmentReminderTest also uses. Each screen
 * is started from the Intent the previous screen fired, and results are checked both on screen and
 * in the appointment table. List and view screens that a test returns to with back() are kept as
 * ActivityControllers, so they show the edited data. The filter spinner, the action-bar subtitle
 * and the calendar's day cells decide which rows show. Tests add appointments of another profile
 * or another day to check that these stay out.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.StartAppTest;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.act2.EditAppointment;
import com.rentadex.android.medhelper.act2.ListAppointment;
import com.rentadex.android.medhelper.act2.ShowCalendarAppointment;
import com.rentadex.android.medhelper.act2.ViewAppointment;
import com.rentadex.android.medhelper.act2.ViewDoctor;
import com.rentadex.android.medhelper.calendar.MonthAdapter;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.TimeZone;

import static com.rentadex.android.medhelper.frag.Screens.addProfile;
import static com.rentadex.android.medhelper.frag.Screens.back;
import static com.rentadex.android.medhelper.frag.Screens.confirm;
import static com.rentadex.android.medhelper.frag.Screens.count;
import static com.rentadex.android.medhelper.frag.Screens.menu;
import static com.rentadex.android.medhelper.frag.Screens.pickTime;
import static com.rentadex.android.medhelper.frag.Screens.rowText;
import static com.rentadex.android.medhelper.frag.Screens.tap;
import static com.rentadex.android.medhelper.frag.Screens.text;
import static com.rentadex.android.medhelper.frag.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A profile's appointments: added with a doctor, listed under a filter and by calendar day, shown,
 * edited, deleted.
 */
public class AppointmentTest extends AppTestBase {

    /**
     * Inserts a doctor owned by the given profile and returns the new row id, or −1 if SQLite's
     * insert fails.
     */
    static long addDoctor(long userid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("userid", userid);
        return SDB.get().insert("doctor", null, cv);
    }

    /** An appointment of type Other, as EditAppointment stores it. */
    static long addAppointment(long userid, String label, long time, int earlyminutes) {
        // No foreignid is set, so the row names no doctor.
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        // Type 2 is shown as "Other" by the edit screen, while type 0 is the doctor type whose
        // foreignid points at a doctor row, as the first test asserts.
        cv.put("type", 2);
        cv.put("label", label);
        cv.put("time", time);
        cv.put("earlyminutes", earlyminutes);
        // The reminder time is stored already worked out, e.g. an offset of 90 gives 90 × 60,000 =
        // 5,400,000 ms before time; the L suffix keeps the product in long arithmetic.
        cv.put("offsettime", time - earlyminutes * 60000L);
        return SDB.get().insert("appointment", null, cv);
    }

    private static String subtitle(AppCompatActivity activity) {
        // The list names its active filter, or the chosen date, in the action-bar subtitle.
        return activity.getSupportActionBar().getSubtitle().toString();
    }

    @Test
    public void anAppointmentWithADoctorShowsUnderFutureAndInItsView() throws Exception {
        long ann = addProfile("Ann");
        long doctor = addDoctor(ann, "Dr Brown");
        // Starting at the home screen means the list is opened with the Intent its Appointments
        // row builds, not one made by the test.
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        Intent toList = tap(home, (ListView) home.findViewById(android.R.id.list), StartAppTest.rows(home).indexOf("Appointments"));
        // Kept as a controller so back(list) can return to it after the edit screen saves.
        ActivityController<ListAppointment> list = Robolectric.buildActivity(ListAppointment.class, toList).setup();
        Screens.idle();
        // Opened from home, the list starts on the Future filter.
        assertEquals("Future", subtitle(list.get()));

        EditAppointment edit = start(EditAppointment.class, menu(list.get(), R.id.ACTION_ADD));
        // A new appointment starts on the Doctor type.
        assertEquals("Doctor", text(edit, R.id.custom_label));
        // The doctor spinner offers the "None" row first, then the profile's doctors.
        ((Spinner) edit.findViewById(R.id.custom)).setSelection(1);
        // The year after the current UTC year keeps 10 June in the future whenever the test runs,
        // so the row shows under Future.
        int year = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) + 1;
        pickTime(edit, R.id.appointmenttime, year, Calendar.JUNE, 10, 9, 0);
        type(edit, R.id.label, "Check-up");
        type(edit, R.id.offset, "30");
        menu(edit, R.id.ACTION_SAVE);
        assertTrue(edit.isFinishing());

        // clear() zeroes every field first, so the expected time has no seconds or milliseconds;
        // the stored time is truncated to the minute before comparing, so stray seconds added on
        // save don't matter.
        Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        picked.clear();
        picked.set(year, Calendar.JUNE, 10, 9, 0);
        Cursor c = SDB.get().rawQuery("select userid, type, foreignid, time, offsettime from appointment", null);
        c.moveToFirst();
        assertEquals(ann, c.getLong(0));
        assertEquals(0, c.getInt(1));
        assertEquals(doctor, c.getLong(2));
        assertEquals(picked.getTimeInMillis(), DateUtilStatic.truncateSeconds(c.getLong(3)));
        // time − offsettime must equal the 30 typed minutes: 30 × 60,000 = 1,800,000 ms.
        assertEquals(30 * 60000L, c.getLong(3) - c.getLong(4));
        c.close();

        ListView rows = filledList(back(list), 1);
        assertEquals("Check-up", rowText(rows, 0, R.id.name2));
        // The doctor's name in the row comes from the doctor chosen in the spinner, through
        // foreignid.
        assertEquals("Dr Brown", rowText(rows, 0, R.id.name3));

        ViewAppointment view = start(ViewAppointment.class, tap(list.get(), rows, 0));
        assertEquals("Check-up", text(view, R.id.label));
        assertEquals("Doctor", text(view, R.id.custom_label));
        assertEquals("Dr Brown", text(view, R.id.custom_name));
        assertEquals("30 mins", text(view, R.id.early));

        // Tapping the doctor block must open ViewDoctor for the same doctor id.
        view.findViewById(R.id.wrap_custom).performClick();
        Intent toDoctor = shadowOf(view).getNextStartedActivity();
        assertEquals(ViewDoctor.class.getName(), toDoctor.getComponent().getClassName());
        assertEquals(doctor, toDoctor.getLongExtra("id", -1));
    }

    @Test
    public void anEditChangesTheAppointment() {
        long ann = addProfile("Ann");
        // One day ahead (86,400,000 ms) keeps the appointment in the future.
        long id = addAppointment(ann, "Check-up", Clock.newStatic() + 86400000L, 0);
        ActivityController<ViewAppointment> view = Robolectric.buildActivity(ViewAppointment.class,
                new Intent().putExtra("id", id).putExtra("singleprofileid", ann)).setup();

        EditAppointment edit = start(EditAppointment.class, menu(view.get(), R.id.ACTION_EDIT));
        assertEquals("Check-up", text(edit, R.id.label));
        // Type 2 appears as "Other", which shows that addAppointment matches what the edit screen
        // reads.
        assertEquals("Other", text(edit, R.id.custom_label));
        type(edit, R.id.label, "Blood test");
        type(edit, R.id.offset, "60");
        menu(edit, R.id.ACTION_SAVE);

        back(view);
        assertEquals("Blood test", text(view.get(), R.id.label));
        // An offset of 60 minutes is shown as "1 hour 0 mins".
        assertEquals("1 hour 0 mins", text(view.get(), R.id.early));
        // The type must still be 2 after the edit, as well as the new label and offset.
        assertEquals(1, count("select _id from appointment where _id = ? and label = ? and earlyminutes = 60 and type = 2",
                id, "Blood test"));
    }

    @Test
    public void aConfirmedDeleteRemovesTheAppointment() {
        long ann = addProfile("Ann");
        long id = addAppointment(ann, "Check-up", Clock.newStatic() + 86400000L, 0);
        ViewAppointment view = start(ViewAppointment.class, new Intent().putExtra("id", id).putExtra("singleprofileid", ann));

        menu(view, R.id.ACTION_DELETE);
        confirm(view, "deleterecord");

        // With its record gone, the view closes itself.
        assertTrue(view.isFinishing());
        assertEquals(0, count("select _id from appointment where _id = ?", id));
    }

    @Test
    public void todayAndPastPickTheirRows() throws Exception {
        long ann = addProfile("Ann");
        long bob = addProfile("Bob");
        long now = Clock.newStatic();
        // Yesterday, Today at one minute past midnight (still today at any hour the test runs) and
        // Tomorrow belong to Ann; Bob's row is today too, but the list is limited to Ann through
        // singleprofileid.
        addAppointment(ann, "Yesterday", CalendarUtilStatic.addDays(now, -1), 0);
        addAppointment(ann, "Today", CalendarUtilStatic.startOfDayInMillis(now) + 60000L, 0);
        addAppointment(ann, "Tomorrow", CalendarUtilStatic.addDays(now, 1), 0);
        addAppointment(bob, "Bob today", now, 0);
        ListAppointment list = start(ListAppointment.class, new Intent().putExtra("singleprofileid", ann));
        Spinner filter = (Spinner) list.findViewById(R.id.spinner_filter);

        // Position 1 gives the Today filter and position 3 gives Past, as the subtitles show; each
        // leaves exactly one of Ann's rows.
        filter.setSelection(1);
        ListView rows = filledList(list, 1);
        assertEquals("Today", subtitle(list));
        assertEquals("Today", rowText(rows, 0, R.id.name2));

        filter.setSelection(3);
        rows = filledList(list, 1);
        assertEquals("Past", subtitle(list));
        assertEquals("Yesterday", rowText(rows, 0, R.id.name2));
    }

    @Test
    public void theCalendarMarksTheProfilesDayAndItsTapListsThatDay() throws Exception {
        long ann = addProfile("Ann");
        long bob = addProfile("Bob");
        // Ann's appointment is at 00:01 and Bob's at 00:02, both on today's date.
        long today = CalendarUtilStatic.startOfDayInMillis(Clock.newStatic());
        addAppointment(ann, "Check-up", today + 60000L, 0);
        addAppointment(bob, "Bob's check-up", today + 120000L, 0);
        ListAppointment list = start(ListAppointment.class, new Intent().putExtra("singleprofileid", ann));

        ShowCalendarAppointment calendar = start(ShowCalendarAppointment.class, menu(list, R.id.ACTION_CALENDAR));
        GridView grid = find(calendar.getWindow().getDecorView(), GridView.class);
        MonthAdapter month = (MonthAdapter) grid.getAdapter();
        // Finds today's cell by scanning the month data; the loop assumes the month shown contains
        // today.
        int position = 0;
        while (!month.mDataset.dataArray[position].istoday) {
            position++;
        }
        // The day marks are filled in off the main thread, so the test polls up to 500 times with
        // 10 ms sleeps (about 5 s) until today's cell turns active.
        for (int i = 0; i < 500 && !month.mDataset.dataArray[position].status_active; i++) {
            Screens.idle();
            Thread.sleep(10);
        }
        View cell = month.getView(position, null, grid);
        // The top-right marker shows that the cell has an appointment of the chosen profile.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.cellTR).getVisibility());

        // A tap on the day starts that day's list and finishes the calendar.
        grid.performItemClick(cell, position, position);
        Intent day = shadowOf(calendar).getNextStartedActivity();
        assertTrue(calendar.isFinishing());
        ListAppointment dayList = start(ListAppointment.class, day);
        ListView rows = filledList(dayList, 1);
        // The subtitle becomes the date, and Bob's appointment on the same day stays out.
        assertEquals(DateUtilStatic.getMedDate(today), subtitle(dayList));
        assertEquals("Check-up", rowText(rows, 0, R.id.name2));
    }

    @Test
    public void behindUtcTheCalendarOfAMonthMarksItsLastDay() throws Exception {
        long ann = addProfile("Ann");
        // Times are built on the static calendar; clear() zeroes the fields, so the set calls
        // below leave no stray seconds.
        Calendar day = Clock.newStaticCalendar();
        day.clear();
        day.set(2024, Calendar.MARCH, 31, 10, 0);
        addAppointment(ann, "Check-up", day.getTimeInMillis(), 0);
        // The same calendar is reset to 1 March at midnight, the value the calendar sends as
        // datestatic for that day.
        day.set(2024, Calendar.MARCH, 1, 0, 0);
        // As a tap on the calendar's 1 March opens the day's list.
        calendarWestOfUtc(ListAppointment.class, new Intent()
                .putExtra("datestatic", day.getTimeInMillis()).putExtra("singleprofileid", ann), ShowCalendarAppointment.class);
    }

    @Test
    public void anotherProfileChosenOffersItsDoctors() throws Exception {
        long ann = addProfile("Ann");
        long bob = addProfile("Bob");
        addDoctor(ann, "Dr Brown");
        long white = addDoctor(bob, "Dr White");
        // With two profiles the home screen's Appointments row lists those of all of them.
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        Intent toList = tap(home, (ListView) home.findViewById(android.R.id.list), StartAppTest.rows(home).indexOf("Appointments"));
        ListAppointment list = start(ListAppointment.class, toList);

        EditAppointment edit = start(EditAppointment.class, menu(list, R.id.ACTION_ADD));
        // With more than one profile, the edit screen offers a profile chooser.
        Screens.assertShown(true, edit, R.id.wrap_profile);
        Spinner custom = (Spinner) edit.findViewById(R.id.custom);
        // Position 0 is the "None" row and column 1 of each doctor row holds its name; the first
        // profile's doctor is offered first.
        assertEquals("Dr Brown", ((Cursor) custom.getItemAtPosition(1)).getString(1));
        ((Spinner) edit.findViewById(R.id.profile)).setSelection(1);
        Screens.idle();
        assertEquals(2, custom.getCount());
        assertEquals("Dr White", ((Cursor) custom.getItemAtPosition(1)).getString(1));
        custom.setSelection(1);
        type(edit, R.id.label, "Check-up");
        menu(edit, R.id.ACTION_SAVE);

        // The saved row belongs to Bob, has the doctor type 0 and points at Dr White.
        assertEquals(1, count("select _id from appointment where userid = ? and type = 0 and foreignid = ?", bob, white));
    }
}
