/*
 * Builds a SQLite database from a SQL script file. createDatabaseFromDump creates a helper that
 * remembers the script path. Its getWritableDatabase call triggers onCreate only when the named
 * database is being created for the first time, and onCreate runs the script through loadFile.
 * loadFile reads the whole file, splits it into statements and runs them in one transaction, so a
 * failing statement rolls everything back and surfaces as a RuntimeException.
 */
package com.rentadex.android.medhelper.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rentadex.android.medhelper.D;

import java.io.FileInputStream;
import java.io.IOException;

public class DBBackupAdapter extends DBAdapter {
    private static String TAG = "DBBackupAdapter";

    protected static class DatabaseBackupHelper extends DatabaseHelper {

        protected String mDumpPath;

        DatabaseBackupHelper(Context context, String databaseName, String dumpPath, int version) {
            super(context, databaseName, version);
            mDumpPath = dumpPath;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // super.onCreate is not called, so the script must create every table itself.
            loadFile(database, mDumpPath);
        }

        @Override public void onOpen (SQLiteDatabase db) {
            super.onOpen(db);
        }
    }

    /**
     * Creates SQLiteDatabase and restore data from passed dump
     * @return the SQLiteDatabase
     */
    public static SQLiteDatabase createDatabaseFromDump(Context context, String realDatabaseName, String dumpPath, int version) {
        DatabaseBackupHelper mDatabaseHelper = new DatabaseBackupHelper(context, realDatabaseName, dumpPath, version);
        SQLiteDatabase mDatabase = mDatabaseHelper.getWritableDatabase();
        return mDatabase;
    }

    /**
     * Load SQL script in file using it as one transaction.
     * @param db Database to execute to
     * @param path file containing SQL script to execute
     * @throws RuntimeException if the file cannot be read or a statement fails
     */
    public static void loadFile(SQLiteDatabase db, String path) {
        String buffer = "";
        try {
            FileInputStream fs = new FileInputStream(path);
            try {
                byte[] data = new byte[fs.available()];
                fs.read(data);
                buffer = new String(data);
            } finally {
                fs.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // A statement ends at a semicolon, then optional tabs, spaces or carriage returns, then a
        // newline. For example, "A;\r\nB;" yields "A" and "B", while a semicolon in the middle of
        // a line does not split.
        String[] commands = buffer.split(";([\t \r]+)?\n");
        String command = "";
        try {
            db.beginTransaction();
            for (String str : commands) {
                command = str.trim();
                if (!command.isEmpty()) {
                    db.execSQL(command);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Logs the statement that failed before rethrowing. Because setTransactionSuccessful
            // was never reached, endTransaction in finally rolls the transaction back.
            D.logD(TAG, "ExecSQL: " + command);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }

    }


}
