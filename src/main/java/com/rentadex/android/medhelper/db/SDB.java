/*
 * Holds one lazily opened SQLiteDatabase handle that the rest of the app gets through get(). The
 * first call builds the singleton. Before the database is opened, the constructor runs any cloud
 * or local backup or restore that was requested through preference flags, and each outcome is
 * shown as a toast posted to the main thread. Later calls return the same handle and reopen it
 * only if it was closed.
 */
package com.rentadex.android.medhelper.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CloudBackupUtil;
import com.rentadex.android.medhelper.util.LocalBackupUtil;
import com.rentadex.android.medhelper.util.PrefUtil;

public class SDB {

    //Singleton wrapper Of SQLiteDatabase
    private SQLiteDatabase db;
    /**
     * Created by the first get() and kept afterwards; only its db field is replaced, when get()
     * finds the handle closed.
     */
    private static SDB instance;

    private static String TAG = "SDB";

    /**
     * Each pair of flags is cleared before its operation starts, so an operation that fails or is
     * interrupted is not run again the next time the singleton is built. Cloud work runs before
     * local work.
     */
    private SDB(){
        PrefUtil prefs = new PrefUtil(Globo.app);
        boolean cloudBackup = prefs.getCloudBackupFlag();
        boolean cloudRestore = prefs.getCloudRestoreFlag();
        if(cloudBackup||cloudRestore) {
            prefs.setCloudBackupFlag(false);
            prefs.setCloudRestoreFlag(false);
            cloudBackuprestore(cloudBackup, cloudRestore);
        }

        boolean localBackup = prefs.getLocalBackupFlag();
        boolean localRestore = prefs.getLocalRestoreFlag();
        if(localBackup||localRestore) {
            prefs.setLocalBackupFlag(false);
            prefs.setLocalRestoreFlag(false);
            localBackuprestore(localBackup, localRestore);
        }

    }
    /**
     * Synchronized on the class, so two threads cannot both build the singleton or both reopen a
     * closed handle. A call on the main thread is only logged, not refused.
     */
    public static synchronized SQLiteDatabase get(){
        if(Looper.myLooper()==Looper.getMainLooper())
            D.D(" DB ON UITHREAD!!! ");

        if(instance==null){
            // The constructor, and so any backup or restore, finishes before open() is called; the
            // handle opened and closed inside those helpers is then replaced here.
            instance =  new SDB();
            instance.db = open();
        }else if(!instance.db.isOpen()){
            instance.db = open();
        }
        return instance.db;
    }

    /**
     * Each call returns a new handle from DBAdapter and does not store it, so a caller that uses
     * open() directly instead of get() owns that handle and must close it.
     */
    public synchronized static SQLiteDatabase open(){

        if(Looper.myLooper()==Looper.getMainLooper())
            D.D(" DB ON UITHREAD!!! ");

        return DBAdapter.open(Globo.app, "medtracker");
    }

    private void cloudBackuprestore(boolean backup, boolean restore) {

        //Switch journal mode to DELETE
        db = DBAdapter.open(Globo.app, "medtracker");
        // Switching the journal mode to DELETE folds any write-ahead log into the main database
        // file, so backup and restore work with that one file; the handle is closed right after.
        DatabaseUtils.stringForQuery(db, "PRAGMA journal_mode = DELETE", null);
        db.close();

        try {
            // When both flags are set, the backup runs before the restore. A successful cloud
            // backup shows no message.
            if (backup) CloudBackupUtil.backup(Globo.app, false);
            if (restore){
                CloudBackupUtil.restore(Globo.app);
                showMessage(Globo.app.getString(R.string.firebase_restore_completed));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            showMessage(e.getMessage());
        }

    }

    private void localBackuprestore(boolean backup, boolean restore) {
        //Switch journal mode to DELETE
        db = DBAdapter.open(Globo.app, "medtracker");
        DatabaseUtils.stringForQuery(db, "PRAGMA journal_mode = DELETE", null);
        db.close();

        LocalBackupUtil localbackup = new LocalBackupUtil(Globo.app);
        if (backup){

            if(localbackup.backup()){
                showMessage(Globo.app.getString(R.string.backup_completed));
            }else{
                showMessage(Globo.app.getString(R.string.backup_failed));
            }
        }
        if (restore){
            if(localbackup.restore()){
                showMessage(Globo.app.getString(R.string.restore_completed));
            }else{
                showMessage(Globo.app.getString(R.string.restore_failed));
            }

        }
    }

    /**
     * Posts the toast to the main looper because this can run on a worker thread, where a Toast
     * cannot be shown directly.
     */
    private void showMessage(String finalmessage){
        D.logD(TAG, "backuprestore:" + finalmessage);
        Handler mainHandler = new Handler(Globo.app.getMainLooper());
        // This is the handler running from the same Looper as the UI elements.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Globo.app, finalmessage, Toast.LENGTH_LONG).show();
            }
        };
        mainHandler.post(myRunnable);
    }
}
