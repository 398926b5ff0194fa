/*
 * Opens the database on one background thread and delivers the result on the main thread. init
 * must run before openDB or purge, since both use the Handler it stores in Globo.dbHandler. openDB
 * queues a task that gets the database from SDB and, if a listener is given, posts onDBOpen to the
 * main looper.
 */
package com.rentadex.android.medhelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.listener.OnDBOpenListener;

/** Class controlling and wrapping database handler
 */
public class DBHandler {

    public static void init(){
        HandlerThread thread = new HandlerThread("dblifecycle");
        thread.start();
        Globo.dbHandler = new Handler(thread.getLooper());
    }

    public static void openDB(Context context, final OnDBOpenListener dblistener) {
        Runnable runnable = new Runnable(){
            @Override
            public void run(){
                final SQLiteDatabase db = SDB.get();
                if(dblistener!=null) {
                    // callback on the UI thread.
                    new Handler(Globo.app.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dblistener.onDBOpen(db);
                        }
                    });
                }
            }
        };
        Globo.dbHandler.post(runnable);
    }

    public static void purge() {
        // Passing null drops every pending task on the handler, including queued opens, whose
        // listeners then never fire.
        Globo.dbHandler.removeCallbacksAndMessages(null);
    }
}
