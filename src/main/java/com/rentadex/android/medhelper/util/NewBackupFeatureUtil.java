package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.dialog.FragNewBackupFeature;

/*
 * NewBackupFeatureUtil
 *
 * Show user new Backup Feature Message unless this is a new install
 * or the message has already been handled.
 */
public class NewBackupFeatureUtil {

    public static void showDialog(FragmentActivity act) {
        FragNewBackupFeature
                .newInstance()
                .show(act.getSupportFragmentManager(),"dialognewbackupfeature");
    }

    public static boolean test(Context ctx) {
        boolean show=true;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        int existingUpgrade = pref.getInt("whatsnewcode", 0);
        // If user has no "whatsnew" code mark the backup feature as already seen
        if(existingUpgrade==0) {
            PrefUtil prefUtil=new PrefUtil(ctx);
            prefUtil.setNewBackupFeature(2);
            show=false;
        }
        // If user has a "whatsnew" code check whether the backup feature was already handled
        else {
            PrefUtil prefUtil = new PrefUtil(ctx);
            int newBackupFeature = prefUtil.getNewBackupFeature();
            if (newBackupFeature == 1 || newBackupFeature == 2) {
                show = false;
            }
        }
        return show;
    }

}
