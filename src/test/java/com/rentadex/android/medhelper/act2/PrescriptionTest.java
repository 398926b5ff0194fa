/*
 * Robolectric tests for prescriptions: adding and editing their reminder times, viewing,
 * refilling, filtering and sorting the list, deleting, and the low-supply notice. Rows are seeded
 * straight into SDB by the package-level helpers, which other tests in the package can reuse. The
 * screens are then driven by menu clicks, view clicks and dialog buttons. Each step starts the
 * next activity from the intent the previous one sent, through `next`. Results are checked both on
 * screen and in the prescription and time tables.
 */
package com.rentadex.android.medhelper.act2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Prescriptions are added, edited, viewed, refilled, listed with filter and sort and
 * deleted, and a low supply posts a notice that opens the prescriptions.
 */
public class PrescriptionTest extends AppTestBase {

    /**
     * Inserts a user row with only a name and returns its row id as the profile id.
     */
    static long profile(String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        return SDB.get().insert("user", null, cv);
    }

    /** A prescription with no end date; extra columns as pairs of name and value. */
    static long prescription(long userid, String name, Object... columns) {
        // Extra columns come as name and value pairs, so their count must be even; an odd count
        // throws when the missing value is read. Each value is stored as its string form.
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("name", name);
        cv.put("enddate", 2051291520000L);
        for (int i = 0; i < columns.length; i += 2) {
            cv.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        return SDB.get().insert("prescription", null, cv);
    }

    static void time(long prescriptionid, int remindertime, float dosage) {
        ContentValues cv = new ContentValues();
        cv.put("prescriptionid", prescriptionid);
        cv.put("remindertime", remindertime);
        cv.put("dosage", dosage);
        SDB.get().insert("time", null, cv);
    }

    /** Taps a row of the profile's home screen and starts the screen it asks for. */
    static Activity openFromDashboard(String row) {
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        ListView lv = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Matches the row by its text_name label and clicks it with its adapter id. If no row
            // matches, an AssertionError is thrown.
            if (row.equals(((TextView) v.findViewById(R.id.text_name)).getText().toString())) {
                lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
                return next(home);
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** Starts the activity that the given one asked for, with the intent it sent. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Loads the class named in the intent's component by reflection, so any activity can
            // be started without the caller naming its type. A missing class is rethrown
            // unchecked.
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a fresh row view for the position and reads the text of one child view.
     */
    static String text(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    static Activity clickRow(Activity a, ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
        return next(a);
    }

    /**
     * Looks up the dialog fragment by its tag and presses the positive button, then runs posted
     * work so the result reaches the screen. The framework AlertDialog is named in full because
     * the import is the support one.
     */
    static void ok(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((android.app.AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(FragmentActivity a, int hour, int minute) {
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("changetime");
        TimePickerDialog d = (TimePickerDialog) picker.getDialog();
        // Sets the time on the picker directly before confirming, as a user's change would.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * ViewPrescription needs both the prescription id and the profile id in its extras.
     */
    private static Activity view(long userid, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPrescription.class);
        intent.putExtra("id", id);
        intent.putExtra("singleprofileid", userid);
        return start(ViewPrescription.class, intent);
    }

    /**
     * Reads the first column of the first row as a float, which also covers count queries. The
     * query must return a row.
     */
    private static float column(String sql, long id) {
        Cursor c = SDB.get().rawQuery(sql, new String[]{String.valueOf(id)});
        c.moveToFirst();
        float f = c.getFloat(0);
        c.close();
        return f;
    }

    @Test
    public void addAScheduledPrescriptionWithTwoReminderTimes() throws Exception {
        long ann = profile("Ann");
        Activity list = openFromDashboard("Prescriptions");
        shadowOf(list).clickMenuItem(R.id.ACTION_ADD);
        EditPrescription edit = (EditPrescription) next(list);

        ((EditText) edit.findViewById(R.id.name)).setText("Heart");
        edit.findViewById(R.id.addschedule).performClick();
        // Two taps add two schedule rows. Only the first gets a picked time, so the second keeps
        // the time it was created with.
        edit.findViewById(R.id.addschedule).performClick();
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.schedule_editors);
        rows.getChildAt(0).findViewById(R.id.remindertime).performClick();
        idle();
        pickTime(edit, 8, 0);
        ((EditText) rows.getChildAt(0).findViewById(R.id.dosage)).setText("1");
        ((EditText) rows.getChildAt(1).findViewById(R.id.dosage)).setText("2");
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();

        Cursor c = SDB.get().rawQuery("select time.remindertime, time.dosage from prescription join time on time.prescriptionid = prescription._id"
                + " where prescription.name = 'Heart' and prescription.userid = ? order by time.remindertime", new String[]{String.valueOf(ann)});
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // The picked 8:00 is stored in minutes of the day: 8 * 60 = 480. The second row's time is
        // 600, shown as 10:00 AM.
        assertEquals(480, c.getInt(0));
        assertEquals(1f, c.getFloat(1), 0f);
        c.moveToNext();
        assertEquals(600, c.getInt(0));
        assertEquals(2f, c.getFloat(1), 0f);
        c.close();
        // Saving closes the editor.
        assertTrue(edit.isFinishing());

        list = openFromDashboard("Prescriptions");
        ListView lv = filledList(list, 1);
        assertEquals("Heart", text(lv, 0, R.id.name));
        Activity view = clickRow(list, lv, 0);
        assertEquals("Heart", ((TextView) view.findViewById(R.id.name)).getText().toString());
        LinearLayout times = (LinearLayout) view.findViewById(R.id.schedulecontainer);
        assertEquals(4, times.getChildCount()); // two rows, each with its divider
        assertEquals("8:00 AM", ((TextView) times.getChildAt(0).findViewById(R.id.remindertime)).getText().toString());
        assertEquals("10:00 AM", ((TextView) times.getChildAt(2).findViewById(R.id.remindertime)).getText().toString());
    }

    @Test
    public void rowsAtTheSameTimeAreSavedAsOneWithTheDosesAdded() {
        profile("Ann");
        Activity list = openFromDashboard("Prescriptions");
        shadowOf(list).clickMenuItem(R.id.ACTION_ADD);
        EditPrescription edit = (EditPrescription) next(list);
        ((EditText) edit.findViewById(R.id.name)).setText("Heart");
        edit.findViewById(R.id.addschedule).performClick();
        // Neither row gets a time, so both keep 600. Saving merges them into one time row whose
        // dosage is 1 + 0.5 = 1.5.
        edit.findViewById(R.id.addschedule).performClick();
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.schedule_editors);
        ((EditText) rows.getChildAt(0).findViewById(R.id.dosage)).setText("1");
        ((EditText) rows.getChildAt(1).findViewById(R.id.dosage)).setText("0.5");
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);

        // prescriptionid > 0 matches every time row that belongs to a prescription, so one row
        // left means the two were merged.
        Cursor c = SDB.get().rawQuery("select remindertime, dosage from time where prescriptionid > 0", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(600, c.getInt(0));
        assertEquals(1.5f, c.getFloat(1), 0f);
        c.close();
    }

    @Test
    public void editTheScheduleToWeeklyWithOneTime() {
        long ann = profile("Ann");
        long heart = prescription(ann, "Heart");
        time(heart, 480, 1);
        time(heart, 1200, 1);
        Activity view = view(ann, heart);
        shadowOf(view).clickMenuItem(R.id.ACTION_EDIT);
        EditPrescription edit = (EditPrescription) next(view);

        ((Spinner) edit.findViewById(R.id.spinner_schedulepattern)).setSelection(2);
        idle();
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.schedule_editors);
        // Removes the 20:00 row, leaving only the 480 (8:00) row.
        rows.getChildAt(1).findViewById(R.id.removeschedule).performClick();
        View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_dayofweek).getVisibility());
        ((Spinner) row.findViewById(R.id.spinner_dayofweek)).setSelection(1); // Monday
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);

        assertEquals(2f, column("select schedulepattern from prescription where _id = ?", heart), 0f);
        Cursor c = SDB.get().rawQuery("select remindertime, weekday from time where prescriptionid = ?", new String[]{String.valueOf(heart)});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(480, c.getInt(0));
        // Day-of-week position 1 is stored as weekday 2, so weekdays are one more than the spinner
        // position.
        assertEquals(2, c.getInt(1));
        c.close();

        view = view(ann, heart);
        LinearLayout times = (LinearLayout) view.findViewById(R.id.schedulecontainer);
        assertEquals("8:00 AM - Monday", ((TextView) times.getChildAt(0).findViewById(R.id.remindertime)).getText().toString());
    }

    @Test
    public void refillAddsTheRefillAmountToTheSupply() {
        long ann = profile("Ann");
        // The supply starts at 4 of 10, with 3 refills of 30 each.
        long heart = prescription(ann, "Heart", "trackinventory", 1, "inventory", 10, "currentinventory", 4,
                "refillsremaining", 3, "refillamount", 30);
        Activity view = view(ann, heart);
        shadowOf(view).clickMenuItem(R.id.ACTION_REFILL);
        ActionRefill refill = (ActionRefill) next(view);
        // The refill screen already shows the count after this refill, 3 - 1 = 2.
        assertEquals("2", ((EditText) refill.findViewById(R.id.refillsremaining)).getText().toString());
        shadowOf(refill).clickMenuItem(R.id.ACTION_SAVE);

        assertEquals(40f, column("select inventory from prescription where _id = ?", heart), 0f);
        // Both totals grow by the refill amount: 10 + 30 = 40 and 4 + 30 = 34.
        assertEquals(34f, column("select currentinventory from prescription where _id = ?", heart), 0f);
        assertEquals(2f, column("select refillsremaining from prescription where _id = ?", heart), 0f);
        view = view(ann, heart);
        assertEquals("34 tablets", ((TextView) view.findViewById(R.id.currentinventory)).getText().toString());
    }

    @Test
    public void filterAndSortChangeTheList() throws Exception {
        long ann = profile("Ann");
        prescription(ann, "Aspirin", "medname", "Zeta");
        prescription(ann, "Zinc", "medname", "Alpha", "scheduletype", 1);
        Activity list = openFromDashboard("Prescriptions");
        ListView lv = filledList(list, 2);
        // By default the list is ordered by prescription name, so Aspirin comes first.
        assertEquals("Aspirin", text(lv, 0, R.id.name));

        ((Spinner) list.findViewById(R.id.spinner_sort)).setSelection(1); // medication name
        idle();
        lv = filledList(list, 2);
        // The sorted reload runs off the main thread, so the test polls for it for up to 200 × 20
        // ms = 4 s before asserting. By medication name, Zinc's "Alpha" comes before Aspirin's
        // "Zeta".
        for (int i = 0; i < 200 && !"Zinc".equals(text(lv, 0, R.id.name)); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Zinc", text(lv, 0, R.id.name));

        shadowOf(list).clickMenuItem(R.id.ACTION_FILTER);
        idle();
        DialogFragment filter = (DialogFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("filterdialog");
        ((Spinner) filter.getDialog().findViewById(R.id.spinner_filter_type)).setSelection(1); // scheduled
        ok((FragmentActivity) list, "filterdialog");
        // With the scheduled filter, Zinc (stored with scheduletype 1) drops out and only Aspirin
        // remains.
        lv = filledList(list, 1);
        assertEquals("Aspirin", text(lv, 0, R.id.name));
    }

    @Test
    public void deleteRemovesThePrescriptionAndItsTimes() {
        long ann = profile("Ann");
        long heart = prescription(ann, "Heart");
        time(heart, 480, 1);
        FragmentActivity view = (FragmentActivity) view(ann, heart);
        shadowOf(view).clickMenuItem(R.id.ACTION_DELETE);
        idle();
        ok(view, "deleterecord");
        // Deleting takes two confirmations; after the first one the row is still there.
        assertEquals(1f, column("select count(*) from prescription where _id = ?", heart), 0f);
        ok(view, "deleterecord"); // the second step

        assertEquals(0f, column("select count(*) from prescription where _id = ?", heart), 0f);
        // The prescription's time rows are removed together with it.
        assertEquals(0f, column("select count(*) from time where prescriptionid = ?", heart), 0f);
        assertTrue(view.isFinishing());
    }

    @Test
    public void aDoseThatLeavesTheSupplyLowPostsANoticeWhoseTapOpensThePrescriptions() throws Exception {
        long ann = profile("Ann");
        long heart = prescription(ann, "Heart", "scheduletype", 1, "trackinventory", 1, "inventory", 5,
                "currentinventory", 5, "lowinventory", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTakemeds.class);
        intent.putExtra("id", heart);
        intent.putExtra("singleprofileid", ann);
        ViewTakemeds take = start(ViewTakemeds.class, intent);
        ((EditText) take.findViewById(R.id.dosage)).setText("3");
        shadowOf(take).clickMenuItem(R.id.ACTION_TAKE);

        NotificationManager nm = (NotificationManager) take.getSystemService(Context.NOTIFICATION_SERVICE);
        // The low-supply notice is posted with id 1.
        Notification notice = shadowOf(nm).getNotification(1);
        assertEquals("Low Medication", shadowOf(notice).getContentText().toString());
        notice.contentIntent.send();
        idle();

        // Opening the notice cancels it and starts ListPrescription from the application context.
        assertNull(shadowOf(nm).getNotification(1));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListPrescription.class.getName(), opened.getComponent().getClassName());
        ListPrescription list = start(ListPrescription.class, opened);
        ListView lv = filledList(list, 1);
        // The list row shows the remaining supply, 5 - 3 = 2.
        assertEquals("2 tablets", text(lv, 0, R.id.name3));
    }

    @Test
    public void addFromTheListOfAllProfilesClosesTheEditor() {
        profile("Ann");
        // the list the low-supply notice opens names no profile
        ListPrescription list = start(ListPrescription.class, new Intent(RuntimeEnvironment.getApplication(), ListPrescription.class));
        shadowOf(list).clickMenuItem(R.id.ACTION_ADD);
        Activity edit = next(list);

        // The editor opened from this list finishes at once instead of staying open.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aSupplyAlreadyLowPostsNoNewNotice() {
        long ann = profile("Ann");
        // The supply of 2 is already at the low level of 2 before the dose is taken.
        long heart = prescription(ann, "Heart", "scheduletype", 1, "trackinventory", 1, "inventory", 5,
                "currentinventory", 2, "lowinventory", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTakemeds.class);
        intent.putExtra("id", heart);
        ViewTakemeds take = start(ViewTakemeds.class, intent);
        ((EditText) take.findViewById(R.id.dosage)).setText("1");
        shadowOf(take).clickMenuItem(R.id.ACTION_TAKE);

        // The dose of 1 still comes off the supply (2 - 1 = 1), but no notice with id 1 is posted.
        assertEquals(1f, column("select currentinventory from prescription where _id = ?", heart), 0f);
        NotificationManager nm = (NotificationManager) take.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
    }
}
