package com.rentadex.android.medhelper.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.dialog.FragWhatsNew;

public class WhatsNew {


    public static void showDialog(FragmentActivity activity){
        FragWhatsNew fragWhatsNew = FragWhatsNew.newInstance();
        fragWhatsNew.show(activity.getSupportFragmentManager(), "dialogwhatsnew");
    }

    // Test for whether to show whats new dialog
    public static boolean test(Activity activity){

        boolean showWhatsNew = false;
        boolean saveCurrent = false;

        // Get current version code
        int currentCode = 0;
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            currentCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // get Preference for last version code
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int prefsCode = prefs.getInt("whatsnewcode", 0);

        // compare previous saved version code with current to determine to show dialog
        if (prefsCode == 0 || currentCode == 0){
            saveCurrent = true;
        } else if (currentCode > prefsCode){
            showWhatsNew = true;
            saveCurrent = true;
        }

        // save last version code
        if (saveCurrent){
            // commit writes synchronously, so the dialog is shown once per upgrade. A lower
            // current code is neither shown nor saved.
            prefs.edit().putInt("whatsnewcode", currentCode).commit();
        }

        return showWhatsNew;
    }


}
