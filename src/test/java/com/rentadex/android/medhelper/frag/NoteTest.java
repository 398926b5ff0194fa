/*
 * Exercises the note screens (list, edit, view) by seeding profiles and notes in the database,
 * driving the screens through the Screens helpers and checking both the text on screen and the
 * note table. Navigation uses the intents that tap and menu return, started with start or
 * Robolectric.buildActivity. Screens kept as controllers can be brought back with back() after a
 * child screen saves. Expected times are built with a UTC Calendar on 2024-03-05 14:30 and
 * compared as milliseconds.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.StartAppTest;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.act2.EditNote;
import com.rentadex.android.medhelper.act2.ListNote;
import com.rentadex.android.medhelper.act2.ViewNote;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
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

/**
 * Dated notes: added with a time and a profile, listed, shown, edited and deleted.
 */
public class NoteTest extends AppTestBase {

    /**
     * Inserts a note row with its text, time in milliseconds and owning profile id, and returns
     * the new row id.
     */
    private static long addNote(long userid, String note, long time) {
        ContentValues cv = new ContentValues();
        cv.put("note", note);
        cv.put("time", time);
        cv.put("userid", userid);
        return SDB.get().insert("note", null, cv);
    }

    @Test
    public void anAddedNoteShowsInTheListAndItsView() throws Exception {
        addProfile("Ann");
        long bob = addProfile("Bob");
        // With two profiles the home screen's Notes row lists the notes of all of them.
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        // Finds the "Notes" row by its text among the home screen rows and returns the intent that
        // tapping it starts.
        Intent toList = tap(home, (ListView) home.findViewById(android.R.id.list), StartAppTest.rows(home).indexOf("Notes"));
        // Kept as a controller so back(list) can resume the list after the edit screen saves.
        ActivityController<ListNote> list = Robolectric.buildActivity(ListNote.class, toList).setup();

        EditNote edit = start(EditNote.class, menu(list.get(), R.id.ACTION_ADD));
        // The profile picker is expected to be shown when two profiles exist.
        Screens.assertShown(true, edit, R.id.wrap_profile);
        ((Spinner) edit.findViewById(R.id.profile)).setSelection(1);
        pickTime(edit, R.id.notetime, 2024, Calendar.MARCH, 5, 14, 30);
        type(edit, R.id.note, "Ask about the new dose");
        menu(edit, R.id.ACTION_SAVE);
        assertTrue(edit.isFinishing());

        Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, including seconds and milliseconds, before the date and time
        // are set.
        picked.clear();
        picked.set(2024, Calendar.MARCH, 5, 14, 30);
        Cursor c = SDB.get().rawQuery("select userid, time from note", null);
        c.moveToFirst();
        assertEquals(bob, c.getLong(0));
        // The stored time is truncated to the minute before comparing, so seconds on the stored
        // value do not matter here.
        assertEquals(picked.getTimeInMillis(), DateUtilStatic.truncateSeconds(c.getLong(1)));
        c.close();

        // Returns to the list and expects it to fill with exactly one row.
        ListView rows = filledList(back(list), 1);
        assertEquals("Ask about the new dose", rowText(rows, 0, R.id.textnote));
        assertEquals("Bob", rowText(rows, 0, R.id.textprofile));

        ViewNote view = start(ViewNote.class, tap(list.get(), rows, 0));
        assertEquals("Ask about the new dose", text(view, R.id.note));
        // The view formats the stored time with DateUtilStatic.getDateTime.
        assertEquals(DateUtilStatic.getDateTime(picked.getTimeInMillis()), text(view, R.id.time));
        assertEquals("Bob", text(view, R.id.profile));
    }

    @Test
    public void aPickedTimeOutlastsARotation() {
        long ann = addProfile("Ann");
        // The singleprofileid extra ties the list and the notes it adds to the first profile.
        ListNote list = start(ListNote.class, new Intent().putExtra("singleprofileid", ann));
        ActivityController<EditNote> edit = Robolectric.buildActivity(EditNote.class, menu(list, R.id.ACTION_ADD)).setup();
        idle();
        pickTime(edit.get(), R.id.notetime, 2024, Calendar.MARCH, 5, 14, 30);
        type(edit.get(), R.id.note, "Ask about the new dose");

        // The picked time and the typed text must both survive recreation.
        edit.recreate();
        idle();
        Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        picked.clear();
        picked.set(2024, Calendar.MARCH, 5, 14, 30);
        assertEquals(DateUtilStatic.getDateTime(picked.getTimeInMillis()), text(edit.get(), R.id.notetime));
        menu(edit.get(), R.id.ACTION_SAVE);

        Cursor c = SDB.get().rawQuery("select note, time from note", null);
        c.moveToFirst();
        assertEquals("Ask about the new dose", c.getString(0));
        // Unlike the first test, the stored time must equal the picked minute exactly, with no
        // truncation.
        assertEquals(picked.getTimeInMillis(), c.getLong(1));
        c.close();
    }

    @Test
    public void anEditChangesTheNote() throws Exception {
        long ann = addProfile("Ann");
        // 1000 ms is an arbitrary time, checked later to confirm the edit leaves it alone.
        long id = addNote(ann, "Ask about the new dose", 1000L);
        ActivityController<ViewNote> view = Robolectric.buildActivity(ViewNote.class,
                new Intent().putExtra("id", id).putExtra("singleprofileid", ann)).setup();

        EditNote edit = start(EditNote.class, menu(view.get(), R.id.ACTION_EDIT));
        assertEquals("Ask about the new dose", text(edit, R.id.note));
        type(edit, R.id.note, "Dose lowered");
        menu(edit, R.id.ACTION_SAVE);

        // Resuming the view must show the edited text.
        back(view);
        assertEquals("Dose lowered", text(view.get(), R.id.note));
        Cursor c = SDB.get().rawQuery("select note, time, userid from note where _id = ?", new String[] { "" + id });
        c.moveToFirst();
        assertEquals("Dose lowered", c.getString(0));
        // Only the text changes; the time and the owner stay as they were inserted.
        assertEquals(1000L, c.getLong(1));
        assertEquals(ann, c.getLong(2));
        c.close();
    }

    @Test
    public void aConfirmedDeleteRemovesTheNote() {
        long ann = addProfile("Ann");
        long id = addNote(ann, "Ask about the new dose", 1000L);
        ViewNote view = start(ViewNote.class, new Intent().putExtra("id", id).putExtra("singleprofileid", ann));

        menu(view, R.id.ACTION_DELETE);
        // The delete waits for confirmation in the dialog tagged "deleterecord".
        confirm(view, "deleterecord");

        assertTrue(view.isFinishing());
        assertEquals(0, count("select _id from note where _id = ?", id));
    }

    @Test
    public void anotherProfilesNotesStayOutOfTheList() throws Exception {
        long ann = addProfile("Ann");
        long bob = addProfile("Bob");
        addNote(ann, "Ann's note", 1000L);
        addNote(bob, "Bob's note", 2000L);

        // Limited to the first profile, so only one of the two notes may be listed.
        ListNote list = start(ListNote.class, new Intent().putExtra("singleprofileid", ann));

        ListView rows = filledList(list, 1);
        assertEquals("Ann's note", rowText(rows, 0, R.id.textnote));
    }
}
