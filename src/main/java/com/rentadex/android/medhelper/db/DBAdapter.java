/*
 * Opens the app's SQLite database through a SQLiteOpenHelper subclass that either builds a new
 * file from two raw SQL resources or migrates an older file step by step up to DATABASE_VERSION.
 * open creates the helper and calls getWritableDatabase, which makes Android run onCreate for a
 * new file or onUpgrade when the stored version is lower. onUpgrade runs a chain of
 * version-guarded blocks inside one transaction, using hasColumn and hasTable so column additions
 * and data copies are skipped when their target already exists. The static init methods fill the
 * single settings rows (time zone, backup pattern, device data, app data); both paths share them,
 * and each path must make sure those tables and rows exist before calling them.
 */
package com.rentadex.android.medhelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilDynamic;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Has only static members; open, the helper and initAppData all read DATABASE_VERSION from here.
 */
public class DBAdapter {

    /**
     * Base name for the derived constants below, which become medtracker.bak, medtracker.dump,
     * medtracker.properties and medtracker.dump.properties.
     */
    public static final String DATABASE_NAME = "medtracker";
    public static final String DATABASE_BACKUP_NAME = DATABASE_NAME + ".bak";
    public static final String DATABASE_DUMP_FILENAME = DATABASE_NAME + ".dump";
    public static final String DATABASE_PROPERTIES_FILENAME = DATABASE_NAME + ".properties";
    public static final String DATABASE_VERSION_KEY = "database_version";
    public static final String DATABASE_DUMP_PROPERTIES_FILENAME = DATABASE_DUMP_FILENAME + ".properties";
    /**
     * Schema version handed to SQLiteOpenHelper by open and also written as db_version into
     * app_data; a file stored at a lower version goes through onUpgrade with this value as
     * newVersion, and a new value changes the schema only if onUpgrade has a block guarded for it.
     */
    public static final int DATABASE_VERSION = 26;

    /**
     * Builds a fresh helper for the file named databaseID and returns its writable database.
     * getWritableDatabase is the call that triggers onCreate or onUpgrade, so the first open after
     * the version rises is where a migration runs and where any exception from it reaches the
     * caller. The helper is not kept; callers hold only the returned SQLiteDatabase.
     */
    public static SQLiteDatabase open(Context ctx, String databaseID) {


        DatabaseHelper helper = new DatabaseHelper(ctx, databaseID, DATABASE_VERSION);

        SQLiteDatabase database = helper.getWritableDatabase();
        return database;
    }

    static public boolean hasColumn(SQLiteDatabase database, String table, String key) {
        Cursor ti = database.rawQuery("PRAGMA table_info('" + table + "')", null);
        boolean has = false;
        // Every row is scanned even after a match, and the cursor is closed only after the loop
        // ends.
        while (ti.moveToNext()) {
            if ((ti.getString(1)).equals(key)) {
                has = true;
            }
        }
        ti.close();
        return has;
    }

    /**
     * Looks the name up in sqlite_master restricted to type 'table', passing it as a bound
     * argument; names there are unique, so the count is 0 or 1 and true means the table exists. A
     * view or index with the same name does not count.
     */
    static public boolean hasTable(SQLiteDatabase database, String table) {
        Cursor ti = database.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table});
        boolean has = ti.getCount() == 1;
        ti.close();
        return has;
    }

    /**
     * Executes every statement in a raw resource inside one transaction: if any statement fails,
     * its SQLException is rethrown as a RuntimeException and endTransaction in finally rolls back
     * the statements already run, so a half-applied script is never committed. onCreate calls this
     * once for the schema resource and once for the data resource.
     */
    static public void loadfile(Context ctx, SQLiteDatabase database, int resource) {
        String command = "";
        try {


            // The whole resource is read with one read call into a buffer sized by available(),
            // then turned into a string with the platform default charset.
            InputStream mInputStream = ctx.getResources().openRawResource(resource);
            int size;
            size = mInputStream.available();
            byte[] buffer = new byte[size];
            mInputStream.read(buffer);
            mInputStream.close();
            // byte buffer into a string
            command = new String(buffer);
        } catch (IOException ex) {
            // Wrapping keeps the method free of checked exceptions, so a read failure propagates
            // through onCreate and getWritableDatabase to the caller of open.
            throw new RuntimeException(ex);
        }
        // the resource holds semicolon separated statements
        String[] commands = command.split(";");
        // Because the text is split on every semicolon, no statement in the resource may itself
        // contain one, for example inside a string literal, or it would be cut into two invalid
        // pieces. Example: "create table a(x);\ninsert into a values(1);\n" gives three pieces,
        // the last being only a newline.
        try {
            database.beginTransaction();
            for (String execute : commands) {
                // Whitespace-only pieces, such as the one after the final semicolon, are never
                // passed to execSQL.
                if (execute.trim().length() > 0) {
                    database.execSQL(execute);
                }
            }
            // Without this call endTransaction would roll back the whole script even though every
            // statement succeeded.
            database.setTransactionSuccessful();
        } catch (SQLException err) {
            throw new RuntimeException(err);
        } finally {
            // Runs on success and on failure alike, committing when marked successful and rolling
            // back otherwise.
            database.endTransaction();
        }
    }

    /**
     * Sets the timezone column of every user row, since the where clause is null, to the ID of the
     * device's current default time zone. It updates existing rows only and writes to a column
     * that the version 22 upgrade adds, so on a user table without that column the update throws.
     */
    public static void initTimezone(SQLiteDatabase database){
        // Populate the default time zone
        String defaultTimeZoneId = TimeZone.getDefault().getID();
        ContentValues tzCV = new ContentValues();
        tzCV.put("timezone", defaultTimeZoneId);
        database.update("user", tzCV, null, null);
    }


    /**
     * Writes schedule pattern 3 into every backup_schedule row. It inserts nothing, so the version
     * 25 upgrade inserts row 1 first; with an empty table the update changes no row and nothing is
     * stored.
     */
    public static void initBackupSchedule(SQLiteDatabase database) {
        ContentValues tzCV = new ContentValues();
        tzCV.put("schedulepattern", 3);
        database.update("backup_schedule", tzCV, null, null);
    }

    /**
     * Records the device manufacturer, model and Android release string from android.os.Build into
     * every system_data row; like the other init methods it changes only rows that already exist.
     */
    public static void initSystemData(SQLiteDatabase database) {
        ContentValues sdCV = new ContentValues();
        sdCV.put("manufacturer", Build.MANUFACTURER);
        sdCV.put("model", Build.MODEL);
        sdCV.put("os", Build.VERSION.RELEASE);

        database.update("system_data", sdCV, null, null);
    }

    /**
     * Stores the installed package's versionCode and DATABASE_VERSION into every app_data row, so
     * after each create or version 25 upgrade the row reflects the running build.
     */
    public static void initAppData(Context context, SQLiteDatabase database) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed; versionCode keeps its initial 0, which is
            // then written as app_version_code instead of aborting the create or upgrade.
            e.printStackTrace();
        }

        ContentValues sdCV = new ContentValues();
        sdCV.put("app_version_code", versionCode);
        sdCV.put("db_version", DATABASE_VERSION);

        database.update("app_data", sdCV, null, null);

    }

    /**
     * Created by open with a caller-chosen file name; SQLiteOpenHelper compares the version stored
     * in the file with the one given here, runs onCreate or onUpgrade, and records the new version
     * only after that method returns normally.
     */
    protected static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept because onCreate and onUpgrade receive only the database, while loadfile needs a
         * context for resources and initAppData needs one for the package manager.
         */
        protected Context ctx;

        /**
         * Passing a null factory makes the helper use the default cursor implementation; from
         * open, version is always DATABASE_VERSION.
         */
        DatabaseHelper(Context ctx, String databaseID, int version) {
            super(ctx, databaseID, null, version);
            this.ctx = ctx;
        }

        /**
         * Builds a brand-new database: the sql resource is loaded before the data resource, each
         * in its own transaction, and the four init calls run last because they only update rows,
         * so user, backup_schedule, system_data and app_data must already hold their rows from the
         * loaded scripts. An exception from any step escapes, and the version is not recorded.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
            loadfile(ctx, database, R.raw.sql);
            loadfile(ctx, database, R.raw.data);
            initTimezone(database);
            initBackupSchedule(database);
            initSystemData(database);
            initAppData(ctx, database);
        }

        /**
         * Migrates by running, in ascending order, every block whose guard newVersion > n &&
         * oldVersion < n + 1 holds, which means a block targeting version k runs exactly when
         * oldVersion < k <= newVersion. Example: from 20 to 26 the blocks for 21 through 26 run
         * and all earlier ones are skipped; from 4 to 26 nothing targets version 5, so the next
         * block is the one for 6. Every block shares one transaction, so an exception anywhere
         * rolls back all of them, and the keychain and medication drops run afterwards on every
         * upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // The try has only a finally, so an exception still propagates to getWritableDatabase
            // after endTransaction has rolled the blocks back.
            try {
                database.beginTransaction();
                // Version 2: adds prescription number and refill columns, each paired with an
                // update that turns any null in the new column into the same default, then creates
                // the user table with one row.
                if (newVersion > 1 && oldVersion < 2) {
                    Log.v("y", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will not destroy all old data");

                    database.execSQL("Alter table prescription add column prescriptionnumber text default ''  not null");
                    database.execSQL("Update prescription set prescriptionnumber = '' where prescriptionnumber is null");

                    database.execSQL("Alter table prescription add column refillsremaining integer default '0'  not null");
                    database.execSQL("Update prescription set refillsremaining = '0' where refillsremaining is null");


                    database.execSQL("Alter table prescription add column refillamount real default '0'  not null");
                    database.execSQL("Update prescription set refillamount = '0' where refillamount is null");

                    database.execSQL("create table user" +
                            "(_id integer primary key autoincrement," +
                            "conditions text default '' not null," +
                            "allergies text default '' not null," +
                            "note text default '' not null" +
                            ")");

                    // Seeds user row 1; later blocks update user 1 by id, and the version 16 block
                    // takes its first user id from this table, so without a row there that block
                    // throws.
                    database.execSQL("insert into user (_id ) values ('1')");

                }
                // Version 3: adds email to pharmacies and doctors, weekday and alarm to time rows,
                // creates the note table and backfills doselog actual times.
                if (newVersion > 2 && oldVersion < 3) {
                    Log.v("y", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will not destroy all old data");

                    database.execSQL("Alter table pharmacy add column email text default ''  not null");
                    database.execSQL("Update pharmacy set email = '' where email is null");

                    database.execSQL("Alter table doctor add column email text default ''  not null");
                    database.execSQL("Update doctor set email = '' where email is null");

                    database.execSQL("Alter table time add column weekday integer default 0  not null");
                    database.execSQL("Update time set weekday = 0 where weekday is null");

                    database.execSQL("Alter table time add column alarm integer default 1  not null");
                    database.execSQL("Update time set alarm = 1 where alarm is null");

                    database.execSQL("create table note ("
                            + "_id integer primary key autoincrement,"
                            + "note text default '' not null,"
                            + "time long default 0 not null"
                            + ")"
                    );


                    // A dose with actualtime 0 takes its scheduled time, e.g. scheduledtime 1000
                    // and actualtime 0 become 1000 and 1000; rows with a nonzero actualtime are
                    // left unchanged.
                    database.execSQL("Update doselog set actualtime = scheduledtime where actualtime=0");
                }


                // Version 4: the Alter sits in its own try so that, when the column already
                // exists, the SQLException is swallowed and the null backfill still runs within
                // the same transaction.
                if (newVersion > 3 && oldVersion < 4) {
                    Log.v("y", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will not destroy all old data");

                    try {
                        database.execSQL("Alter table prescription add column currentinventory real default 0 not null");
                    } catch (SQLException err) {
                        // the column may already exist
                    }
                    database.execSQL("Update prescription set currentinventory = 0 where currentinventory is null");
                }

                // Version 6: recomputes currentinventory as inventory minus the sum of
                // actualdosage over that prescription's doselog rows at or after inventorysetdate.
                // Example: inventory 30 with logged doses 1, 1 and 2 since the set date gives 26;
                // with no such rows the sum is null, coalesce makes it 0, and the result stays 30.
                if (newVersion > 5 && oldVersion < 6) {
                    database.execSQL("Update prescription set currentinventory = (prescription.inventory - coalesce((Select sum(actualdosage) from doselog where prescriptionid=prescription._id and actualtime>=inventorysetdate),0) )");
                }

                // Version 7: for each timestamp column, the current value is first copied into a
                // new column ending in dynamic and only then is the offset from Clock.getOffset()
                // added to the original; reversing the order would store the shifted value in
                // both.
                if (newVersion > 6 && oldVersion < 7) {
                    Log.e("y", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will not destroy all old data");

                    // Read once and concatenated into every statement below, so every shifted
                    // column moves by the same amount.
                    int offset = Clock.getOffset();

                    // The note table follows the same copy-then-shift order as prescription and
                    // doselog below.
                    database.execSQL("Alter table note add column timedynamic integer default 0 not null");
                    database.execSQL("Update note set timedynamic = time");
                    database.execSQL("Update note set time = (time + "+offset+")");

                    database.execSQL("Alter table prescription add column startdatedynamic integer default 0 not null");
                    database.execSQL("Alter table prescription add column enddatedynamic integer default 0 not null");
                    database.execSQL("Alter table prescription add column inventorysetdatedynamic integer default 0 not null");
                    database.execSQL("Update prescription set startdatedynamic = startdate");
                    database.execSQL("Update prescription set enddatedynamic = enddate");
                    database.execSQL("Update prescription set inventorysetdatedynamic = inventorysetdate");
                    // startdate gets its copy above but is not shifted with the other columns; the
                    // loop below applies its own rule per row.
                    database.execSQL("Update prescription set enddate = (enddate + "+offset+")");
                    database.execSQL("Update prescription set inventorysetdate = (inventorysetdate + "+offset+")");


                    // No statement above has changed startdate yet, so the values read here are
                    // the unshifted ones that were also copied into startdatedynamic.
                    Cursor cursor_startdate = database.rawQuery("select _id, startdate from prescription", null);
                    while (cursor_startdate.moveToNext()) {
                        long id = cursor_startdate.getLong(0);
                        long startdate = cursor_startdate.getLong(1);

                        long offset_startdate;
                        // A start date at exactly midnight is only shifted by the offset.
                        if (startdate== CalendarUtilDynamic.startOfDayInMillis(startdate)) {
                            offset_startdate = startdate + offset;
                        } else {
                            // Any other start date moves to the start of the following day.
                            offset_startdate = CalendarUtilStatic.startOfDayInMillis(CalendarUtilStatic.addDays(startdate+offset, 1));
                        }

                        // Each row is written back by its own _id, and only startdate changes, so
                        // the rows still to be read from the cursor are unaffected.
                        database.execSQL("update prescription set startdate="+offset_startdate+" where _id="+id);
                    }
                    cursor_startdate.close();

                    // The doselog times are copied and shifted the same way before the per-row
                    // pass below reads them.
                    database.execSQL("Alter table doselog add column scheduledtimedynamic integer default 0 not null");
                    database.execSQL("Update doselog set scheduledtimedynamic = scheduledtime");
                    database.execSQL("Update doselog set scheduledtime = (scheduledtime + "+offset+")");

                    database.execSQL("Alter table doselog add column actualtimedynamic integer default 0 not null");
                    database.execSQL("Update doselog set actualtimedynamic = actualtime");
                    database.execSQL("Update doselog set actualtime = (actualtime + "+offset+")");

                    // Schedule type 0 keeps its reminder time of day; the others take the actual time
                    Cursor cursor_scheduledtime = database.rawQuery("select _id, remindertime, scheduledtime, scheduletype, actualtime from doselog", null);
                    // This query runs after the shifts, so scheduledtime and actualtime read here
                    // already include the offset.
                    while (cursor_scheduledtime.moveToNext()) {
                        long id = cursor_scheduledtime.getLong(0);
                        int remindertime = cursor_scheduledtime.getInt(1);
                        long scheduledtime = cursor_scheduledtime.getLong(2);
                        int scheduletype = cursor_scheduledtime.getInt(3);
                        long actualtime = cursor_scheduledtime.getLong(4);
                        ContentValues cv = new ContentValues();
                        // Type 0 rows rebuild scheduledtime from their stored reminder time of day
                        // through DateUtilStatic.timeofdayToMillis; every other type takes its
                        // reminder time of day from actualtime and sets scheduledtime equal to
                        // actualtime.
                        if (scheduletype==0) {
                            cv.put("scheduledtime", DateUtilStatic.timeofdayToMillis(remindertime,scheduledtime));
                        } else {
                            cv.put("remindertime", DateUtilStatic.timeofday(actualtime));
                            cv.put("scheduledtime", actualtime);
                        }
                        // One update per row, keyed by _id, so rows of different schedule types
                        // never share a statement.
                        database.update("doselog", cv, "_id=" + id, null);
                    }
                    cursor_scheduledtime.close();
                }

                // Version 8: replaces the old single pattern code with a pattern plus an interval;
                // the new interval column defaults to 1.
                if (newVersion > 7 && oldVersion < 8) {
                    database.execSQL("Alter table prescription add column interval integer default 1 not null");

                    // Map the old schedule patterns to a pattern plus an interval
                    Cursor cursor = database.rawQuery("select _id, schedulepattern from prescription", null);
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        int schedulepattern = cursor.getInt(1);
                        ContentValues cv = new ContentValues();
                        // Worked mapping: 6 becomes pattern 2 with interval 1, 5 becomes pattern 1
                        // with interval 1, 4, 3, 2 and 1 become pattern 0 with intervals 14, 3, 7
                        // and 2, and any other value, 0 included, becomes pattern 0 with interval
                        // 1. Each row is read once from the cursor, so a value written here is not
                        // mapped a second time.
                        if (schedulepattern==6) {
                            cv.put("schedulepattern",2);
                            cv.put("interval",1);
                        } else if (schedulepattern==5) {
                            cv.put("schedulepattern",1);
                            cv.put("interval",1);
                        } else if (schedulepattern==4) {
                            cv.put("schedulepattern",0);
                            cv.put("interval",14);
                        } else if (schedulepattern==3) {
                            cv.put("schedulepattern",0);
                            cv.put("interval",3);
                        } else if (schedulepattern==2) {
                            cv.put("schedulepattern",0);
                            cv.put("interval",7);
                        } else if (schedulepattern==1) {
                            cv.put("schedulepattern",0);
                            cv.put("interval",2);
                        } else {
                            cv.put("schedulepattern",0);
                            cv.put("interval",1);
                        }
                        database.update("prescription", cv, "_id=" + id, null);
                    }
                    cursor.close();
                }

                if (newVersion > 8 && oldVersion < 9) {
                    // Add columns to the prescription table to track expiration information.
                    database.execSQL("Alter table prescription add column trackexpiration integer default 0 not null");
                    database.execSQL("Alter table prescription add column expirationdatestatic integer default 0 not null");
                    database.execSQL("Alter table prescription add column lotnumber text default '' not null");
                    // Every existing prescription gets tracking off, an empty lot number and an
                    // expiration date equal to its start date.
                    database.execSQL("Update prescription set trackexpiration = 0, expirationdatestatic=prescription.startdate, lotnumber = ''");

                    database.execSQL("create table appointment ("
                            + "_id integer primary key autoincrement, "
                            + "time integer default 0 not null, "
                            + "earlyminutes integer default 0 not null, "
                            + "type integer default 0 not null, "
                            + "note text default '' not null, "
                            + "category integer default 0 not null, "
                            + "foreignid integer default 0 not null, "
                            + "notify integer default 1 not null, "
                            + "label text default '' not null"
                            +")");
                    // Index on time for queries that filter or sort appointments by their time.
                    database.execSQL("create index appointment_time on appointment (time)");

                }
                if (newVersion > 9 && oldVersion < 10) {
                    // placeholder prescription with id -1
                    database.execSQL(
                            "insert into prescription (_id, startdate, startdatedynamic, enddate, enddatedynamic, schedulepattern, scheduletype) values ('-1', '0', '0', '0', '0', '0', '0')"
                    );
                    // offsettime gets its own index, like time above.
                    database.execSQL("Alter table appointment add column offsettime integer default 0 not null");
                    database.execSQL("create index appointment_offsettime on appointment (offsettime)");

                }
                // Versions 11 and 12: delete a doselog row whose own _id is -1, then every doselog
                // row pointing at the prescription with _id -1 inserted by version 10.
                if (newVersion > 10 && oldVersion < 11) {
                    database.execSQL("delete from doselog where _id='-1'");
                }
                if (newVersion > 11 && oldVersion < 12) {
                    database.execSQL("delete from doselog where prescriptionid='-1'");
                }
                // "if not exists" lets this run even when a keychain table is already there; the
                // table is dropped again after every upgrade.
                if (newVersion > 12 && oldVersion < 13) {
                    // create the keychain table.
                    database.execSQL("create table if not exists keychain("
                                    + "_id integer primary key autoincrement,"
                                    + "publickey text default '' not null,"
                                    + "privatekey text default '' not null,"
                                    + "nickname text default '' not null,"
                                    + "automaticreporting integer default 0 not null,"
                                    + "timeofday integer default 0 not null"
                                + ");"
                    );

                }

                if (newVersion > 13 && oldVersion < 14) {
                    // The columns may already exist, so only the missing ones are added.

                    if (!hasColumn(database,"prescription","medname")) {
                        database.execSQL("Alter table prescription add column medname text default '' not null");
                    }
                    if (!hasColumn(database,"prescription","sideeffects")) {
                        database.execSQL("Alter table prescription add column sideeffects text default '' not null");
                    }
                    if (!hasColumn(database,"prescription","reactions")) {
                        database.execSQL("Alter table prescription add column reactions text default '' not null");
                    }
                    if (!hasColumn(database,"prescription","takewith")) {
                        database.execSQL("Alter table prescription add column takewith text default '' not null");
                    }
                    if (!hasColumn(database,"prescription","userid")) {
                        database.execSQL("Alter table prescription add column userid integer default '-1' not null");
                    }

                    // If the medication table exists, copy its data into the joined prescription rows.
                    if (hasTable(database,"medication")) {
                        // Inner join: only prescriptions whose medicationid matches a medication
                        // row are updated; the rest keep the column defaults, empty text and
                        // userid -1.
                        Cursor cursor = database.rawQuery("select prescription._id, medication.sideeffects, medication.reactions, medication.takewith, medication.name from prescription inner join medication on prescription.medicationid=medication._id", new String[]{});
                        while (cursor.moveToNext()) {
                            ContentValues cv = new ContentValues();
                            cv.put("sideeffects",cursor.getString(1));
                            cv.put("reactions",cursor.getString(2));
                            cv.put("takewith",cursor.getString(3));
                            cv.put("medname",cursor.getString(4));
                            // userid -1 here is temporary, since the version 15 block sets every
                            // prescription to user 1.
                            cv.put("userid",-1);

                            // The id is bound as a string argument; the cursor returned it with
                            // getInt.
                            database.update("prescription",cv,"_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
                        }
                        cursor.close();
                    }

                }

                if (newVersion > 14 && oldVersion < 15) {
                    // multiple user profiles

                    if (!hasColumn(database,"user","name")) {
                        database.execSQL("Alter table user add column name text default '' not null");
                    }
                    if (!hasColumn(database,"user","idnumber")) {
                        database.execSQL("Alter table user add column idnumber text default '' not null");
                    }
                    if (!hasColumn(database,"user","insurance")) {
                        database.execSQL("Alter table user add column insurance text default '' not null");
                    }
                    if (!hasColumn(database,"user","publickey")) {
                        database.execSQL("Alter table user add column publickey text default '' not null");
                    }
                    if (!hasColumn(database,"user","privatekey")) {
                        database.execSQL("Alter table user add column privatekey text default '' not null");
                    }
                    if (!hasColumn(database,"user","automaticreporting")) {
                        database.execSQL("Alter table user add column automaticreporting integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","timeofday")) {
                        database.execSQL("Alter table user add column timeofday integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","login")) {
                        database.execSQL("Alter table user add column login text default '' not null");
                    }
                    if (!hasColumn(database,"user","password")) {
                        database.execSQL("Alter table user add column password text default '' not null");
                    }
                    // Notes and appointments added as new columns default to user 1, the row
                    // version 2 created.
                    if (!hasColumn(database,"note","userid")) {
                        database.execSQL("Alter table note add column userid integer default 1 not null");
                    }
                    if (!hasColumn(database,"appointment","userid")) {
                        database.execSQL("Alter table appointment add column userid integer default 1 not null");
                    }

                    // move the first keychain entry into user 1
                    if (hasTable(database,"keychain")) {
                        Cursor cursor = database.rawQuery("Select publickey, privatekey, nickname, automaticreporting from keychain where _id = 1", null);
                        // Only keychain row 1 is read; if it is missing, moveToFirst returns false
                        // and user 1 keeps its defaults. The copy has to happen in this block
                        // because keychain is dropped at the end of every upgrade.
                        if (cursor.moveToFirst()) {
                            String publickey = cursor.getString(0);
                            String privatekey = cursor.getString(1);
                            String name = cursor.getString(2);
                            int auto = cursor.getInt(3);
                            ContentValues ucv = new ContentValues();
                            ucv.put("publickey", publickey);
                            ucv.put("privatekey", privatekey);
                            ucv.put("name", name);
                            ucv.put("automaticreporting", auto);
                            database.update("user", ucv, "_id = 1", null);
                        }
                        cursor.close();
                    }

                    database.execSQL("create table if not exists prefs("
                            + "_id integer primary key autoincrement, "
                            + "profileenabled integer default 0 not null"
                            + ")"
                    );
                    // replace into deletes an existing row 1 and inserts it again, so
                    // profileenabled returns to its default 0; when no row 1 exists it is simply
                    // created.
                    database.execSQL("replace into prefs (_id ) values ('1')");

                    // ensure proper userids
                    database.execSQL("update prescription set userid=1");

                }

                // Version 16 makes doctors and pharmacies per-user records, copying them for every
                // additional profile.
                if (newVersion > 15 && oldVersion < 16) {
                    // Doctors and pharmacies get a userid
                    if (!hasColumn(database, "doctor", "userid")) {
                        database.execSQL("Alter table doctor add column userid integer default '1' not null");
                    }
                    if (!hasColumn(database, "pharmacy", "userid")) {
                        database.execSQL("Alter table pharmacy add column userid integer default '1' not null");
                    }

                    // Ids come back in the cursor's order, as the query has no order by; that
                    // first id becomes the owner of all existing doctors and pharmacies.
                    Cursor cursor = database.rawQuery("select _id from user",null);
                    List<Long> userids = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        userids.add(cursor.getLong(0));
                    }
                    cursor.close();

                    // The first user owns all existing doctors and pharmacies; every other user
                    // gets its own copies, and its prescriptions and appointments are pointed at them.
                    long defaultUserID = userids.get(0);
                    // userids.get(0) above throws IndexOutOfBoundsException when the user table is
                    // empty, which aborts the upgrade. Every doctor and pharmacy, including rows
                    // with _id -1, is assigned to that first user.
                    database.execSQL("update doctor set userid="+defaultUserID);
                    database.execSQL("update pharmacy set userid="+defaultUserID);

                    // Starts at index 1 so the first user keeps the originals. Example: users 1
                    // and 2 with doctors 5 and 6; for user 2, doctor 5 is inserted again, say as
                    // 9, with userid 2, then user 2's prescriptions with doctorid 5 and its type 0
                    // appointments with foreignid 5 are pointed at 9; doctor 6 is handled the same
                    // way.
                    for (int index=1;index<userids.size();index++) {

                        D.D(" user:"+userids.get(index));
                        long userid = userids.get(index);

                        // _id > 0 leaves the -1 row uncopied; copies carry another user's id, so
                        // the userid=defaultUserID filter never picks them up again for later
                        // users.
                        Cursor doctor_cursor = database.rawQuery("select _id, name, phone, website, note, email from doctor where _id > 0 and userid="+defaultUserID, null);
                        while (doctor_cursor.moveToNext()) {
                            D.D(" doctor:"+doctor_cursor.getLong(0));
                            ContentValues cv = new ContentValues();
                            cv.put("name",doctor_cursor.getString(1));
                            cv.put("phone",doctor_cursor.getString(2));
                            cv.put("website",doctor_cursor.getString(3));
                            cv.put("note",doctor_cursor.getString(4));
                            cv.put("email",doctor_cursor.getString(5));
                            cv.put("userid",userid);
                            long doctorid = database.insert("doctor", null, cv);
                            // Limited to this user's rows, so other users' prescriptions keep
                            // pointing at the original doctor id.
                            database.execSQL("update prescription set doctorid="+doctorid+" where userid=" + userid + " and doctorid = "+doctor_cursor.getLong(0));
                            // Here type 0 appointments are the ones whose foreignid is treated as
                            // a doctor id; below, type 1 is treated as a pharmacy id.
                            database.execSQL("update appointment set foreignid="+doctorid+" where userid=" + userid + " and foreignid = "+doctor_cursor.getLong(0)+" and type=0");
                        }
                        doctor_cursor.close();

                        // Pharmacies are copied by the same steps as doctors, each copy replacing
                        // the old id in this user's prescriptions and type 1 appointments.
                        Cursor pharmacy_cursor = database.rawQuery("select _id, name, phone, website, note, email from pharmacy where _id > 0 and userid="+defaultUserID, null);
                        while (pharmacy_cursor.moveToNext()) {
                            ContentValues cv = new ContentValues();
                            cv.put("name",pharmacy_cursor.getString(1));
                            cv.put("phone",pharmacy_cursor.getString(2));
                            cv.put("website",pharmacy_cursor.getString(3));
                            cv.put("note",pharmacy_cursor.getString(4));
                            cv.put("email",pharmacy_cursor.getString(5));
                            cv.put("userid",userid);
                            long pharmacyid = database.insert("pharmacy", null, cv);
                            database.execSQL("update prescription set pharmacyid="+pharmacyid+" where userid=" + userid + " and pharmacyid = "+pharmacy_cursor.getLong(0));
                            database.execSQL("update appointment set foreignid="+pharmacyid+" where userid=" + userid + " and foreignid = "+pharmacy_cursor.getLong(0)+" and type=1");
                        }
                        pharmacy_cursor.close();
                    }

                    // give every unnamed profile its own default name
                    database.execSQL("update user set name='Profile ' || _id where user.name='' or name is null");
                }

                // Version 17 moves the rows with _id -1 to 0 and clears every doctor or pharmacy
                // reference that crosses users.
                if (newVersion > 16 && oldVersion < 17) {
                    // move the -1 placeholder rows and references to 0
                    database.execSQL("update doctor set _id=0, userid=0 where _id=-1");
                    database.execSQL("update pharmacy set _id=0, userid=0 where _id=-1");
                    database.execSQL("update prescription set _id=0, userid=0 where _id=-1");
                    // References still holding -1 are moved to 0 so they keep matching the rows
                    // renumbered just above.
                    database.execSQL("update appointment set foreignid=0 where foreignid=-1");
                    database.execSQL("update prescription set doctorid=0 where doctorid=-1");
                    database.execSQL("update prescription set pharmacyid=0 where pharmacyid=-1");

                    // clear references to doctors and pharmacies of another user
                    database.execSQL("update appointment set foreignid=0 "
                                    +"where _id in "
                                        +"(select appointment._id "
                                        +"from appointment,  doctor "
                                        +"where appointment.foreignid = doctor._id "
                                        +" and doctor.userid != appointment.userid "
                                        +"and appointment.type=0 "
                                        +"and appointment.foreignid!=0)"
                    );
                    // Same rule for type 1 appointments: a foreignid naming a pharmacy owned by a
                    // different user is reset to 0; foreignid 0 is excluded from the match.
                    database.execSQL("update appointment set foreignid=0 "
                                    +"where _id in "
                                        +"(select appointment._id "
                                        +"from appointment,  pharmacy "
                                        +"where appointment.foreignid = pharmacy._id "
                                        +" and pharmacy.userid != appointment.userid "
                                        +"and appointment.type=1 "
                                        +"and appointment.foreignid!=0)"
                    );

                    // A prescription whose doctor belongs to a different user loses that link and
                    // gets doctorid 0.
                    database.execSQL("update prescription set doctorid=0 "
                                    +"where _id in "
                                    +"(select prescription._id "
                                    +"from prescription,  doctor "
                                    +"where prescription.doctorid = doctor._id "
                                    +" and doctor.userid != prescription.userid "
                                    +"and prescription.doctorid!=0)"
                    );
                    // The same reset applies to pharmacy links on prescriptions.
                    database.execSQL("update prescription set pharmacyid=0 "
                                    +"where _id in "
                                    +"(select prescription._id "
                                    +"from prescription,  pharmacy "
                                    +"where prescription.pharmacyid = pharmacy._id "
                                    +" and pharmacy.userid != prescription.userid "
                                    +"and prescription.pharmacyid!=0)"
                    );
                }

                // Version 18 adds the suspended flag only when the column is missing.
                if (newVersion > 17 && oldVersion < 18) {
                    if (!hasColumn(database,"user","suspended")) {
                        database.execSQL("Alter table user add column suspended integer default 0 not null");
                    }
                }

                if (newVersion > 18 && oldVersion < 19) {
                    // version 19 adds many new fields to the user table and adds the new vitals table

                    database.execSQL(
                            "alter table user RENAME TO tmp_user"
                    );

                    // Rebuilds user by rename, create, copy and drop, keeping every _id so stored
                    // user ids elsewhere still match. The name columns use collate nocase, so
                    // comparisons and sorts on them ignore ASCII letter case.
                    database.execSQL(
                            "create table user ( "
                            + "_id integer primary key autoincrement,\n"
                            + "                   idnumber text default '' not null,\n"
                            + "                   name text default '' not null collate nocase,\n"
                            + "                   namefirst text default '' not null collate nocase,\n"
                            + "                   namelast text default '' not null collate nocase,\n"
                            + "                   middleinitial text default '' not null collate nocase,\n"
                            + "                   conditions text default '' not null,\n"
                            + "                   allergies text default '' not null,\n"
                            + "                   note text default '' not null,\n"
                            + "                   insurance text default '' not null,\n"
                            + "                   suspended integer default 0 not null,\n"
                            + "                   gender integer default 0 not null,"
                            + "                   height float,"
                            + "                   dateofbirth integer,"
                            + "                   trackdaypart integer default 1 not null,"
                            + "                   trackexcercise integer default 1 not null,"
                            + "                   tracktemperature integer default 1 not null,"
                            + "                   trackpulse integer default 1 not null,"
                            + "                   trackweight integer default 1 not null,"
                            + "                   trackglucose integer default 1 not null,"
                            + "                   trackhba1c integer default 1 not null,"
                            + "                   trackpain integer default 1 not null,"
                            + "                   trackbloodpressure integer default 1 not null,"
                            + "                   trackoxygen integer default 1 not null"
                            + ")"
                    );

                    // The old name fills both name and namefirst; columns not listed take their
                    // defaults, tracking flags 1, gender 0, height and dateofbirth null. Old
                    // columns missing from the new table, such as publickey, privatekey, login,
                    // password and timeofday, are not copied and disappear with tmp_user.
                    database.execSQL(
                            "insert into user (_id, idnumber, name, namefirst, conditions, allergies, note, insurance, suspended) "
                            + " select _id, idnumber, name,      name, conditions, allergies, note, insurance, suspended"
                            + " from tmp_user"
                    );

                    database.execSQL(
                            "drop table tmp_user"
                    );

                    // Measurement columns are nullable without defaults, so an unrecorded value
                    // stays null rather than becoming 0.
                    database.execSQL(
                            "create table vitals (" +
                                    "_id integer primary key autoincrement, " +
                                    "time integer default 0 not null, " +
                                    "userid integer default '1' not null, " +
                                    "note text default '' not null, " +
                                    "daypart integer default 0 not null, " +
                                    "daypartprefix integer default 0 not null, " +
                                    "excercise integer default 0 not null, " +
                                    "temperature float, " +
                                    "pulse integer, " +
                                    "weight float, " +
                                    "glucose float, " +
                                    "hba1c float, " +
                                    "pain integer, " +
                                    "systolic integer, " +
                                    "diastolic integer, " +
                                    "oxygen float" +
                                    ")"
                    );
                    // Creates an index named vitals_time over the time column of appointment; the
                    // version 20 block drops the index by that name and creates it again over
                    // vitals.
                    database.execSQL(
                            "create index vitals_time on appointment (time)"
                    );
                }

                // Version 20 rebuilds user and vitals with the same rename, create, copy and drop
                // steps as version 19.
                if (newVersion > 19 && oldVersion < 20) {
                    // Rebuild the user and vitals tables to rename the excercise columns to exercise

                    database.execSQL(
                            "alter table user RENAME TO tmp_user"
                    );

                    // The new user schema matches the version 19 one except that the tracking flag
                    // is spelled trackexercise.
                    database.execSQL(
                            "create table user ( "
                                    + "_id integer primary key autoincrement,\n"
                                    + "                   idnumber text default '' not null,\n"
                                    + "                   name text default '' not null collate nocase,\n"
                                    + "                   namefirst text default '' not null collate nocase,\n"
                                    + "                   namelast text default '' not null collate nocase,\n"
                                    + "                   middleinitial text default '' not null collate nocase,\n"
                                    + "                   conditions text default '' not null,\n"
                                    + "                   allergies text default '' not null,\n"
                                    + "                   note text default '' not null,\n"
                                    + "                   insurance text default '' not null,\n"
                                    + "                   suspended integer default 0 not null,\n"
                                    + "                   gender integer default 0 not null,"
                                    + "                   height float,"
                                    + "                   dateofbirth integer,"
                                    + "                   trackdaypart integer default 1 not null,"
                                    + "                   trackexercise integer default 1 not null,"
                                    + "                   tracktemperature integer default 1 not null,"
                                    + "                   trackpulse integer default 1 not null,"
                                    + "                   trackweight integer default 1 not null,"
                                    + "                   trackglucose integer default 1 not null,"
                                    + "                   trackhba1c integer default 1 not null,"
                                    + "                   trackpain integer default 1 not null,"
                                    + "                   trackbloodpressure integer default 1 not null,"
                                    + "                   trackoxygen integer default 1 not null"
                                    + ")"
                    );

                    // trackexcercise is selected into trackexercise while all other columns copy
                    // under the same names, _id included.
                    database.execSQL(
                            "insert into user (_id, idnumber, name, namefirst, namelast, middleinitial, conditions, allergies, note, insurance, suspended, gender, height, dateofbirth, trackdaypart, trackexercise,  tracktemperature, trackpulse, trackweight, trackglucose, trackhba1c, trackpain, trackbloodpressure, trackoxygen)"
                                    + "         select _id, idnumber, name, namefirst, namelast, middleinitial, conditions, allergies, note, insurance, suspended, gender, height, dateofbirth, trackdaypart, trackexcercise, tracktemperature, trackpulse, trackweight, trackglucose, trackhba1c, trackpain, trackbloodpressure, trackoxygen"
                                    + " from tmp_user"
                    );

                    database.execSQL(
                            "drop table tmp_user"
                    );

                    // vitals is renamed first so the new table can take its name; the copy below
                    // reads from tmp_vitals.
                    database.execSQL(
                            "alter table vitals RENAME TO tmp_vitals"
                    );



                    database.execSQL(
                            "create table vitals (" +
                                    "_id integer primary key autoincrement, " +
                                    "time integer default 0 not null, " +
                                    "userid integer default '1' not null, " +
                                    "note text default '' not null, " +
                                    "daypart integer default 0 not null, " +
                                    "daypartprefix integer default 0 not null, " +
                                    "exercise integer default 0 not null, " +
                                    "temperature float, " +
                                    "pulse integer, " +
                                    "weight float, " +
                                    "glucose float, " +
                                    "hba1c float, " +
                                    "pain integer, " +
                                    "systolic integer, " +
                                    "diastolic integer, " +
                                    "oxygen float" +
                                    ")"
                    );

                    // "if exists" lets this run whether or not an index with that name is present,
                    // and removing it frees the name for the index over vitals(time).
                    database.execSQL(
                            "drop index if exists vitals_time"
                    );
                    database.execSQL(
                            "create index vitals_time on vitals (time)"
                    );





                    // Copies each vitals row with its _id, moving the old excercise values into
                    // the exercise column.
                    database.execSQL(
                            "insert into vitals (_id, time, userid, note, daypart, daypartprefix, exercise,  temperature, pulse, weight, glucose, hba1c, pain, systolic, diastolic, oxygen)" +
                                    "           select _id, time, userid, note, daypart, daypartprefix, excercise, temperature, pulse, weight, glucose, hba1c, pain, systolic, diastolic, oxygen" +
                                    " from tmp_vitals"
                    );

                    // Dropped only after the copy has succeeded; a failed copy throws before this
                    // point and the transaction rolls back.
                    database.execSQL(
                            "drop table tmp_vitals"
                    );






                }

                // Version 21 example: a row with name '' and medname 'Aspirin' ends with name
                // 'Aspirin' and medname ''; rows with a nonempty name are left untouched, medname
                // included.
                if (newVersion > 20 && oldVersion < 21) {
                    // Move medname into name where name is empty.
                    database.execSQL("update prescription set name=medname, medname='' where name=''");
                }

                if (newVersion > 21 && oldVersion < 22) {
                    // Add column timezone to the user table.
                    if (!hasColumn(database,"user","timezone")) {
                        // Existing rows first get 'UTC'; the initTimezone call at the end of this
                        // block then sets every user to the device zone, and it has to follow this
                        // Alter because it writes this column.
                        database.execSQL("Alter table user add column timezone text default 'UTC' not null");
                    }
                    if (!hasColumn(database,"prescription","note")) {
                        database.execSQL("Alter table prescription add column note text default '' not null");
                    }
                    if (!hasColumn(database,"prescription","specialty")) {
                        database.execSQL("Alter table prescription add column specialty integer default 0 not null");
                    }
                    // Add columns to the pharmacy table
                    if (!hasColumn(database,"pharmacy","fax")) {
                        database.execSQL("Alter table pharmacy add column fax text default '' not null");
                    }
                    if (!hasColumn(database,"pharmacy","address")) {
                        database.execSQL("Alter table pharmacy add column address text default '' not null");
                    }
                    // Add columns to the doctor table
                    if (!hasColumn(database,"doctor","fax")) {
                        database.execSQL("Alter table doctor add column fax text default '' not null");
                    }
                    if (!hasColumn(database,"doctor","address")) {
                        database.execSQL("Alter table doctor add column address text default '' not null");
                    }
                    if (!hasColumn(database,"doctor","specialty")) {
                        database.execSQL("Alter table doctor add column specialty text default '' not null");
                    }
                    // populate the default time zone
                    initTimezone(database);
                }

                if (newVersion > 22 && oldVersion < 23) {
                    // sync columns for the user table
                    if (!hasColumn(database,"user","namecanonical")) {
                        database.execSQL("Alter table user add column namecanonical text default '' not null");
                    }
                    if (!hasColumn(database,"user","username")) {
                        database.execSQL("Alter table user add column username text default '' not null");
                    }
                    if (!hasColumn(database,"user","username_canonical")) {
                        database.execSQL("Alter table user add column username_canonical text default '' not null");
                    }
                    if (!hasColumn(database,"user","csanchor")) {
                        database.execSQL("Alter table user add column csanchor integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","csuuid")) {
                        database.execSQL("Alter table user add column csuuid integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","cssyncable")) {
                        database.execSQL("Alter table user add column cssyncable integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","cssyncrequest")) {
                        database.execSQL("Alter table user add column cssyncrequest integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","cssynclastsync")) {
                        database.execSQL("Alter table user add column cssynclastsync integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","cskey")) {
                        database.execSQL("Alter table user add column cskey integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","csdirty")) {
                        // csdirty defaults to 1, unlike the other sync columns, so every existing
                        // user starts with it set.
                        database.execSQL("Alter table user add column csdirty integer default 1 not null");
                    }
                    if (!hasColumn(database,"user","csdeleted")) {
                        database.execSQL("Alter table user add column csdeleted integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","cssyncstamp")) {
                        database.execSQL("Alter table user add column cssyncstamp integer default 0 not null");
                    }
                    if (!hasColumn(database,"user","cssynctoken")) {
                        database.execSQL("Alter table user add column cssynctoken integer default 0 not null");
                    }

                    // Example: namefirst 'Ann', middleinitial 'B', namelast 'Lee' gives 'annblee',
                    // with nothing between the parts; the not null defaults keep the concatenation
                    // from becoming null.
                    database.execSQL("update user set namecanonical= lower(namefirst || middleinitial || namelast)");
                }

                // Version 24 adds csrights only when the column is missing.
                if (newVersion > 23 && oldVersion < 24) {
                    if (!hasColumn(database,"user","csrights")) {
                        database.execSQL("Alter table user add column csrights integer default 0 not null");
                    }
                }

                if (newVersion > 24 && oldVersion < 25) {
                    // create backup_schedule table
                    database.execSQL("create table backup_schedule ("
                                    + "_id integer primary key autoincrement, "
                                    + "schedulepattern integer default 0 not null, "
                                    + "interval integer default 1 not null, "
                                    + "time integer default 0 not null, "
                                    + "weekday integer default 7 not null, "
                                    + "dayofmonth integer default 1 not null, "
                                    + "state integer default 0 not null"
                                + ")"
                    );
                    // Row 1 must exist before initBackupSchedule runs, because that method only
                    // updates rows.
                    database.execSQL("insert into backup_schedule (_id ) values ('1')");
                    // seed the schedule pattern
                    initBackupSchedule(database);

                    // Unlike most tables here, these text columns are not declared not null.
                    database.execSQL("create table system_data ("
                                    + "_id integer primary key autoincrement, "
                                    + "manufacturer text default '', "
                                    + "model text default '', "
                                    + "os text default ''"
                                + ")"
                    );

                    // As with backup_schedule, the row is inserted before initSystemData so its
                    // update has a row to change.
                    database.execSQL("insert into system_data (_id ) values ('1')");
                    initSystemData(database);

                    database.execSQL("create table app_data ("
                            + "_id integer primary key autoincrement, "
                                    + "app_version_code float default 0 not null, "
                                    + "db_version float default 0 not null, "
                                        + "acceptance_of_terms integer default 0 not null, "
                                        + "agreement_file_length long default 0 not null"
                                + ")"
                    );

                    // initAppData uses the helper's stored context to look up the package version.
                    database.execSQL("insert into app_data (_id ) values ('1')");
                    initAppData(ctx, database);
                }
                // Version 26 adds agreement_file_datetime to app_data, with 0 for the existing
                // row.
                if (newVersion > 25 && oldVersion < 26) {
                    database.execSQL("Alter table app_data add column agreement_file_datetime long default 0 not null");
                }

                // Reached only when every block that ran finished without an exception.
                database.setTransactionSuccessful();
            } finally {
                // Commits if marked successful, otherwise rolls back, and runs even while an
                // exception is propagating.
                database.endTransaction();
            }
            // Runs after the transaction above has ended, on every upgrade whatever the versions;
            // "if exists" makes it do nothing once the table is gone. For upgrades that ran them,
            // versions 14 and 15 copied the medication and keychain data before these drops.
            database.execSQL("drop table if exists keychain");
            database.execSQL("drop table if exists medication");
        }
    }
}
