/*
 * Builds a database file at an older schema version in place of the app's own, closes it, then
 * reopens it through SDB.get() so the upgrade runs, and checks that rows written under the old
 * schema survive beside the columns the current schema adds. oldDatabase deletes the existing file
 * and stamps the old version number first. Each test then adds the tables and rows of its version.
 * It must close its handle before calling SDB.get(), so that the upgrade opens the file itself.
 */
package com.rentadex.android.medhelper.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentadex.android.medhelper.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A database an older version left behind is upgraded when the app first opens it.
 */
public class DBAdapterTest extends AppTestBase {

    /**
     * The app's database file at that version, in place of the one the app made when it started,
     * with the tables the upgrade steps read.
     */
    private static SQLiteDatabase oldDatabase(int version) {
        Application app = RuntimeEnvironment.getApplication();
        // Deleting first makes openOrCreateDatabase create a new empty file rather than open the
        // current-version one, so no table of a later version is left in it.
        app.deleteDatabase(DBAdapter.DATABASE_NAME);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBAdapter.DATABASE_NAME), null);
        // setVersion writes the number into the file's header, and that is the number the upgrade
        // compares with DBAdapter.DATABASE_VERSION to decide which steps to run.
        db.setVersion(version);
        db.execSQL("create table prescription (_id integer primary key autoincrement, name text default '' not null, medname text default '' not null)");
        db.execSQL("create table pharmacy (_id integer primary key autoincrement, name text default '' not null)");
        db.execSQL("create table doctor (_id integer primary key autoincrement, name text default '' not null)");
        return db;
    }

    @Test
    public void upgradingFromVersion19KeepsLastNamesAndMiddleInitials() {
        SQLiteDatabase db = oldDatabase(19);
        // The version-19 user table has separate namefirst, middleinitial and namelast columns but
        // no namecanonical, which the query below reads after the upgrade.
        db.execSQL("create table user (_id integer primary key autoincrement, idnumber text default '' not null,"
                + " name text default '' not null, namefirst text default '' not null, namelast text default '' not null,"
                + " middleinitial text default '' not null, conditions text default '' not null, allergies text default '' not null,"
                + " note text default '' not null, insurance text default '' not null, suspended integer default 0 not null,"
                + " gender integer default 0 not null, height float, dateofbirth integer, trackdaypart integer default 1 not null,"
                + " trackexcercise integer default 1 not null, tracktemperature integer default 1 not null,"
                + " trackpulse integer default 1 not null, trackweight integer default 1 not null, trackglucose integer default 1 not null,"
                + " trackhba1c integer default 1 not null, trackpain integer default 1 not null,"
                + " trackbloodpressure integer default 1 not null, trackoxygen integer default 1 not null)");
        db.execSQL("create table vitals (_id integer primary key autoincrement, time integer default 0 not null,"
                + " userid integer default '1' not null, note text default '' not null, daypart integer default 0 not null,"
                + " daypartprefix integer default 0 not null, excercise integer default 0 not null, temperature float,"
                + " pulse integer, weight float, glucose float, hba1c float, pain integer, systolic integer, diastolic integer, oxygen float)");
        // One user whose name parts the upgrade must keep; the expected canonical value "annblee"
        // is "Ann", "B" and "Lee" lower-cased and joined without spaces.
        db.execSQL("insert into user (name, namefirst, namelast, middleinitial) values ('Ann B Lee', 'Ann', 'Lee', 'B')");
        // The handle is closed so that the next open goes through SDB.get() and its upgrade, not
        // through this raw connection.
        db.close();

        // This first SDB.get() meets the file at version 19, so namecanonical can only exist here
        // if the upgrade added and filled it.
        Cursor c = SDB.get().rawQuery("select namefirst, middleinitial, namelast, namecanonical from user", null);
        c.moveToFirst();
        assertEquals("Ann", c.getString(0));
        assertEquals("B", c.getString(1));
        assertEquals("Lee", c.getString(2));
        assertEquals("annblee", c.getString(3));
        c.close();
    }

    @Test
    public void upgradingFromVersion21KeepsAPrescriptionSpecialtyColumnItAlreadyHas() {
        SQLiteDatabase db = oldDatabase(21);
        db.execSQL("create table user (_id integer primary key autoincrement, name text default '' not null,"
                + " namefirst text default '' not null, namelast text default '' not null, middleinitial text default '' not null)");
        // The specialty column is already present before the upgrade, and the test checks that the
        // upgrade copes with a column it may itself add.
        db.execSQL("alter table prescription add column specialty integer default 0 not null");
        db.execSQL("insert into prescription (name, specialty) values ('Aspirin', 3)");
        db.close();

        SQLiteDatabase upgraded = SDB.get();
        assertEquals(DBAdapter.DATABASE_VERSION, upgraded.getVersion());
        // The note column is missing from the version-21 prescription table, so finding it shows
        // that the upgrade steps ran past 21.
        assertTrue(DBAdapter.hasColumn(upgraded, "prescription", "note"));
        Cursor c = upgraded.rawQuery("select name, specialty from prescription", null);
        c.moveToFirst();
        assertEquals("Aspirin", c.getString(0));
        // A value of 3 rather than the column default 0 shows that the existing specialty column
        // and its data were kept, not recreated.
        assertEquals(3, c.getInt(1));
        c.close();
    }
}
