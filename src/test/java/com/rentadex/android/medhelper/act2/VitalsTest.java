/*
 * Tests for the vitals screens of one profile, created in the @Before step together with
 * preferences for Celsius and pounds. Readings are entered through EditVitals or seeded with
 * insertReading, then checked in the day list ListVitals, in ViewVitals and in the
 * ShowCalendarVitals month grid. The chosen units decide which input fields show, while the
 * database keeps Celsius and kilograms, so tests check both the stored values and the shown text.
 * Screens that load their rows off the main thread are waited on with waitForRows or short polling
 * loops of idle and sleep. listIntent and viewIntent rebuild the intents the app itself sends,
 * each carrying the profile id.
 */
package com.rentadex.android.medhelper.act2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.TextView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.calendar.MonthAdapter;
import com.rentadex.android.medhelper.calendar.MonthCalendar;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.UnitMeasure;
import com.rentadex.android.medhelper.vitals.VitalsFilter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VitalsTest extends AppTestBase {

    private long profile;

    @Before
    public void aProfileWithCelsiusAndPounds() {
        ContentValues values = new ContentValues();
        values.put("namefirst", "Ann");
        values.put("name", "Ann");
        profile = SDB.get().insert("user", null, values);
        // commit writes the unit choices at once, so the screens started afterwards read Celsius
        // and pounds.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_unit_temperature", UnitMeasure.TEMPERATURE_CELCIUS)
                .putInt("pref_unit_weight", UnitMeasure.WEIGHT_POUND)
                .commit();
    }

    @Test
    public void aReadingInCelsiusAndPoundsShowsInTheDaysListAndInViewVitals() throws Exception {
        ActivityController<ListVitals> listing = Robolectric.buildActivity(ListVitals.class, listIntent()).setup();
        idle();
        ListVitals list = listing.get();
        shadowOf(list).clickMenuItem(R.id.ACTION_ADD);
        EditVitals edit = start(EditVitals.class, shadowOf(list).getNextStartedActivity());
        // With these preferences the Fahrenheit and kilogram inputs stay hidden and only the
        // Celsius and pound fields take input.
        assertEquals(View.GONE, edit.findViewById(R.id.wrap_temperature_fahrenheit).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.wrap_weight_kilo).getVisibility());
        type(edit, R.id.temperature_celcius, "37.5");
        type(edit, R.id.weight_pound, "150");
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();
        assertTrue(edit.isFinishing());

        // stored in Celsius and kilograms
        Cursor c = SDB.get().rawQuery("select temperature, weight from vitals where userid=?",
                new String[]{String.valueOf(profile)});
        assertTrue(c.moveToFirst());
        assertEquals(37.5, c.getDouble(0), 0.001);
        // 150 lb at about 0.4536 kg per pound gives 68.04 kg, the value stored.
        assertEquals(68.04, c.getDouble(1), 0.01);
        c.close();

        // Cycles the list through stop and restart so it reloads with the saved reading.
        listing.pause().stop().restart().start().resume();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        waitForRows(rows, 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("37.5 °C", text(row, R.id.temperature));
        // The weight is converted back from kilograms to pounds for display.
        assertEquals("150 lb", text(row, R.id.weight));
        // No pulse was entered, so the pulse part of the row is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.wrap_pulse).getVisibility());

        rows.performItemClick(row, 0, rows.getItemIdAtPosition(0));
        ViewVitals view = start(ViewVitals.class, shadowOf(list).getNextStartedActivity());
        ListView one = (ListView) view.findViewById(android.R.id.list);
        waitForRows(one, 1);
        row = one.getAdapter().getView(0, null, one);
        assertEquals("37.5 °C", text(row, R.id.temperature));
        assertEquals("150 lb", text(row, R.id.weight));
    }

    @Test
    public void editingAReadingShowsTheChangeInViewVitals() throws Exception {
        long id = insertReading(Clock.newStatic(), 37f, 70);
        ActivityController<ViewVitals> viewing = Robolectric.buildActivity(ViewVitals.class, viewIntent(id)).setup();
        idle();
        ViewVitals view = viewing.get();

        shadowOf(view).clickMenuItem(R.id.ACTION_EDIT);
        EditVitals edit = start(EditVitals.class, shadowOf(view).getNextStartedActivity());
        // The edit screen opens filled with the seeded pulse of 70.
        assertEquals("70", ((EditText) edit.findViewById(R.id.pulse)).getText().toString());
        type(edit, R.id.pulse, "82");
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();
        assertTrue(edit.isFinishing());

        viewing.pause().stop().restart().start().resume();
        ListView one = (ListView) view.findViewById(android.R.id.list);
        waitForRows(one, 1);
        View row = one.getAdapter().getView(0, null, one);
        // The refreshed row may not be ready at once, so it polls up to 100 times, 20 ms apart,
        // until the new pulse shows.
        for (int i = 0; i < 100 && !"82 bpm".equals(text(row, R.id.pulse)); i++) {
            Thread.sleep(20);
            idle();
            row = one.getAdapter().getView(0, null, one);
        }
        assertEquals("82 bpm", text(row, R.id.pulse));
        // The edit updated the existing reading instead of adding a second one.
        assertEquals(1, count());
    }

    @Test
    public void deletingAReadingAsksFirstThenRemovesIt() {
        long id = insertReading(Clock.newStatic(), 37f, 70);
        ViewVitals view = start(ViewVitals.class, viewIntent(id));

        shadowOf(view).clickMenuItem(R.id.ACTION_DELETE);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(view.isFinishing());
        assertEquals(0, count());
    }

    @Test
    public void theFilterShowsOnlyTheChosenKind() throws Exception {
        insertReading(Clock.newStatic(), 37f, 70);
        ListVitals list = start(ListVitals.class, listIntent());
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        waitForRows(rows, 1);

        Spinner filter = (Spinner) list.findViewById(R.id.spinner_filter);
        // The pulse entry is found by its item id rather than by its position in the spinner.
        for (int i = 0; i < filter.getCount(); i++) {
            if (filter.getItemIdAtPosition(i) == VitalsFilter.showPulse) {
                filter.setSelection(i);
            }
        }
        idle();

        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.wrap_pulse).getVisibility());
        // With the pulse filter on, the pulse part shows and temperature is hidden even though the
        // reading has both.
        assertEquals(View.GONE, row.findViewById(R.id.wrap_temperature).getVisibility());
    }

    @Test
    public void theListStepsByDayAndTheCalendarOpensADayWithReadings() throws Exception {
        long yesterday = CalendarUtilStatic.previousDay(Clock.newStatic());
        insertReading(yesterday, 37f, 70);
        ListVitals list = start(ListVitals.class, listIntent());
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The list opens on today, so yesterday's reading is not in it yet.
        waitForRows(rows, 0);

        // ACTION_LEFT steps back one day, and the subtitle then shows that day's date.
        shadowOf(list).clickMenuItem(R.id.ACTION_LEFT);
        waitForRows(rows, 1);
        assertEquals(DateUtilStatic.getMedDate(yesterday), list.getSupportActionBar().getSubtitle());

        shadowOf(list).clickMenuItem(R.id.ACTION_CALENDAR);
        ShowCalendarVitals calendar = start(ShowCalendarVitals.class, shadowOf(list).getNextStartedActivity());
        GridView month = find(calendar.getWindow().getDecorView(), GridView.class);
        int cell = -1;
        // Polls until the cell for yesterday has been found and marked active, giving up after 100
        // rounds of 20 ms.
        for (int i = 0; i < 100 && (cell < 0 || !((MonthAdapter) month.getAdapter()).mDataset.dataArray[cell].status_active); i++) {
            Thread.sleep(20);
            idle();
            MonthCalendar shown = ((MonthAdapter) month.getAdapter()).mDataset;
            for (int d = 0; d < shown.mDaysShown; d++) {
                // Cells and the reading are compared by the start of their day, so the time of day
                // does not matter.
                if (CalendarUtilStatic.startOfDayInMillis(shown.dataArray[d].datestatic.getTimeInMillis())
                        == CalendarUtilStatic.startOfDayInMillis(yesterday)) {
                    cell = d;
                }
            }
        }
        View marked = month.getAdapter().getView(cell, null, month);
        // The cellTR marker is visible on a day that has a reading.
        assertEquals(View.VISIBLE, marked.findViewById(R.id.cellTR).getVisibility());

        // Tapping a marked day opens ListVitals for it, which then lists the one reading.
        month.performItemClick(marked, cell, 0);
        ListVitals day = start(ListVitals.class, shadowOf(calendar).getNextStartedActivity());
        waitForRows((ListView) day.findViewById(android.R.id.list), 1);
    }

    @Test
    public void behindUtcTheCalendarOfAMonthMarksItsLastDay() throws Exception {
        Calendar day = Clock.newStaticCalendar();
        day.clear();
        // The reading sits at 10:00 on 31 March, the last day of the month.
        day.set(2024, Calendar.MARCH, 31, 10, 0);
        insertReading(day.getTimeInMillis(), 37f, 70);
        day.set(2024, Calendar.MARCH, 1, 0, 0);
        // As a tap on the calendar's 1 March opens the day's list.
        calendarWestOfUtc(ListVitals.class, listIntent().putExtra("datestatic", day.getTimeInMillis()), ShowCalendarVitals.class);
    }

    @Test
    public void aReadingOfAnEarlierDayShowsThatDayInViewVitals() throws Exception {
        long yesterday = CalendarUtilStatic.previousDay(Clock.newStatic());
        insertReading(yesterday, 37f, 70);
        ListVitals list = start(ListVitals.class, listIntent());
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        shadowOf(list).clickMenuItem(R.id.ACTION_LEFT);
        waitForRows(rows, 1);

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
        ViewVitals view = start(ViewVitals.class, shadowOf(list).getNextStartedActivity());
        // ViewVitals shows the reading's own day, not today, in its subtitle.
        assertEquals(DateUtilStatic.getMedDate(yesterday), view.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aKindTheProfileDoesNotTrackIsHiddenOnTheEditScreen() {
        ContentValues untrack = new ContentValues();
        // Turning off glucose tracking for the profile should hide only the glucose input.
        untrack.put("trackglucose", 0);
        SDB.get().update("user", untrack, "_id=?", new String[]{String.valueOf(profile)});

        Intent insert = new Intent(RuntimeEnvironment.getApplication(), EditVitals.class)
                .setAction(Intent.ACTION_INSERT).putExtra("singleprofileid", profile);
        EditVitals edit = start(EditVitals.class, insert);

        assertEquals(View.GONE, edit.findViewById(R.id.wrap_glucose).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.wrap_weight).getVisibility());
    }

    @Test
    public void aSecondReadingAtTheSameTimeIsRefused() {
        Calendar taken = Clock.newStaticCalendar();
        taken.clear();
        taken.set(2024, Calendar.MARCH, 5, 8, 30);
        insertReading(taken.getTimeInMillis(), 37f, 70);
        Intent insert = new Intent(RuntimeEnvironment.getApplication(), EditVitals.class)
                .setAction(Intent.ACTION_INSERT).putExtra("singleprofileid", profile);
        EditVitals edit = start(EditVitals.class, insert);
        edit.findViewById(R.id.btntime).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2024, Calendar.MARCH, 5);
        TimePicker clock = find(picker.getWindow().getDecorView(), TimePicker.class);
        // The date and time are set in the same dialog to exactly match the seeded reading at
        // 08:30 on 5 March 2024.
        clock.setHour(8);
        clock.setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(edit, R.id.pulse, "90");
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();

        assertFalse(edit.isFinishing());
        // The refusal is shown as a DialogFragment tagged dialogAlert, whose title comes from its
        // arguments.
        DialogFragment alert = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialogAlert");
        assertEquals("Duplicate Time", alert.getArguments().getString("title"));
        // The save is refused, so the screen stays open and only the seeded reading exists.
        assertEquals(1, count());
    }

    // ---- helpers ----

    /**
     * As the profile's Vitals row sends it.
     */
    private Intent listIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ListVitals.class).putExtra("singleprofileid", profile);
    }

    /**
     * As a row of the day's list sends it.
     */
    private Intent viewIntent(long id) {
        return new Intent(RuntimeEnvironment.getApplication(), ViewVitals.class)
                .putExtra("id", id).putExtra("singleprofileid", profile);
    }

    private long insertReading(long time, float temperature, int pulse) {
        // Only temperature and pulse are set, so weight and the other kinds stay empty on seeded
        // readings.
        ContentValues values = new ContentValues();
        values.put("userid", profile);
        values.put("time", time);
        values.put("temperature", temperature);
        values.put("pulse", pulse);
        return SDB.get().insert("vitals", null, values);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count() {
        // Counts readings of every profile, which here is just the one from the @Before step.
        Cursor c = SDB.get().rawQuery("select count(*) from vitals", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
