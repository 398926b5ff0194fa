/*
 * Handles an incoming push message. When its collapse key is "upload", it looks up the user whose
 * public key matches the "pubkey" extra and starts report export for that user. The lookup and the
 * export run on a new thread under a partial wake lock, and messages with other collapse keys are
 * ignored.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.export.ExportCaregiver;

public class MessageHandler {
    
	
	private static final String WAKELOCK_KEY = "C2DM_MH";
	
	public static void handleMessage(Context context, Intent intent) {
		
		String collapseKey = intent.getStringExtra("collapse_key");
		String publickey = intent.getStringExtra("pubkey");
		
		//handle upload message
		if(collapseKey.equals("upload")){
		
			upload(context, publickey);
			
		}

    }
	
	public static void upload(final Context context, final String publickey){
		// The export on the background thread receives the application context, not the context
		// the caller passed in.
		final Context appContext = context.getApplicationContext();
		
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        wl.acquire();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    //look up user
                	Cursor crs = SDB.get().rawQuery("select _id from user where publickey=?", new String[] {publickey});
                	// Only the first matching row is used; if no user has this public key, nothing
                	// is exported.
                	if(crs.moveToFirst()){
                		ExportCaregiver export = new ExportCaregiver(appContext, crs.getLong(0));
        	        	export.startReports();
                	}
                	crs.close();
                } finally {
                    // held until the reports are made, so the device does not sleep meanwhile
                    wl.release();
                }
            }
        });
        t.start();
	}
}
