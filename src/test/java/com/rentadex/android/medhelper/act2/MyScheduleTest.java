/*
 * Robolectric tests that drive the day schedule, the med log, the dose screen and the month
 * calendar through taps and menu clicks on the real activities, then check the screens and the
 * doselog and prescription rows in SDB. ScheduleFixture seeds profiles, prescriptions, reminder
 * times and logged doses. `today` is the fixed static midnight that all of these use, so times and
 * dates are exact offsets from it. The helpers reach each screen the way a user would: from a
 * Dashboard row, from a day-list row, or by a calendar cell tap. Each helper then starts the next
 * activity from the intent the previous one sent.
 */
package com.rentadex.android.medhelper.act2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.StartAppTest;
import com.rentadex.android.medhelper.calendar.MonthCalendar;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.inventory.InventoryUtil;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarParser;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.rentadex.android.medhelper.ScheduleFixture.NO_END;
import static com.rentadex.android.medhelper.ScheduleFixture.currentInventory;
import static com.rentadex.android.medhelper.ScheduleFixture.logged;
import static com.rentadex.android.medhelper.ScheduleFixture.loggedDosage;
import static com.rentadex.android.medhelper.ScheduleFixture.prescription;
import static com.rentadex.android.medhelper.ScheduleFixture.profile;
import static com.rentadex.android.medhelper.ScheduleFixture.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule and the med log of one day, and the doses of one reminder time.
 */
public class MyScheduleTest extends AppTestBase {

    /**
     * Static-clock midnight, so a reminder at minute m of the day is expected at today + m * 60000
     * ms, for example 8:00 at today + 28,800,000.
     */
    private final long today = CalendarUtilStatic.startOfDayInMillis(Clock.newStatic());

    /** Opens the home screen row of that name the way a tap does. */
    private Activity fromHome(String name, Class<? extends Activity> expected) {
        // Finds the row by its position in StartAppTest.rows and clicks it, so a name not on the
        // home screen gives index -1 and the click fails. The started intent is checked against
        // the expected class before that class is started.
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        int row = StartAppTest.rows(home).indexOf(name);
        ListView list = (ListView) home.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** The text lines of each row of a day list. */
    private static List<List<String>> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<List<String>> rows = new ArrayList<List<String>>();
        // The adapter is re-checked on each pass, so a list whose adapter is still unset gives an
        // empty result instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> lines = new ArrayList<String>();
            texts(list.getAdapter().getView(i, null, list), lines);
            rows.add(lines);
        }
        return rows;
    }

    /**
     * Walks the view tree depth first in child order and collects the text of every TextView it
     * meets. Buttons and EditTexts are TextViews too, so a row's line order is the order its text
     * views are laid out.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String subtitle(Activity a) {
        // Assumes an AppCompatActivity whose action bar has a subtitle set; otherwise the cast or
        // the toString call throws.
        return ((AppCompatActivity) a).getSupportActionBar().getSubtitle().toString();
    }

    @Test
    public void todaysScheduleShowsTheTimesOfADailyPrescription() {
        long p = prescription(profile("Ann"), "Aspirin", 0, today, NO_END);
        time(p, 8 * 60, 1, 0);
        time(p, 20 * 60, 2, 0);

        // Each row has two lines: the reminder time as DateUtilStatic formats it, then the dose
        // line.
        Activity schedule = fromHome("Schedule", ListMySchedule.class);

        assertEquals(DateUtilStatic.getMedDate(today), subtitle(schedule));
        List<List<String>> rows = rows(schedule);
        assertEquals(2, rows.size());
        assertEquals(DateUtilStatic.intHourToString(8 * 60), rows.get(0).get(0));
        assertEquals("0 - 1 Aspirin", rows.get(0).get(1));
        assertEquals(DateUtilStatic.intHourToString(20 * 60), rows.get(1).get(0));
        assertEquals("0 - 2 Aspirin", rows.get(1).get(1));
    }

    @Test
    public void markingATimeTakenLogsItInTheMedLogAndTakesItFromTheSupply() {
        long p = prescription(profile("Ann"), "Aspirin", 0, today, NO_END);
        time(p, 8 * 60, 1, 0);

        Activity schedule = fromHome("Schedule", ListMySchedule.class);
        ListView list = (ListView) schedule.findViewById(android.R.id.list);
        // Tapping a schedule row must open ViewMySchedule with the action "schedule", which marks
        // the doses as scheduled rather than already logged.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(schedule).getNextStartedActivity();
        assertEquals("schedule", open.getAction());
        ViewMySchedule view = start(ViewMySchedule.class, open);

        View row = ((ViewGroup) view.findViewById(R.id.reminders)).getChildAt(0);
        assertEquals("Aspirin", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // A scheduled dose opens already checked as taken, so saving without a change logs it.
        assertTrue(((CheckBox) row.findViewById(R.id.taken)).isChecked());
        shadowOf(view).clickMenuItem(R.id.ACTION_SAVE);
        assertTrue(view.isFinishing());

        Cursor c = SDB.get().rawQuery("select actualdosage, scheduledtime from doselog where prescriptionid=?",
                new String[]{String.valueOf(p)});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1f, c.getFloat(0), 0);
        // The scheduled time is the reminder's minute of the day on today: 8 * 60 minutes =
        // 28,800,000 ms past midnight.
        assertEquals(today + 8 * 3600000L, c.getLong(1));
        c.close();
        // One dose of 1 takes the supply from 30 to 29.
        assertEquals(29f, currentInventory(p), 0);

        List<List<String>> log = rows(fromHome("Med Log", ListMedLog.class));
        assertEquals(1, log.size());
        // The third text line of a med log row carries the dose line.
        assertEquals("1 - 1 Aspirin", log.get(0).get(2));
    }

    /** The ViewMySchedule screen a tap on the first row of a day list opens. */
    private ViewMySchedule openFirstTime(Activity dayList, String action) {
        // Clicks position 0 and expects exactly one started intent carrying the given action,
        // which ViewMySchedule then receives.
        ListView list = (ListView) dayList.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(dayList).getNextStartedActivity();
        assertEquals(action, open.getAction());
        return start(ViewMySchedule.class, open);
    }

    /**
     * Finds a dose row by the text of its name view, since several prescriptions due at the same
     * time share one screen; no match fails the test.
     */
    private static View doseRow(Activity view, String name) {
        ViewGroup rows = (ViewGroup) view.findViewById(R.id.reminders);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) return row;
        }
        throw new AssertionError("no dose of " + name);
    }

    @Test
    public void aDoseCanBeSkippedOrTakenAtAnotherDosageAndTime() {
        long ann = profile("Ann");
        long a = prescription(ann, "Aspirin", 0, today, NO_END);
        time(a, 8 * 60, 1, 0);
        long b = prescription(ann, "Bisoprolol", 0, today, NO_END);
        time(b, 8 * 60, 1, 0);

        ViewMySchedule view = openFirstTime(fromHome("Schedule", ListMySchedule.class), "schedule");
        ((CheckBox) doseRow(view, "Bisoprolol").findViewById(R.id.taken)).performClick();
        ((EditText) doseRow(view, "Aspirin").findViewById(R.id.dosage)).setText("2");
        doseRow(view, "Aspirin").findViewById(R.id.actualtime).performClick();
        // Runs the posted work so the time picker dialog is shown before ShadowDialog is asked for
        // it.
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker tp = timePicker(picker.getWindow().getDecorView());
        tp.setHour(7);
        tp.setMinute(55);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 7:55 is 475 minutes, so the button shows today + 475 * 60000 = today + 28,500,000 ms.
        assertEquals(DateUtilStatic.getDateTime(today + (7 * 60 + 55) * 60000L),
                ((Button) doseRow(view, "Aspirin").findViewById(R.id.actualtime)).getText().toString());
        shadowOf(view).clickMenuItem(R.id.ACTION_SAVE);

        assertEquals(2f, loggedDosage(a), 0);
        assertEquals(0f, loggedDosage(b), 0);
        Cursor c = SDB.get().rawQuery("select actualtime from doselog where prescriptionid=?",
                new String[]{String.valueOf(a)});
        c.moveToFirst();
        // the picker gives whole minutes (the milliseconds of the moment stay in)
        assertEquals(today + (7 * 60 + 55) * 60000L, DateUtilStatic.truncateSeconds(c.getLong(0)));
        c.close();
        // Aspirin's dosage of 2 takes its supply from 30 to 28.
        assertEquals(28f, currentInventory(a), 0);
        assertEquals(30f, currentInventory(b), 0);
    }

    /**
     * Depth-first search for the first TimePicker under a view; returns null when the tree has
     * none.
     */
    private static TimePicker timePicker(View v) {
        if (v instanceof TimePicker) return (TimePicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TimePicker tp = timePicker(((ViewGroup) v).getChildAt(i));
                if (tp != null) return tp;
            }
        }
        return null;
    }

    @Test
    public void aDoseOpenedFromTheMedLogIsUpdatedNotLoggedTwice() {
        long p = prescription(profile("Ann"), "Aspirin", 0, today, NO_END);
        time(p, 8 * 60, 1, 0);
        // Seeds a log entry for the 8:00 dose of today, so the med log has one row to open.
        logged(p, 8 * 60, today + 8 * 3600000L, 1, today + (8 * 60 + 5) * 60000L);
        InventoryUtil.setCurrentInventory(p);

        // Opening from the med log sends the action "log", and the dose shows the logged dosage of
        // 1.
        ViewMySchedule view = openFirstTime(fromHome("Med Log", ListMedLog.class), "log");
        EditText dosage = (EditText) doseRow(view, "Aspirin").findViewById(R.id.dosage);
        assertEquals("1", dosage.getText().toString());
        dosage.setText("0.5");
        shadowOf(view).clickMenuItem(R.id.ACTION_SAVE);

        assertEquals(0.5f, loggedDosage(p), 0);
        // The dosage is replaced, not logged again: 30 - 0.5 = 29.5. A second entry would take the
        // supply lower.
        assertEquals(29.5f, currentInventory(p), 0);
    }

    @Test
    public void aDoseOpenedFromTheReminderListIsLogged() {
        // Five minutes before now, in minutes of the day, so the reminder is already due. It is
        // clamped at 0 so that a clock at 00:03 gives 0 instead of -2.
        int due = Math.max(0, DateUtilStatic.timeofday(Clock.newStatic()) - 5);
        long p = prescription(profile("Ann"), "Aspirin", 0, today, NO_END);
        time(p, due, 1, 0);

        // the reminder notification opens the list with this intent
        ListReminder reminders = start(ListReminder.class, new Intent(RuntimeEnvironment.getApplication(), ListReminder.class));
        // The reminder list hands the dose on with the action "notification", and saving logs the
        // dose at its scheduled dosage.
        ViewMySchedule view = openFirstTime(reminders, "notification");
        shadowOf(view).clickMenuItem(R.id.ACTION_SAVE);

        assertEquals(1f, loggedDosage(p), 0);
        assertEquals(29f, currentInventory(p), 0);
    }

    @Test
    public void nextAndPreviousDayMoveTheSchedule() {
        // The prescription starts tomorrow, so today has no rows and the empty view shows.
        long p = prescription(profile("Ann"), "Aspirin", 0, CalendarUtilStatic.nextDay(today), NO_END);
        time(p, 8 * 60, 1, 0);
        Activity schedule = fromHome("Schedule", ListMySchedule.class);
        assertEquals(0, rows(schedule).size());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.internalEmpty).getVisibility());

        shadowOf(schedule).clickMenuItem(R.id.ACTION_RIGHT);
        idle();
        assertEquals(DateUtilStatic.getMedDate(CalendarUtilStatic.nextDay(today)), subtitle(schedule));
        assertEquals(1, rows(schedule).size());

        // Two taps back from tomorrow reach yesterday, which is before the start date, so the list
        // is empty again.
        shadowOf(schedule).clickMenuItem(R.id.ACTION_LEFT);
        shadowOf(schedule).clickMenuItem(R.id.ACTION_LEFT);
        idle();
        assertEquals(DateUtilStatic.getMedDate(CalendarUtilStatic.previousDay(today)), subtitle(schedule));
        assertEquals(0, rows(schedule).size());
    }

    /**
     * Taps previous, next and previous again on a day list (ListMySchedule or ListMedLog) whose loads run only when
     * the test lets them: the first load starts after the day came back and skips, and ends after the next tap.
     */
    private static void previousNextPrevious(Activity dayList) {
        // Background loads are queued here instead of run, so the test decides when each one
        // executes relative to the taps.
        List<Runnable> loads = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        shadowOf(dayList).clickMenuItem(R.id.ACTION_LEFT);
        shadowOf(dayList).clickMenuItem(R.id.ACTION_RIGHT);
        // Runs the first queued load only after the second tap has already moved the day back.
        loads.get(0).run();
        shadowOf(dayList).clickMenuItem(R.id.ACTION_LEFT);
        idle();
        // Runs every load queued later, in queue order, and the final idle delivers their results
        // to the main thread. The screen must end on the last day reached, not on the day of
        // whichever load finished last.
        for (int i = 1; i < loads.size(); i++) loads.get(i).run();
        idle();
    }

    @Test
    public void quickDayChangesShowTheScheduleOfTheDayReached() {
        long p = prescription(profile("Ann"), "Aspirin", 0, CalendarUtilStatic.previousDay(today), NO_END);
        time(p, 8 * 60, 1, 0);
        Activity schedule = fromHome("Schedule", ListMySchedule.class);

        previousNextPrevious(schedule);

        // Three taps (back, forward, back) end on yesterday, when this prescription starts, so one
        // row must show.
        assertEquals(DateUtilStatic.getMedDate(CalendarUtilStatic.previousDay(today)), subtitle(schedule));
        assertEquals(1, rows(schedule).size());
    }

    @Test
    public void quickDayChangesShowTheMedLogOfTheDayReached() {
        long yesterday = CalendarUtilStatic.previousDay(today);
        long p = prescription(profile("Ann"), "Aspirin", 0, yesterday, NO_END);
        time(p, 8 * 60, 1, 0);
        logged(p, 8 * 60, yesterday + 8 * 3600000L, 1, yesterday + 8 * 3600000L);
        Activity log = fromHome("Med Log", ListMedLog.class);

        previousNextPrevious(log);

        assertEquals(DateUtilStatic.getMedDate(yesterday), subtitle(log));
        assertEquals(1, rows(log).size());
    }

    /**
     * A cell's marks are read from the visibility of three views: cellTR for active, cellImgA for
     * complete and cellImgB for overdue.
     */
    private static void assertMarks(View cell, String num, boolean active, boolean complete, boolean overdue) {
        assertEquals(num, ((TextView) cell.findViewById(R.id.cellNum)).getText().toString());
        assertEquals(active, cell.findViewById(R.id.cellTR).getVisibility() == View.VISIBLE);
        assertEquals(complete, cell.findViewById(R.id.cellImgA).getVisibility() == View.VISIBLE);
        assertEquals(overdue, cell.findViewById(R.id.cellImgB).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMonthMarksDaysCompletePartialAndMissed() throws InterruptedException {
        Calendar cal = Clock.newStaticCalendar();
        cal.setTimeInMillis(today);
        // The 10th of last month is fully in the past, so missed doses count as overdue regardless
        // of today's date.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 10);
        long day10 = cal.getTimeInMillis();
        long day11 = CalendarUtilStatic.nextDay(day10);
        // The end is the end of the day after day11, so the prescription covers days 10, 11 and 12
        // and not 13.
        long p = prescription(profile("Ann"), "Aspirin", 0, day10, CalendarUtilStatic.endOfDayInMillis(day11 + 86400000L));
        time(p, 8 * 60, 1, 0);
        time(p, 9 * 60, 1, 0);
        logged(p, 8 * 60, day10 + 8 * 3600000L, 1, day10 + 8 * 3600000L);
        logged(p, 9 * 60, day10 + 9 * 3600000L, 1, day10 + 9 * 3600000L);
        // Day 10 gets both doses logged and day 11 only the 8:00 dose; day 12 gets none.
        logged(p, 8 * 60, day11 + 8 * 3600000L, 1, day11 + 8 * 3600000L);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMySchedule.class);
        // "datestatic" sets the day the list opens on, and the calendar it opens shows that day's
        // month.
        intent.putExtra("datestatic", day10);
        Activity schedule = start(ListMySchedule.class, intent);
        shadowOf(schedule).clickMenuItem(R.id.ACTION_CALENDAR);
        Activity calendar = start(ShowCalendarMySchedule.class, shadowOf(schedule).getNextStartedActivity());
        assertEquals(CalendarParser.getFullMonthFromInt(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR),
                subtitle(calendar));
        loaded(calendar, 10);

        assertMarks(cell(calendar, 10), "10", true, true, false);
        // Day 11 has one of its two doses, so it carries both the complete and the overdue mark;
        // day 12 has none and only the overdue mark.
        assertMarks(cell(calendar, 11), "11", true, true, true);
        assertMarks(cell(calendar, 12), "12", true, false, true);
        // Day 13 is after the end date, so it has no marks at all.
        assertMarks(cell(calendar, 13), "13", false, false, false);
    }

    /**
     * The calendar that the day list of 1 March opens on a device west of UTC, where that day's static midnight is
     * still in February: the grid holds the 31 days of March, and a dose on the 31st marks its day.
     */
    private void marchWestOfUtc(Class<? extends Activity> dayList, Class<? extends Activity> calendarClass)
            throws InterruptedException {
        Calendar cal = Clock.newStaticCalendar();
        // clear() zeroes every field first, so after set() the calendar is exactly midnight of 1
        // March 2025 in the static calendar.
        cal.clear();
        cal.set(2025, Calendar.MARCH, 1);
        long first = cal.getTimeInMillis();
        long p = prescription(profile("Ann"), "Aspirin", 0, first, NO_END);
        time(p, 8 * 60, 1, 0);
        // Thirty whole days of 86,400,000 ms after 1 March is 31 March.
        long day31 = first + 30 * 86400000L;
        logged(p, 8 * 60, day31 + 8 * 3600000L, 1, day31 + 8 * 3600000L);

        Activity calendar = calendarWestOfUtc(dayList,
                new Intent(RuntimeEnvironment.getApplication(), dayList).putExtra("datestatic", first), calendarClass);
        assertEquals("March 2025", subtitle(calendar));
    }

    @Test
    public void theScheduleCalendarHoldsEveryDayOfMarchWestOfUtc() throws InterruptedException {
        marchWestOfUtc(ListMySchedule.class, ShowCalendarMySchedule.class);
    }

    @Test
    public void theMedLogCalendarHoldsEveryDayOfMarchWestOfUtc() throws InterruptedException {
        marchWestOfUtc(ListMedLog.class, ShowCalendarMedLog.class);
    }

    @Test
    public void nextAndPreviousMonthMoveTheCalendarAndADayOpensItsList() {
        Calendar cal = Clock.newStaticCalendar();
        cal.setTimeInMillis(today);
        // Starts on the 1st of the current month, so adding or subtracting months never overflows
        // the day.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Activity calendar = start(ShowCalendarMySchedule.class, new Intent(RuntimeEnvironment.getApplication(),
                ShowCalendarMySchedule.class).putExtra("initCalendarDate", cal.getTimeInMillis()));

        shadowOf(calendar).clickMenuItem(R.id.ACTION_RIGHT);
        cal.add(Calendar.MONTH, 1);
        assertEquals(CalendarParser.getFullMonthFromInt(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR),
                subtitle(calendar));
        shadowOf(calendar).clickMenuItem(R.id.ACTION_LEFT);
        shadowOf(calendar).clickMenuItem(R.id.ACTION_LEFT);
        // One month forward and two back is one month before the current month.
        cal.add(Calendar.MONTH, -2);
        assertEquals(CalendarParser.getFullMonthFromInt(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR),
                subtitle(calendar));

        GridView grid = (GridView) calendar.findViewById(R.id.gridview);
        int first = 0;
        while (((MonthCalendar.Day) grid.getAdapter().getItem(first)).before) first++;
        grid.performItemClick(grid.getAdapter().getView(first + 14, null, grid), first + 14, first + 14);
        Intent open = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ListMySchedule.class.getName(), open.getComponent().getClassName());
        cal.set(Calendar.DAY_OF_MONTH, 15);
        // The tapped day arrives as the static midnight of the 15th, because `cal` was set from
        // `today` and keeps its zero time of day.
        assertEquals(cal.getTimeInMillis(), open.getLongExtra("datestatic", 0));
        // The calendar finishes once it has opened the day's list.
        assertTrue(calendar.isFinishing());
        assertEquals(DateUtilStatic.getMedDate(cal.getTimeInMillis()), subtitle(start(ListMySchedule.class, open)));
    }
}
