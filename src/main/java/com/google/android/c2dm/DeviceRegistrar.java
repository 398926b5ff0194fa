/*
 * Stores a new push registration id, then reports it to the app server once for each user row with
 * an id above zero, posting that user's private key with the id as a UTF-8 form. The posts run on
 * a new thread while a partial wake lock is held, and the finally block releases the lock once the
 * loop ends. A failed post for any user sets the stored id to "-1", which C2DMUtil.isRegistered
 * reads as not registered.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;
import android.util.Log;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.export.KeyProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class DeviceRegistrar {
     
    /**
     * Sender id, the form field name for the registration id, and the app server base URL with its
     * register and unregister paths.
     */
    public static final String SENDER_ID = "sender@push.example";
    public static final String KEY_DEVICE_REGISTRATION_ID = "registrationid";
    private static final String REGISTER_URI = "/registerc2dm";
    private static final String UNREGISTER_URI = "/unregisterc2dm";
    private static final String APP_SERVER_URL = "https://appserver.example";
    
    public static void registerWithServer(final Context context,
            final String registrationId) {
    	
        
    	// Saved before any server call, so the id is stored while the posts are still pending; a
    	// later failure replaces it with "-1".
    	C2DMPrefs.setRegistrationid(context, registrationId);
    	
        final PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "REGISTERINGC2DM");
        wl.acquire();
        // The method returns at once, so the caller never learns whether any post succeeded.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                	// One post per user: with two users, two requests are sent, and a failure for
                	// either one resets the stored id.
                	Cursor keycrs = SDB.get().rawQuery("select _id from user where _id > 0 ", null);
                	while(keycrs.moveToNext()){
                		long userid = keycrs.getLong(0);
                		KeyProvider kp = new KeyProvider(context, userid);
                		try {
	                        Log.d("REGISTRAR", "attempting to register with 3rd party app server...");
	                        HttpClient httpClient = new DefaultHttpClient();
	                        HttpPost httpPost = new HttpPost(APP_SERVER_URL + REGISTER_URI);
	                        List<NameValuePair> params = new ArrayList<NameValuePair>();
	                        params.add(new BasicNameValuePair("privatekey", kp.privatekey));
	                        params.add(new BasicNameValuePair(KEY_DEVICE_REGISTRATION_ID,
	                                registrationId));
	                        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	                        HttpResponse resp = httpClient.execute(httpPost);
	                        StatusLine status = resp.getStatusLine();
	                        if (status == null)
	                            throw new IllegalStateException("no status from request");
	                        // Any status other than 200 counts as a failure and is handled by the
	                        // catch below.
	                        if (status.getStatusCode() != 200)
	                            throw new IllegalStateException(status.getReasonPhrase());
	
	                        Log.d("REGISTRAR",
	                                "successfully registered device with 3rd party app server");
	
	                    } catch (Exception e) {
	                        Log.e("REGISTRAR", "unable to register: " + e.getMessage());
	                        // not registered, so the next start registers again
	                        C2DMPrefs.setRegistrationid(context, "-1");
	                    }
                	}
                	keycrs.close();
                } finally {
                    // held until the server has answered, so the device does not sleep meanwhile
                    wl.release();
                }
            }
        });
        t.start();
    }

    public static void unregisterWithServer(final Context context,
    		String registrationid) {
    }
}
