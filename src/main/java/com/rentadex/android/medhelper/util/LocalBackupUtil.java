/*
 * Copies the app's SQLite database file between its private data directory and a backup file on
 * external storage, and can also overwrite it from a bundled asset. The constructor computes every
 * path once through initPaths, so backup, restore and restoreFromAssets all depend on that step
 * having run. The static restartApp records which operation happened in PrefUtil flags, then
 * relaunches the dashboard and ends the process, so the replaced database file is opened from
 * scratch.
 */
package com.rentadex.android.medhelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalBackupUtil {
    final private String DATABASE_NAME="backup.db";
    public String backuppathnosdcard,  backupfolder;
    public String backuppath, databasepath;
    public Context ctx;

    public LocalBackupUtil(Context ctx2) {
        ctx = ctx2;
        initPaths();
    }

    public static void restartApp(Activity act, boolean setBackupTrue, boolean setRestoredTrue) {
        PrefUtil prefs = new PrefUtil(act);
        try {
            SDB.get().beginTransaction();
            // Both flags are written with commit, which saves synchronously, so they reach disk
            // before System.exit(0) ends the process.
            prefs.setLocalBackupFlag(setBackupTrue);
            prefs.setLocalRestoreFlag(setRestoredTrue);
            act.finish();
            Intent intent = new Intent(act, Dashboard.class);
            act.startActivity(intent);
            System.exit(0);
        } finally {
            SDB.get().endTransaction();
        }
    }

    protected void initPaths(){
        // The storage folder string is joined with no separator added, so it must carry its own
        // leading and trailing slash for the paths below to be valid.
        String storagefolder = ctx.getString(R.string.app_storagefolder);
        String path = Environment.getExternalStorageDirectory().getPath();

        backuppathnosdcard =  storagefolder + DATABASE_NAME;
        
        this.backupfolder = path + storagefolder;
        this.backuppath = path +  storagefolder + DATABASE_NAME;
        this.databasepath = Environment.getDataDirectory() + "/data/" + ctx.getPackageName() + "/databases/medtracker";
    }

    public boolean backup() {
        try {
            // mkdirs returns false when the folder already exists, so its result is ignored; a
            // real failure shows up when the file is created or copied.
            new File(backupfolder).mkdirs();

            File backupFile = new File(backuppath);
            backupFile.createNewFile();

            File filedb = new File(databasepath);
            FileUtil.copyFile(filedb, backupFile);

            return true;

        } catch (Exception ex) {
            Report.error(ex);
        }

        return false;
    }

    public boolean restore() {

        try {
            File backupFile = new File(backuppath);
            File restoreFile = new File(databasepath);

            // Overwrites the live database file with the backup; any failure, such as a missing
            // backup file, is reported and yields false.
            FileUtil.copyFile(backupFile, restoreFile);
            return true;
        } catch (Exception ex) {
            Report.error(ex);
        }

        return false;
    }

    public boolean restoreFromAssets() {
        try {
            InputStream myInput = ctx.getAssets().open(DATABASE_NAME);
            String outFileName = databasepath;
            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the input file to the output file
            byte[] buffer = new byte[2024];
            int length;
            // read returns -1 at end of stream, which ends the loop; the buffer size only sets how
            // many bytes move per pass.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

}
