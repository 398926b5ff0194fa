package com.rentadex.android.sync.client;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.util.UUIDUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Provides access to a unique identifier for this particular android instance,
 * along with the key and username saved when the device is registered for sync.
 */

@Singleton
@SuppressLint("NewApi")
public class ClientId {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_HARDWARE_SERIAL = "hardware_serial";
    protected static final String PREFS_HARDWARE_KEY = "hardware_key";
    protected static final String PREFS_HARDWARE_USERNAME = "hardware_username";

    /**
     * Static, so every ClientId instance shares the same values.
     */
    protected static volatile String hardwareSerial;
    protected static volatile String hardwareKey;  //remote registered, should mirror saved preference.
    protected static volatile String hardwareUsername; //remote registered, should mirror saved preference.


    @Inject
    private ClientId(Application context) {

        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // Each field is loaded from preferences only while null, so a later instance keeps any
        // value already in memory.
        if (hardwareKey == null) {
            hardwareKey = prefs.getString(PREFS_HARDWARE_KEY, null);
        }

        if (hardwareUsername == null) {
            hardwareUsername = prefs.getString(PREFS_HARDWARE_USERNAME,null);
        }

        if (hardwareSerial == null) {
            String id = prefs.getString(PREFS_HARDWARE_SERIAL, null);

            // Fallback order: saved value, then Build.SERIAL on API 9 and up (unless it is the
            // placeholder later versions report), then ANDROID_ID, then a random UUID.
            if (id == null) {

                if (Build.VERSION.SDK_INT >= 9) {
                    id = Build.SERIAL;
                }

                if (id == null || Build.UNKNOWN.equals(id)) {
                    id = Settings.Secure.getString(Globo.app.getContentResolver(), Settings.Secure.ANDROID_ID);

                    // ignore the well-known shared android id value
                    if ("9774d56d682e549c".equals(id)) {
                        id = null;
                    }
                }
                if (id == null) {
                    id = UUIDUtil.get();
                }
                // Saved right away so the same serial is returned on later runs.
                prefs.edit().putString(PREFS_HARDWARE_SERIAL, id).commit();
            }
            hardwareSerial = id;
        }
    }

    public String getHardwareSerial(){
        // Not synchronized; it relies on the volatile field.
        return hardwareSerial;
    }


    public synchronized String getHardwareKey() {
        return hardwareKey;
    }


    public synchronized String getHardwareUsername() {
        return hardwareUsername;
    }


    public synchronized boolean isRegistered() {
        return hardwareKey != null;
    }


    public synchronized void register(String key, String username) {

        SharedPreferences prefs = Globo.app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // Preferences are written before the in-memory values change.
        prefs.edit().putString(PREFS_HARDWARE_KEY, key).commit();
        prefs.edit().putString(PREFS_HARDWARE_USERNAME, username).commit();

        hardwareKey = key;
        hardwareUsername = username;
    }


    public synchronized void unregister(){

        //clear hardwareKey from memory
        hardwareKey = null;

        SharedPreferences prefs = Globo.app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        //change local profiles for this username to non-syncable
        boolean b =  (new DBSync()).unlinkAllProfiles(hardwareUsername);

        // The saved key and username are removed only when unlinking reports success.
        if(b) {
            //remove preferences saved for this hardware device
            prefs.edit().remove(PREFS_HARDWARE_KEY).commit();
            prefs.edit().remove(PREFS_HARDWARE_USERNAME).commit();
        }
    }

}
