/*
 * Wraps two SharedPreferences stores: a private file holding the notification channel id, and the
 * default preferences, where the ringtone setting lives. getInstance must run before any getter,
 * because it fills the static fields that every instance reads, and each call reassigns them from
 * the given Context. setNotificationChannel stores a new random channel id.
 */
package com.rentadex.android.medhelper.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Random;

public class MedPrefs {

    private final String MY_PREFS_NAME  = "MedPrefs.MY_PREFS_NAME";

    // NOTIFICATION CHANNEL
    private final String NOTIFICATION_CHANNEL_KEY = "MedPrefs.NOTIFICATION_CHANNEL_KEY";

    // RINGTONE
    private final String RINGTONE_KEY = "pref_ringtone";

    /**
     * Static, so all instances share it; volatile so that a store assigned on one thread is seen
     * by other threads.
     */
    private static volatile SharedPreferences mPrefs;
    private static volatile SharedPreferences mLegacyPrefs;

    public MedPrefs() { }

    public static MedPrefs getInstance(Context ctxt){
        MedPrefs p = new MedPrefs();
        mPrefs = ctxt.getSharedPreferences(p.MY_PREFS_NAME, Context.MODE_PRIVATE);
        mLegacyPrefs = PreferenceManager
                .getDefaultSharedPreferences(ctxt);
        return p;
    }

    //-----------------------
    // NOTIFICATION CHANNEL
    //-----------------------
    public String getNotificationChannel() {
        // Until setNotificationChannel has run, this returns the prefix with no number.
        return mPrefs.getString(NOTIFICATION_CHANNEL_KEY, "med_helper_channel_id_");
    }

    public void setNotificationChannel() {
        int max = 1000;
        int min = 1;
        Random r = new Random();
        // nextInt(1000) gives 0 to 999, and adding 1 gives 1 to 1000; for example, a draw of 41
        // yields med_helper_channel_id_42.
        int i1 = r.nextInt(max - min + 1) + min;
        String newChannel = "med_helper_channel_id_"+ i1;
        // apply writes to disk in the background, but the in-memory store is updated at once, so
        // getNotificationChannel sees the new value right away.
        mPrefs.edit().putString(NOTIFICATION_CHANNEL_KEY, newChannel).apply();
    }

    //-----------------------
    // RINGTONE
    //-----------------------

    public Uri getRingtone() {
        // Falls back to the system default notification sound URI when nothing has been stored
        // under pref_ringtone.
        return Uri.parse(mLegacyPrefs.getString(RINGTONE_KEY, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }


}
