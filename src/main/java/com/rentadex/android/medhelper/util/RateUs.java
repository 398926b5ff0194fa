/*
 * Decides when to offer the rate-the-app dialog and records the user's answer in the default
 * shared preferences. The reminder time under "rateus_time" and the "rateus_enabled" flag are the
 * shared state: showDialog resets the time to now, rateNow and rateNever turn the flag off for
 * good, and rateLater changes nothing, so the delay counted from the last showDialog call decides
 * the next prompt.
 */
package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act.CycleMenu;
import com.rentadex.android.medhelper.act.DashboardActions;
import com.rentadex.android.medhelper.dialog.FragRateUs;

public class RateUs {

    public static void showDialog(FragmentActivity act) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(act);
        // Set reminder time to now to postpone the automatic dialog
        pref.edit().putLong("rateus_time", System.currentTimeMillis()).commit();
        FragRateUs.newInstance().show(act.getSupportFragmentManager(),"dialograteus");
    }

    public static void rateNow(Context ctx) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        pref.edit().putBoolean("rateus_enabled", false).commit();
    }
    public static void rateLater(Context ctx) {
    }

    public static void rateNever(Context ctx) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        pref.edit().putBoolean("rateus_enabled", false).commit();
    }

    /**
     * 1000*60*60*24*14 = 1,209,600,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    static final long RATE_DELAY = 1000 * 60 * 60 * 24 * 14; // 14 days in millisecs

    // If rating is still enabled, check if more than 2 weeks have passed since the last reminder date
    public static boolean test(FragmentActivity act) {
        boolean isTimeToShowAlert = false;
        // Only the "lite" level, when DashboardActions.isNotAmazon is true, with network access
        // and rating still enabled, reaches the timing check.
        if (Globo.level.equals("lite") && DashboardActions.isNotAmazon(act)) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(act);
            boolean isEnabled = pref.getBoolean("rateus_enabled", true);
            if (isEnabled) {
                boolean isAccessAvailable = CycleMenu.haveNet(act);
                if (isAccessAvailable) {
                    long lastDate = pref.getLong("rateus_time", 0);
                    boolean isSave = false;
                    boolean isShow = false;
                    long now = System.currentTimeMillis();
                    // A first call with no stored time records now and returns false, starting the
                    // 14-day wait; later calls return true only once now passes lastDate +
                    // RATE_DELAY.
                    if (lastDate == 0) {
                        isSave = true;
                        lastDate = now;
                    } else {
                        if (now > lastDate + RATE_DELAY) {
                            isShow = true;
                            isSave = true;
                        }
                    }
                    if (isSave) {
                        pref.edit().putLong("rateus_time", lastDate).commit();
                    }
                    if (isShow) {
                        pref.edit().putLong("rateus_time", lastDate).commit();
                        // now finally show the alert
                        isTimeToShowAlert = true;
                    }
                }
            }
        }
        return isTimeToShowAlert;
    }
}
