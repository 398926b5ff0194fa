package com.rentadex.android.medhelper.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Util with methods used to dump data to file
 */
class DBUtils {

    static ArrayList<String> getTableNames(SQLiteDatabase db) {
        ArrayList<String> results = new ArrayList<>();
        // LIKE without wildcards acts as a case-insensitive equality test here, leaving out only
        // those two internal tables.
        String sql = "SELECT name FROM sqlite_master"
                + " WHERE type='table' AND name NOT LIKE 'android_metadata'"
                + " AND name NOT LIKE 'sqlite_sequence'";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                results.add(cursor.getString(cursor.getColumnIndex("name")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Creates dump to file in path @cfile using data in database
     *
     * @param db        SQLiteDatabase to get data from
     * @param cfile     file name to store data into
     * @param append    whether to append to the file if it exists.
     * @throws IOException
     */
    static void createDataDump(SQLiteDatabase db, String cfile, boolean append)
            throws IOException {
        ArrayList<String> names = getTableNames(db);

        createDataDump(db, names, cfile, append);
    }

    /**
     * Creates dump to file in path @cfile using data from specified  tables in database
     *
     * @param db        SQLiteDatabase to get data from
     * @param tables    tables that data will be dumped from
     * @param cfile     file name to store data into
     * @param append    whether to append to the file if it exists.
     * @throws IOException
     */
    static void createDataDump(SQLiteDatabase db, ArrayList<String> tables, String cfile, boolean append)
            throws IOException {
        // A true second argument appends to an existing file; false truncates it.
        FileOutputStream fos = new FileOutputStream(cfile, append);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        for (String name : tables) {
            String select = "SELECT  * FROM " + name;
            Cursor cur = db.rawQuery(select, null);
            String dump = dumpCursorToSQLString(cur, name);
            cur.close();
            osw.append(dump);
        }
        osw.close();
        fos.close();
    }

    /**
     * Prepare INSERT statements for table in cursor
     *
     * @param cursor    Cursor containing data set in table. The current position will be unchanged
     * @param tableName name of the table to restore to.
     */
    static String dumpCursorToSQLString(Cursor cursor, String tableName) {
        StringBuilder sb = new StringBuilder();
        dumpCursorToSQLString(cursor, tableName, sb);
        return sb.toString();
    }

    /**
     * Prepare INSERT statements for table in cursor
     *
     * @param cursor    Cursor containing data set in table. The current position will be unchanged
     * @param tableName name of the table to restore to.
     */
    static void dumpCursorToSQLString(Cursor cursor, String tableName, StringBuilder sb) {
        if (cursor != null) {
            // The caller's cursor position is saved and restored around the full scan.
            int position = cursor.getPosition();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                dumpCurrentRowToSQLString(cursor, tableName, sb);
            }
            cursor.moveToPosition(position);
        }
    }

    /**
     * Prepare INSERT statement for one row in cursor
     *
     * @param cursor    Cursor containing data set in table. On return the cursor will be unchanged
     * @param tableName name of the table to restore to.
     */
    static void dumpCurrentRowToSQLString(Cursor cursor, String tableName, StringBuilder sb) {
        int numcols = cursor.getColumnNames().length;
        String column = "";
        String value = "";
        for (int idx = 0; idx < numcols; idx++) {
            String val = "<unprintable>";
            try {
                if (!cursor.isNull(idx)) {
                    val = cursor.getString(idx);
                } else {
                    // A null cell is written as a bare NULL. Its type is not string, so it is
                    // never quoted.
                    val = "NULL";
                }
            } catch (SQLiteException e) {
                // SQLiteException thrown if value is a BLOB.
                //ignore
            }
            if(idx > 0) {
                column += ",";  // always add a comma first, except to the first column.
                value += ",";  // always add a comma first, except to the first column.
            }
            // Column names are wrapped in single quotes, which SQLite accepts as identifiers in an
            // INSERT column list.
            column += "'" + cursor.getColumnName(idx) + "'";

            // Only string-typed cells and the BLOB placeholder are quoted, with embedded quotes
            // doubled: it's becomes 'it''s'. A line break is written as char(10), so no line of a
            // text ends a statement where loadFile splits. Numbers are written as their text, for
            // example 2.5.
            if (cursor.getType(idx) == Cursor.FIELD_TYPE_STRING || cursor.getType(idx) == Cursor.FIELD_TYPE_BLOB) {  // FIELD_TYPE_STRING is an integer 3. see Cursor interface.
                value += "'" + val.replace("'", "''").replace("\n", "'||char(10)||'") + "'";
            } else {
                value += val;
            }
        }

        // don't add the insert statement to the string if it's empty.
        if (column.isEmpty() || value.isEmpty()) { return; }

        // Each statement ends with ";\n", which is the terminator loadFile splits on when
        // restoring.
        sb.append(String.format("INSERT INTO '%s' (%s) VALUES(%s);\n",
                tableName,
                column,
                value
        ));
    }

}
