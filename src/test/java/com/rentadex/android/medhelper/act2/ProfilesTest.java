/*
 * Robolectric tests that walk the profile screens end to end: the home Dashboard and ListProfile
 * lead into EditProfile, ProfileDashboard and ViewProfile, and each test checks both the widgets
 * and the rows written through SDB. A test either drives the insert screen or seeds a user row
 * with insertProfile, then starts each next activity from the intent the previous screen fired, so
 * every step relies on getNextStartedActivity returning the latest launch. Calls to idle after
 * clicks let queued dialog and save work run before the next assertion. The helpers find list rows
 * by their text_name label and read counts straight from the database.
 */
package com.rentadex.android.medhelper.act2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilesTest extends AppTestBase {

    @Test
    public void aProfileAddedThroughEditProfileShowsInTheListAndInViewProfile() throws Exception {
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        Intent toList = clickRow(home, "Profiles");
        assertEquals(ListProfile.class.getName(), toList.getComponent().getClassName());

        ActivityController<ListProfile> listing = Robolectric.buildActivity(ListProfile.class, toList).setup();
        idle();
        ListProfile list = listing.get();
        shadowOf(list).clickMenuItem(R.id.ACTION_ADD);
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, toEdit.getAction());

        EditProfile edit = start(EditProfile.class, toEdit);
        type(edit, R.id.namefirst, "Ann");
        type(edit, R.id.middleinitial, "B");
        type(edit, R.id.namelast, "Lee");
        edit.findViewById(R.id.dateofbirth).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 here is the same May that the expected
        // Calendar.MAY names below.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1980, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();
        assertTrue(edit.isFinishing());
        // The picked date alone, with no time of day left from the moment it was picked.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeroes every field, milliseconds included, so the millis compared below are
        // exactly midnight UTC of 17 May 1980 and match only if the stored value has no time of
        // day.
        day.clear();
        day.set(1980, Calendar.MAY, 17);
        assertEquals(1, count("select count(*) from user where dateofbirth = " + day.getTimeInMillis()));

        // Drives the list back through stop, restart and resume, as a return from EditProfile
        // would, so it reloads and picks up the new row.
        listing.pause().stop().restart().start().resume();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        waitForRows(rows, 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ann B Lee", ((TextView) row.findViewById(R.id.profilename)).getText().toString());

        rows.performItemClick(row, 0, rows.getItemIdAtPosition(0));
        Intent toDash = shadowOf(list).getNextStartedActivity();
        ProfileDashboard dash = start(ProfileDashboard.class, toDash);
        assertEquals("Ann B Lee", dash.getSupportActionBar().getSubtitle());
        ListView dashRows = (ListView) dash.findViewById(R.id.listview);
        // The ProfileDashboard rows are located by label rather than by a fixed position, and the
        // click passes a null view and id 0, just as clickRow does.
        int manage = rows(dashRows).indexOf("Manage Profile");
        dashRows.performItemClick(null, manage, 0);

        ViewProfile view = start(ViewProfile.class, shadowOf(dash).getNextStartedActivity());
        assertEquals("Ann B Lee", text(view, R.id.name));
        assertEquals("Sat, May 17, 1980", text(view, R.id.dateofbirth));
    }

    @Test
    public void editingAProfileShowsTheChangesInViewProfile() {
        long id = insertProfile("Ann", "Lee");
        ActivityController<ViewProfile> viewing = Robolectric.buildActivity(ViewProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewProfile.class).putExtra("id", id)).setup();
        idle();
        ViewProfile view = viewing.get();
        // A freshly inserted profile has no suspended flag set, so the label starts hidden;
        // checking it here makes the VISIBLE assertion after the edit meaningful.
        assertEquals(View.GONE, view.findViewById(R.id.suspendedlabel).getVisibility());

        shadowOf(view).clickMenuItem(R.id.ACTION_EDIT);
        EditProfile edit = start(EditProfile.class, shadowOf(view).getNextStartedActivity());
        assertEquals("Ann", text(edit, R.id.namefirst));
        type(edit, R.id.namefirst, "Anna");
        ((CheckBox) edit.findViewById(R.id.suspended)).setChecked(true);
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();
        assertTrue(edit.isFinishing());

        // Pausing and resuming ViewProfile is what brings the saved name and suspended flag back
        // onto the screen.
        viewing.pause().resume();
        idle();
        assertEquals("Anna Lee", text(view, R.id.name));
        assertEquals(View.VISIBLE, view.findViewById(R.id.suspendedlabel).getVisibility());
    }

    @Test
    public void deletingAProfileTakesBothConfirmationsAndRemovesItsData() {
        long id = insertProfile("Ann", "Lee");
        ContentValues note = new ContentValues();
        note.put("userid", id);
        note.put("note", "checkup");
        SDB.get().insert("note", null, note);
        ViewProfile view = start(ViewProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewProfile.class).putExtra("id", id));

        shadowOf(view).clickMenuItem(R.id.ACTION_DELETE);
        idle();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the first confirmation the user row still exists, and a second, different dialog
        // must be accepted before anything is removed.
        assertEquals(1, count("select count(*) from user"));
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(view.isFinishing());
        assertEquals(0, count("select count(*) from user"));
        // The note row tied to the profile by userid goes too, not only the user row.
        assertEquals(0, count("select count(*) from note"));
    }

    @Test
    public void withOneProfileTheHomeScreenShowsThatProfilesRows() {
        long id = insertProfile("Ann", "Lee");
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        // With exactly one profile, the home list shows this flat list of feature rows.
        assertEquals(Arrays.asList("Schedule", "Take As Needed", "Med Log", "Prescriptions", "Vitals", "Notes",
                "Doctors", "Pharmacies", "Appointments", "Profiles", "Reporting"),
                rows((ListView) home.findViewById(android.R.id.list)));

        Intent vitals = clickRow(home, "Vitals");
        assertEquals(ListVitals.class.getName(), vitals.getComponent().getClassName());
        // The Vitals row carries the single profile's id under singleprofileid, and the default 0
        // would show up if it were missing.
        assertEquals(id, vitals.getLongExtra("singleprofileid", 0));
    }

    @Test
    public void heightIsTypedInFeetAndInchesAndStoredInCentimetres() {
        Intent insert = new Intent(RuntimeEnvironment.getApplication(), EditProfile.class).setAction(Intent.ACTION_INSERT);
        EditProfile edit = start(EditProfile.class, insert);
        // A new profile shows only the feet and inches fields, so height is typed in imperial
        // units.
        assertEquals(View.GONE, edit.findViewById(R.id.wrap_heigt_centimetres).getVisibility());
        type(edit, R.id.namefirst, "Ann");
        type(edit, R.id.feet, "5");
        type(edit, R.id.inches, "10");
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();

        Cursor c = SDB.get().rawQuery("select _id, height from user", null);
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        // 5 ft 10 in is 70 inches, and 70 × 2.54 gives 177.8 cm, the value stored.
        assertEquals(177.8, c.getDouble(1), 0.01);
        c.close();
        ViewProfile view = start(ViewProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewProfile.class).putExtra("id", id));
        // ViewProfile converts the stored centimetres back to feet and inches for display.
        assertEquals("5' 10''", text(view, R.id.height));
    }

    @Test
    public void anEmptyFirstNameIsRefused() {
        Intent insert = new Intent(RuntimeEnvironment.getApplication(), EditProfile.class).setAction(Intent.ACTION_INSERT);
        EditProfile edit = start(EditProfile.class, insert);
        type(edit, R.id.namelast, "Lee");
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();

        assertFalse(edit.isFinishing());
        // Only the last name is typed, so the save stops on the first name with this error; the
        // activity stays open and no row is written.
        assertEquals("Name is too short.", ((EditText) edit.findViewById(R.id.namefirst)).getError().toString());
        assertEquals(0, count("select count(*) from user"));
    }

    // ---- helpers ----

    private static Intent clickRow(Activity activity, String name) {
        // Works for any activity whose feature list uses android.R.id.list, looking up the row
        // whose text_name label matches and clicking it.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // indexOf gives -1 when no row carries that label.
        int position = rows(list).indexOf(name);
        list.performItemClick(null, position, 0);
        // Returns the intent the click launched so the caller can start the next screen from it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> rows(ListView list) {
        // Each row view is built fresh through the adapter, so labels are read even for rows the
        // ListView has not laid out.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text_name)).getText().toString());
        }
        return rows;
    }

    private static long insertProfile(String first, String last) {
        // Writes a user row directly, bypassing EditProfile; the combined name column is filled by
        // hand as "first last", which is the text the list and view screens display.
        ContentValues values = new ContentValues();
        values.put("namefirst", first);
        values.put("namelast", last);
        values.put("name", first + " " + last);
        return SDB.get().insert("user", null, values);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(String sql) {
        // Assumes a single-value query such as count(*), reading column 0 of the first row.
        Cursor c = SDB.get().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
