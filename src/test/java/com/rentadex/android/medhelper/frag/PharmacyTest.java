/*
 * Drives one profile's pharmacy screens under Robolectric as a user would, using the Screens steps
 * and AppTestBase.start. One test adds a pharmacy from the list's menu and follows it to its row
 * and its view. Another edits a row inserted straight into the pharmacy table, and a third deletes
 * one through the confirmation dialog. Each test makes its own profile, whose id the pharmacy rows
 * and intents carry.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.StartAppTest;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.act2.EditPharmacy;
import com.rentadex.android.medhelper.act2.ListPharmacy;
import com.rentadex.android.medhelper.act2.ViewPharmacy;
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
 * A profile's pharmacies: added, listed, shown, edited and deleted through their screens.
 */
public class PharmacyTest extends AppTestBase {

    /** The Pharmacies list of the only profile, opened from its row on the home screen. */
    private static ActivityController<ListPharmacy> pharmaciesFromHome() {
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        ListView rows = (ListView) home.findViewById(android.R.id.list);
        // The Pharmacies row is found by its label rather than a fixed position, and tapping it
        // must open ListPharmacy.
        Intent intent = tap(home, rows, StartAppTest.rows(home).indexOf("Pharmacies"));
        assertEquals(ListPharmacy.class.getName(), intent.getComponent().getClassName());
        // A controller is returned so that the add test can later run it through back(); setup()
        // takes the list through create, start and resume.
        return Robolectric.buildActivity(ListPharmacy.class, intent).setup();
    }

    private static long addPharmacy(long userid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("userid", userid);
        // Inserts straight into the pharmacy table with only a name and the profile's userid,
        // bypassing the edit screen, and returns the new row id.
        return SDB.get().insert("pharmacy", null, cv);
    }

    @Test
    public void anAddedPharmacyShowsInTheListAndItsView() throws Exception {
        long profile = addProfile("Ann");
        ActivityController<ListPharmacy> list = pharmaciesFromHome();

        EditPharmacy edit = start(EditPharmacy.class, menu(list.get(), R.id.ACTION_ADD));
        type(edit, R.id.name, "Main Street Pharmacy");
        type(edit, R.id.address, "1 Main Street");
        type(edit, R.id.phone, "555 0101");
        menu(edit, R.id.ACTION_SAVE);
        // Saving must close the edit screen.
        assertTrue(edit.isFinishing());

        // back() runs pause, stop, start and resume on the list, as when the edit screen closes
        // over it; the list must then hold exactly the 1 row just saved.
        ListView rows = filledList(back(list), 1);
        assertEquals("Main Street Pharmacy", rowText(rows, 0, R.id.name));
        assertEquals("1 Main Street", rowText(rows, 0, R.id.address));

        Intent open = tap(list.get(), rows, 0);
        // The -1 default makes a missing singleprofileid extra fail here instead of passing
        // unnoticed.
        assertEquals(profile, open.getLongExtra("singleprofileid", -1));
        ViewPharmacy view = start(ViewPharmacy.class, open);
        assertEquals("Main Street Pharmacy", text(view, R.id.name));
        assertEquals("555 0101", text(view, R.id.phone));
        // No email was typed, so its wrapper must be GONE; INVISIBLE would fail as well.
        Screens.assertShown(false, view, R.id.wrap_email);
    }

    @Test
    public void anEditChangesThePharmacy() throws Exception {
        long profile = addProfile("Ann");
        long id = addPharmacy(profile, "Main Street Pharmacy");
        ActivityController<ViewPharmacy> view = Robolectric.buildActivity(ViewPharmacy.class,
                new Intent().putExtra("id", id).putExtra("singleprofileid", profile)).setup();

        EditPharmacy edit = start(EditPharmacy.class, menu(view.get(), R.id.ACTION_EDIT));
        assertEquals("Main Street Pharmacy", text(edit, R.id.name));
        type(edit, R.id.name, "Hill Pharmacy");
        type(edit, R.id.email, "hill@example.org");
        menu(edit, R.id.ACTION_SAVE);

        // After returning, the view must show the edited values, not the ones it loaded first.
        back(view);
        assertEquals("Hill Pharmacy", text(view.get(), R.id.name));
        assertEquals("hill@example.org", text(view.get(), R.id.email));
        // The table is read too: the same row must hold the new name and keep its userid.
        Cursor c = SDB.get().rawQuery("select name, userid from pharmacy where _id = ?", new String[] { "" + id });
        c.moveToFirst();
        assertEquals("Hill Pharmacy", c.getString(0));
        assertEquals(profile, c.getLong(1));
        c.close();
    }

    @Test
    public void aConfirmedDeleteRemovesThePharmacy() {
        long profile = addProfile("Ann");
        long id = addPharmacy(profile, "Main Street Pharmacy");
        ViewPharmacy view = start(ViewPharmacy.class, new Intent().putExtra("id", id).putExtra("singleprofileid", profile));

        menu(view, R.id.ACTION_DELETE);
        // The row is deleted only once OK is pressed on the dialog tagged deleterecord.
        confirm(view, "deleterecord");

        assertTrue(view.isFinishing());
        assertEquals(0, count("select _id from pharmacy where _id = ?", id));
    }
}
