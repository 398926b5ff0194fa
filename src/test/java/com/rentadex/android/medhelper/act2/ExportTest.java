/*
 * Checks the export screen end to end. Rows are inserted straight into the database, the screen's
 * check boxes choose reports, and Export in the action bar writes HTML and spreadsheet files into
 * the app's storage folder. After a delay, it starts a chooser for a multi-file e-mail. Tests read
 * the written files back from external storage and open the spreadsheets with JExcelAPI. Times are
 * set relative to the start of yesterday, computed in setUp, so each dose, note and appointment
 * falls on a known day. Further tests cover the date range, one profile's report, no network and a
 * storage folder that cannot be created.
 */
package com.rentadex.android.medhelper.act2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tools > Export and a profile's Reporting row: the reports are written to the storage folder and
 * handed to an e-mail app.
 */
public class ExportTest extends AppTestBase {

    /**
     * One check box per report, in the order the attachments are expected. Clicking each once must
     * leave every report chosen, as the expected file list shows.
     */
    private static final int[] CHECKS = {R.id.check_prescription, R.id.check_inventory, R.id.check_schedule,
            R.id.check_log_scheduled, R.id.check_log_recorded, R.id.check_appointment, R.id.check_note,
            R.id.check_profile, R.id.check_doctor, R.id.check_pharmacy, R.id.check_vitals,
            R.id.check_spreadsheet_schedulelog, R.id.check_spreadsheet_vitals};

    /**
     * Midnight at the start of yesterday in static time. The fixtures place yesterday's dose,
     * vitals, note and appointment at fixed hours after it.
     */
    private long yesterday;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders it resolved in a static cache, but each test has its own
        // storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Granted so the screen may write its reports to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Example: if static now is 15:00 on some day, startOfDayInMillis gives 00:00 that day,
        // and subtracting one day gives 00:00 the day before.
        yesterday = CalendarUtilStatic.startOfDayInMillis(Clock.newStatic()) - TimeUnit.DAYS.toMillis(1);
    }

    @Test
    public void exportsEveryReportByMail() throws Exception {
        long ann = profile("Ann", "Blood Pressure", "Lisinopril");
        long doctor = insert("doctor", "name", "Dr Jones", "userid", ann);
        insert("pharmacy", "name", "Corner Pharmacy", "userid", ann);
        // foreignid points at the doctor row, and the appointment report must show that doctor's
        // name.
        insert("appointment", "time", yesterday + hours(12), "type", 0, "foreignid", doctor, "label", "Checkup", "userid", ann);
        insert("vitals", "time", yesterday + hours(9), "pulse", 72, "note", "After a walk", "userid", ann);
        insert("note", "note", "Felt dizzy", "time", yesterday + hours(10), "userid", ann);

        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        shadowOf(home).clickMenuItem(R.id.ACTION_EXPORT);
        Intent sent = shadowOf(home).getNextStartedActivity();
        // The export screen is started from the intent the menu item sent, not from one built
        // here.
        Activity export = start(Export.class, sent);
        for (int check : CHECKS) {
            export.findViewById(check).performClick();
        }
        ((EditText) export.findViewById(R.id.email)).setText("carer@mail.example");
        List<Uri> files = exportAndMail(export, "carer@mail.example");

        List<String> names = new ArrayList<String>();
        for (Uri file : files) {
            names.add(file.getLastPathSegment());
        }
        // The names are compared as a list, so the attachments must come in the check box order.
        assertEquals(Arrays.asList("prescription.html", "inventory.html", "schedule.html", "log_as_scheduled.html",
                "log_as_recorded.html", "appointment.html", "note.html", "profile.html", "doctor.html", "pharmacy.html",
                "vitals.html", "schedulelog.xls", "vitals.xls"), names);
        assertTrue(html("prescription.html").contains("Lisinopril"));
        assertTrue(html("inventory.html").contains("Blood Pressure"));
        assertTrue(html("schedule.html").contains("Blood Pressure"));
        assertTrue(html("log_as_scheduled.html").contains("1 - 1"));
        assertTrue(html("log_as_recorded.html").contains("Blood Pressure"));
        assertTrue(html("appointment.html").contains("Dr Jones"));
        assertTrue(html("note.html").contains("Felt dizzy"));
        // The profile report must include the insurance that profile() stores.
        assertTrue(html("profile.html").contains("Acme Health"));
        assertTrue(html("doctor.html").contains("Dr Jones"));
        assertTrue(html("pharmacy.html").contains("Corner Pharmacy"));
        assertTrue(html("vitals.html").contains("After a walk"));
        assertTrue(html("prescription.html").startsWith("<html><head>"));
        assertTrue(html("prescription.html").contains("Ann"));

        // One row per scheduled dose of the range; only the dose taken has an actual time.
        Sheet log = Workbook.getWorkbook(report("schedulelog.xls")).getSheet(0);
        List<String> taken = new ArrayList<String>();
        // Row 0 is the header. A non-empty column 2 marks a row with an actual time, and columns 0
        // and 6 are joined for the check.
        for (int row = 1; row < log.getRows(); row++) {
            if (!log.getCell(2, row).getContents().isEmpty()) {
                taken.add(log.getCell(0, row).getContents() + " " + log.getCell(6, row).getContents());
            }
        }
        // Only yesterday's 8:00 dose was logged, so exactly one row has an actual time.
        assertEquals(Arrays.asList("S Blood Pressure"), taken);
        assertNotNull(Workbook.getWorkbook(report("vitals.xls")).getSheet(0).findCell("After a walk"));
    }

    @Test
    public void theRangeRunsFromTheStartOfTheFirstDayToTheEndOfTheLastDayPicked() throws Exception {
        long ann = profile("Ann", "Blood Pressure", "Lisinopril");
        // Example: first is 00:00 six days before today and afterLast is 00:00 two days before
        // today. The end date picked is the day before afterLast, so the range must end just
        // before afterLast. That keeps the notes 30 seconds after first and 30 seconds before
        // afterLast, and drops the one 30 seconds after it.
        long first = yesterday - TimeUnit.DAYS.toMillis(5);
        long afterLast = yesterday - TimeUnit.DAYS.toMillis(1);
        insert("note", "note", "Woke early", "time", first + TimeUnit.SECONDS.toMillis(30), "userid", ann);
        insert("note", "note", "Went to bed", "time", afterLast - TimeUnit.SECONDS.toMillis(30), "userid", ann);
        insert("note", "note", "Next morning", "time", afterLast + TimeUnit.SECONDS.toMillis(30), "userid", ann);

        // The screen opens with no profile extra, so Ann is exported as one of all the profiles.
        Export export = start(Export.class, new Intent(RuntimeEnvironment.getApplication(), Export.class));
        pickDate(export, R.id.startdate, first);
        pickDate(export, R.id.enddate, afterLast - TimeUnit.DAYS.toMillis(1));
        ((CheckBox) export.findViewById(R.id.check_note)).setChecked(true);
        ((EditText) export.findViewById(R.id.email)).setText("carer@mail.example");
        exportAndMail(export, "carer@mail.example");

        String notes = html("note.html");
        assertTrue(notes.contains("Woke early"));
        assertTrue(notes.contains("Went to bed"));
        assertFalse(notes.contains("Next morning"));
    }

    @Test
    public void aProfilesReportingRowExportsOnlyThatProfileAndTheChosenReports() throws Exception {
        profile("Ann", "Blood Pressure", "Lisinopril");
        long bob = profile("Bob", "Cholesterol", "Atorvastatin");

        // The intent of the Reporting row (ProfileDashAdapter.clickReporting).
        Intent reporting = new Intent(RuntimeEnvironment.getApplication(), Export.class);
        reporting.putExtra("singleprofileid", bob);
        Activity export = start(Export.class, reporting);
        // With a single profile id the profile picker is hidden, since the profile is already
        // fixed.
        assertEquals(LinearLayout.GONE, export.findViewById(R.id.wrap_profile).getVisibility());
        ((CheckBox) export.findViewById(R.id.check_prescription)).setChecked(true);
        ((EditText) export.findViewById(R.id.email)).setText("carer@mail.example");
        List<Uri> files = exportAndMail(export, "carer@mail.example");

        // Only the prescription report was chosen, so exactly one file is attached.
        assertEquals(1, files.size());
        String prescriptions = html("prescription.html");
        assertTrue(prescriptions.contains("Cholesterol"));
        assertFalse(prescriptions.contains("Blood Pressure"));
        // Vitals were not chosen, so no vitals spreadsheet may be written.
        assertFalse(report("vitals.xls").exists());
    }

    @Test
    public void offlineTheExportIsRefused() {
        profile("Ann", "Blood Pressure", "Lisinopril");
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the screen see no connection when it starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity export = start(Export.class, new Intent(app, Export.class));

        assertEquals("Network Connection is required for Export", ShadowToast.getTextOfLatestToast());
        // The refusal happens at start-up: the toast is shown and the activity finishes before
        // anything can be chosen.
        assertTrue(export.isFinishing());
    }

    @Test
    public void whenTheReportsCannotBeWrittenNoMailIsSent() throws Exception {
        profile("Ann", "Blood Pressure", "Lisinopril");
        // A plain file where the storage folder belongs leaves no folder to write the reports in.
        File folder = report("");
        // report with an empty name is the storage folder path itself; its parents are created so
        // the plain file can take that path.
        folder.getParentFile().mkdirs();
        folder.createNewFile();

        Activity export = start(Export.class, new Intent(RuntimeEnvironment.getApplication(), Export.class));
        ((CheckBox) export.findViewById(R.id.check_prescription)).setChecked(true);
        shadowOf(export).clickMenuItem(R.id.ACTION_EXPORT);
        idle();
        // Advancing the main looper two seconds passes the mail step's delay, so any mail that was
        // going to start would have started by now.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        assertEquals("Error generating reports, check SDCARD", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(export).getNextStartedActivity());
    }

    /**
     * Chooses Export in the action bar, lets the mail step run after its delay, and returns the
     * attachments of the e-mail intent, checking it is addressed to email and lets the mail app
     * read them.
     */
    private List<Uri> exportAndMail(Activity export, String email) {
        shadowOf(export).clickMenuItem(R.id.ACTION_EXPORT);
        idle();
        // Two seconds on the main looper's clock passes the delay before the mail step, so the
        // chooser has been started.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList(email), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // The read grant lets the chosen mail app open the attachments through their content URIs.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Taps the date button and picks that day in its date picker.
     */
    private static void pickDate(Export export, int button, long day) {
        export.findViewById(button).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) export.getSupportFragmentManager()
                .findFragmentByTag("changetime")).getDialog();
        // A static calendar keeps the picked year, month and day on the same wall-clock day as the
        // static millis passed in.
        Calendar cal = Clock.newStaticCalendar();
        cal.setTimeInMillis(day);
        // The DatePicker is looked up in the picker dialog's view tree and set to that day before
        // OK is pressed.
        find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A profile with one daily prescription at 8:00, taken yesterday.
     */
    private long profile(String name, String prescription, String medication) {
        long user = insert("user", "name", name, "insurance", "Acme Health");
        long now = Clock.newStatic();
        long id = insert("prescription", "name", prescription, "medname", medication, "userid", user,
                "startdate", now - TimeUnit.DAYS.toMillis(60), "enddate", now + TimeUnit.DAYS.toMillis(60));
        // 480 minutes after midnight is 8:00, matching the 8:00 scheduled time of the logged dose,
        // which was taken five minutes late.
        insert("time", "prescriptionid", id, "remindertime", 480, "dosage", 1);
        insert("doselog", "prescriptionid", id, "remindertime", 480, "scheduledtime", yesterday + hours(8),
                "actualtime", yesterday + hours(8) + TimeUnit.MINUTES.toMillis(5), "scheduleddosage", 1, "actualdosage", 1);
        return user;
    }

    private static long insert(String table, Object... values) {
        ContentValues cv = new ContentValues();
        // values alternate column name and value. Strings are put as text; any other value must be
        // a Number and is stored as its long value. An odd count or a non-Number value throws.
        for (int i = 0; i < values.length; i += 2) {
            if (values[i + 1] instanceof String) {
                cv.put((String) values[i], (String) values[i + 1]);
            } else {
                cv.put((String) values[i], ((Number) values[i + 1]).longValue());
            }
        }
        return SDB.get().insert(table, null, cv);
    }

    private static long hours(int hours) {
        return TimeUnit.HOURS.toMillis(hours);
    }

    private static File report(String name) {
        // The folder resource is appended with no separator added, and an empty name gives the
        // folder itself.
        return new File(Environment.getExternalStorageDirectory().getPath()
                + RuntimeEnvironment.getApplication().getString(R.string.app_storagefolder) + name);
    }

    private static String html(String name) throws Exception {
        // Reads the whole report as UTF-8 text so its contents can be searched.
        return new String(Files.readAllBytes(report(name).toPath()), StandardCharsets.UTF_8);
    }
}
