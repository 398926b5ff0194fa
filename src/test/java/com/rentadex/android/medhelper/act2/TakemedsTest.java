/*
 * Tests for taking an as-needed dose: a prescription with a tracked supply is seeded, a dose is
 * taken in ViewTakemeds, and the doselog row and currentinventory are checked as the dose is
 * edited, moved or discarded in EditTakemeds. The tracked helper builds every prescription with an
 * inventory of 10, so each supply check is arithmetic on that start, for example 10 − 2 = 8 after
 * one take. Screens are reached either through PrescriptionTest's dashboard helpers or by building
 * a ViewTakemeds intent directly with takemeds. value and supply read single columns back for a
 * prescription id.
 */
package com.rentadex.android.medhelper.act2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.rentadex.android.medhelper.act2.PrescriptionTest.clickRow;
import static com.rentadex.android.medhelper.act2.PrescriptionTest.next;
import static com.rentadex.android.medhelper.act2.PrescriptionTest.ok;
import static com.rentadex.android.medhelper.act2.PrescriptionTest.openFromDashboard;
import static com.rentadex.android.medhelper.act2.PrescriptionTest.prescription;
import static com.rentadex.android.medhelper.act2.PrescriptionTest.profile;
import static com.rentadex.android.medhelper.act2.PrescriptionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A dose is taken outside the reminder times, shows in the history, and a logged dose is
 * corrected, with the tracked supply following.
 */
public class TakemedsTest extends AppTestBase {

    private static ViewTakemeds takemeds(long userid, long id) {
        // ViewTakemeds needs both the prescription id and the profile id, as the Take As Needed
        // list sends them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTakemeds.class);
        intent.putExtra("id", id);
        intent.putExtra("singleprofileid", userid);
        return start(ViewTakemeds.class, intent);
    }

    /**
     * The dosage is typed into the field before ACTION_TAKE, since the take reads the amount from
     * it.
     */
    private static void take(ViewTakemeds take, String dosage) {
        ((EditText) take.findViewById(R.id.dosage)).setText(dosage);
        shadowOf(take).clickMenuItem(R.id.ACTION_TAKE);
    }

    private static float supply(long id) {
        return value("select currentinventory from prescription where _id = ?", id);
    }

    private static float value(String sql, long id) {
        // The id is bound as a string argument, and the first column of the first row is read as a
        // float, which also serves for actualtime in the moved-dose test.
        Cursor c = SDB.get().rawQuery(sql, new String[]{String.valueOf(id)});
        c.moveToFirst();
        float f = c.getFloat(0);
        c.close();
        return f;
    }

    private static long tracked(long ann, String name, Object... more) {
        // Alternating column names and values, with both inventory columns starting at 10, so
        // supply checks start from 10.
        Object[] columns = {"scheduletype", 1, "trackinventory", 1, "inventory", 10, "currentinventory", 10};
        Object[] all = new Object[columns.length + more.length];
        // The caller's extra name/value pairs are appended after the defaults into one array for
        // prescription.
        System.arraycopy(columns, 0, all, 0, columns.length);
        System.arraycopy(more, 0, all, columns.length, more.length);
        return prescription(ann, name, all);
    }

    @Test
    public void takeADoseAndFindItInTheHistoryWithTheSupplyLowered() throws Exception {
        long ann = profile("Ann");
        long heart = tracked(ann, "Heart");
        Activity list = openFromDashboard("Take As Needed");
        ListView lv = filledList(list, 1);
        ViewTakemeds take = (ViewTakemeds) clickRow(list, lv, 0);
        take(take, "2");

        assertEquals(2f, value("select actualdosage from doselog where prescriptionid = ?", heart), 0f);
        // Taking 2 from a supply of 10 leaves 8.
        assertEquals(8f, supply(heart), 0f);
        lv = (ListView) take.findViewById(android.R.id.list);
        // The row in ViewTakemeds shows this dose and a running total of doses taken.
        assertEquals("Dose: 2 tablets | Total: 2", text(lv, 0, R.id.name2));

        shadowOf(take).clickMenuItem(R.id.ACTION_HISTORY);
        Activity history = next(take);
        lv = (ListView) history.findViewById(android.R.id.list);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Dose: 2 tablets", text(lv, 0, R.id.name2));
    }

    @Test
    public void eachReloadOfTheDosesClosesTheListBefore() {
        long ann = profile("Ann");
        long heart = tracked(ann, "Heart");
        ViewTakemeds take = takemeds(ann, heart);
        ListView lv = (ListView) take.findViewById(android.R.id.list);
        // The cursor is captured before the take, so the test can show that the reload after a
        // take closes the cursor it replaces.
        Cursor shown = ((CursorAdapter) lv.getAdapter()).getCursor();
        take(take, "2");
        assertTrue(shown.isClosed());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTakemedsHistory.class);
        intent.putExtra("id", heart);
        ActivityController<ViewTakemedsHistory> history = Robolectric.buildActivity(ViewTakemedsHistory.class, intent).setup();
        lv = (ListView) history.get().findViewById(android.R.id.list);
        shown = ((CursorAdapter) lv.getAdapter()).getCursor();
        // Pause and resume make the history reload and swap in a new cursor, as returning from
        // EditTakemeds does.
        history.pause().resume(); // back from editing a dose
        assertTrue(shown.isClosed());
        assertEquals("Dose: 2 tablets", text(lv, 0, R.id.name2));
    }

    @Test
    public void plusAndMinusChangeTheDoseTaken() {
        long ann = profile("Ann");
        long heart = tracked(ann, "Heart");
        ViewTakemeds take = takemeds(ann, heart);
        EditText dosage = (EditText) take.findViewById(R.id.dosage);
        take.findViewById(R.id.plus).performClick();
        take.findViewById(R.id.plus).performClick();
        take.findViewById(R.id.plus).performClick();
        take.findViewById(R.id.minus).performClick();
        // Three plus and one minus taps leave the field at 2, the amount then logged by
        // ACTION_TAKE.
        assertEquals("2", dosage.getText().toString());
        shadowOf(take).clickMenuItem(R.id.ACTION_TAKE);

        assertEquals(2f, value("select actualdosage from doselog where prescriptionid = ?", heart), 0f);
        // After a take the field resets to 0, and minus does not go below 0.
        assertEquals("0", dosage.getText().toString());
        take.findViewById(R.id.minus).performClick();
        assertEquals("0", dosage.getText().toString());
    }

    @Test
    public void editALoggedDoseAndTheHistoryAndSupplyFollow() {
        long ann = profile("Ann");
        long heart = tracked(ann, "Heart");
        ViewTakemeds take = takemeds(ann, heart);
        take(take, "2");
        ListView lv = (ListView) take.findViewById(android.R.id.list);
        EditTakemeds edit = (EditTakemeds) clickRow(take, lv, 0);
        EditText dosage = (EditText) edit.findViewById(R.id.dosage);
        assertEquals("2", dosage.getText().toString());
        dosage.setText("3");
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);

        assertTrue(edit.isFinishing());
        assertEquals(3f, value("select actualdosage from doselog where prescriptionid = ?", heart), 0f);
        // Raising the logged dose from 2 to 3 takes the extra 1 from supply: 8 becomes 7.
        assertEquals(7f, supply(heart), 0f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewTakemedsHistory.class);
        intent.putExtra("id", heart);
        ViewTakemedsHistory history = start(ViewTakemedsHistory.class, intent);
        lv = (ListView) history.findViewById(android.R.id.list);
        assertEquals("Dose: 3 tablets", text(lv, 0, R.id.name2));
    }

    @Test
    public void aDoseMovedBeforeTheInventoryDateGivesItsAmountBack() {
        long ann = profile("Ann");
        // The inventory date is set to a day before now, so a dose moved further back falls before
        // it.
        long heart = tracked(ann, "Heart", "inventorysetdate", CalendarUtilStatic.addDays(Clock.newStatic(), -1));
        ViewTakemeds take = takemeds(ann, heart);
        take(take, "2");
        assertEquals(8f, supply(heart), 0f);
        ListView lv = (ListView) take.findViewById(android.R.id.list);
        EditTakemeds edit = (EditTakemeds) clickRow(take, lv, 0);

        edit.findViewById(R.id.actualtime).performClick();
        idle();
        // The time picker is a DialogFragment found by its changetime tag.
        DialogFragment picker = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("changetime");
        DatePicker date = find((ViewGroup) picker.getDialog().getWindow().getDecorView(), DatePicker.class);
        // Moves the dose date back one year, well before the inventory date set above.
        date.updateDate(date.getYear() - 1, date.getMonth(), date.getDayOfMonth());
        ((android.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);

        // A dose dated before the inventory date no longer counts against it, so the 2 taken goes
        // back and supply returns from 8 to 10.
        assertEquals(10f, supply(heart), 0f);
        long actualtime = (long) value("select actualtime from doselog where prescriptionid = ?", heart);
        // The saved time is more than 300 days back, showing the year change reached the stored
        // row.
        assertTrue(actualtime < CalendarUtilStatic.addDays(Clock.newStatic(), -300));
        assertEquals(2f, value("select actualdosage from doselog where prescriptionid = ?", heart), 0f);
    }

    @Test
    public void backFromAnEditAsksAndThenDiscards() {
        long ann = profile("Ann");
        long heart = tracked(ann, "Heart");
        ViewTakemeds take = takemeds(ann, heart);
        take(take, "2");
        EditTakemeds edit = (EditTakemeds) clickRow(take, (ListView) take.findViewById(android.R.id.list), 0);
        ((EditText) edit.findViewById(R.id.dosage)).setText("5");
        edit.onBackPressed();
        idle();
        // The first back press only opens a confirmation, and the edit stays open until it is
        // accepted.
        assertTrue(!edit.isFinishing());
        ok(edit, "confirmbackpressed");

        assertTrue(edit.isFinishing());
        // Confirming discards the typed 5, so the logged dose stays 2 and supply stays 8.
        assertEquals(2f, value("select actualdosage from doselog where prescriptionid = ?", heart), 0f);
        assertEquals(8f, supply(heart), 0f);
    }

    @Test
    public void theTakeAsNeededListKeepsItsOwnSort() throws Exception {
        long ann = profile("Ann");
        // The medname values run opposite to the names, so sorting by medication name puts Zinc
        // first while the default sort puts Aspirin first.
        prescription(ann, "Aspirin", "medname", "Zeta", "scheduletype", 1);
        prescription(ann, "Zinc", "medname", "Alpha", "scheduletype", 1);
        Activity prescriptions = openFromDashboard("Prescriptions");
        ((Spinner) prescriptions.findViewById(R.id.spinner_sort)).setSelection(1); // medication name
        idle();

        Activity list = openFromDashboard("Take As Needed");
        ListView lv = filledList(list, 2);
        // The sort chosen on the Prescriptions screen does not carry over: the Take As Needed
        // spinner stays at position 0.
        assertEquals(0, ((Spinner) list.findViewById(R.id.spinner_sort)).getSelectedItemPosition());
        assertEquals("Aspirin", text(lv, 0, R.id.name));
    }
}
