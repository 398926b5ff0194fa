/*
 * Drives the doctor screens under Robolectric. The list is reached from the home screen's Doctors
 * row or started directly with singleprofileid. Doctors are added through EditDoctor or inserted
 * straight into the doctor table with addDoctor, and each result is checked on screen or in the
 * table. List and view screens that a test returns to with back() are kept as ActivityControllers,
 * so they show the saved changes. A delete goes through the "deleterecord" confirmation before the
 * row is gone.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.StartAppTest;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.act2.EditDoctor;
import com.rentadex.android.medhelper.act2.ListDoctor;
import com.rentadex.android.medhelper.act2.ViewDoctor;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.rentadex.android.medhelper.frag.Screens.addProfile;
import static com.rentadex.android.medhelper.frag.Screens.back;
import static com.rentadex.android.medhelper.frag.Screens.confirm;
import static com.rentadex.android.medhelper.frag.Screens.count;
import static com.rentadex.android.medhelper.frag.Screens.menu;
import static com.rentadex.android.medhelper.frag.Screens.rowText;
import static com.rentadex.android.medhelper.frag.Screens.tap;
import static com.rentadex.android.medhelper.frag.Screens.text;
import static com.rentadex.android.medhelper.frag.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A profile's doctors: added, listed, shown, edited and deleted through their screens.
 */
public class DoctorTest extends AppTestBase {

    /** The Doctors list of the only profile, opened from its row on the home screen. */
    private static ActivityController<ListDoctor> doctorsFromHome() {
        // The Doctors row is found by its label, so the test doesn't depend on where it sits on
        // the home screen.
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        ListView rows = (ListView) home.findViewById(android.R.id.list);
        Intent intent = tap(home, rows, StartAppTest.rows(home).indexOf("Doctors"));
        // Checks that the row's Intent targets ListDoctor before building that screen from it.
        assertEquals(ListDoctor.class.getName(), intent.getComponent().getClassName());
        // A set-up controller is returned so the caller can bring the list back with back() after
        // an edit.
        return Robolectric.buildActivity(ListDoctor.class, intent).setup();
    }

    /**
     * Inserts a doctor owned by the given profile and returns its row id, or −1 if SQLite's insert
     * fails.
     */
    private static long addDoctor(long userid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("userid", userid);
        return SDB.get().insert("doctor", null, cv);
    }

    @Test
    public void anAddedDoctorShowsInTheListAndItsView() throws Exception {
        long profile = addProfile("Ann");
        ActivityController<ListDoctor> list = doctorsFromHome();

        EditDoctor edit = start(EditDoctor.class, menu(list.get(), R.id.ACTION_ADD));
        type(edit, R.id.name, "Dr Brown");
        type(edit, R.id.specialty, "Cardiology");
        type(edit, R.id.phone, "555 0101");
        menu(edit, R.id.ACTION_SAVE);
        // The edit screen finishing after the save shows that it stored the doctor and closed.
        assertTrue(edit.isFinishing());

        ListView rows = filledList(back(list), 1);
        assertEquals("Dr Brown", rowText(rows, 0, R.id.name));
        // The specialty is stored and shown as the free text typed.
        assertEquals("Cardiology", rowText(rows, 0, R.id.specialty));

        Intent open = tap(list.get(), rows, 0);
        // The row's Intent passes the profile on through singleprofileid.
        assertEquals(profile, open.getLongExtra("singleprofileid", -1));
        ViewDoctor view = start(ViewDoctor.class, open);
        assertEquals("Dr Brown", text(view, R.id.name));
        assertEquals("555 0101", text(view, R.id.phone));
        // No e-mail was entered, so its block stays hidden.
        Screens.assertShown(false, view, R.id.wrap_email);
    }

    @Test
    public void anEditChangesTheDoctor() throws Exception {
        long profile = addProfile("Ann");
        long id = addDoctor(profile, "Dr Brown");
        ActivityController<ViewDoctor> view = Robolectric.buildActivity(ViewDoctor.class,
                new Intent().putExtra("id", id).putExtra("singleprofileid", profile)).setup();

        EditDoctor edit = start(EditDoctor.class, menu(view.get(), R.id.ACTION_EDIT));
        assertEquals("Dr Brown", text(edit, R.id.name));
        type(edit, R.id.name, "Dr Green");
        type(edit, R.id.email, "green@example.org");
        menu(edit, R.id.ACTION_SAVE);

        back(view);
        assertEquals("Dr Green", text(view.get(), R.id.name));
        assertEquals("green@example.org", text(view.get(), R.id.email));
        // Reads the row back by the same id to show that the edit changed this doctor in place and
        // kept its owning profile.
        Cursor c = SDB.get().rawQuery("select name, userid from doctor where _id = ?", new String[] { "" + id });
        c.moveToFirst();
        assertEquals("Dr Green", c.getString(0));
        assertEquals(profile, c.getLong(1));
        c.close();
    }

    @Test
    public void aConfirmedDeleteRemovesTheDoctor() {
        long profile = addProfile("Ann");
        long id = addDoctor(profile, "Dr Brown");
        ViewDoctor view = start(ViewDoctor.class, new Intent().putExtra("id", id).putExtra("singleprofileid", profile));

        menu(view, R.id.ACTION_DELETE);
        // The delete waits for the dialog tagged "deleterecord" to be confirmed.
        confirm(view, "deleterecord");

        assertTrue(view.isFinishing());
        assertEquals(0, count("select _id from doctor where _id = ?", id));
    }

    @Test
    public void anotherProfilesDoctorsStayOutOfTheList() throws Exception {
        long ann = addProfile("Ann");
        long bob = addProfile("Bob");
        addDoctor(ann, "Dr Brown");
        addDoctor(bob, "Dr White");

        // Started with Ann's id, the list holds only her doctor, so Bob's Dr White leaves exactly
        // one row.
        ListDoctor list = start(ListDoctor.class, new Intent().putExtra("singleprofileid", ann));

        ListView rows = filledList(list, 1);
        assertEquals("Dr Brown", rowText(rows, 0, R.id.name));
    }
}
