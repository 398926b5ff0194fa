/*
 * Static actions behind the dashboard's buttons: dialogs shown as fragments, web pages opened from
 * string-resource URLs, email compose screens, the store listing and a social page. Actions that
 * need the network check haveNet first and show a network-error alert instead when offline. Most
 * launched screens carry NO_HISTORY and CLEAR_WHEN_TASK_RESET, so they leave no history entry once
 * the user moves away and are dropped when the task is reset from the launcher; launchInfo uses
 * NEW_TASK instead. isNotAmazon reports where the app was installed from.
 */
package com.rentadex.android.medhelper.act;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.dialog.FragAbout;
import com.rentadex.android.medhelper.dialog.FragAlert;
import com.rentadex.android.medhelper.root.R;

public class DashboardActions {
    public static void showAbout(FragmentActivity activity) {
        FragAbout.newInstance().show(activity.getSupportFragmentManager(),"dialogabout");
    }

    /**
     * Each call creates a new FragAlert from the caller's args, and the tag "dialogAlert" names it
     * in the fragment manager.
     */
    public static void showAlert(FragmentActivity activity,Bundle args) {
        FragAlert.newInstance(args).show(activity.getSupportFragmentManager(),"dialogAlert");
    }

    public static void launchInfo(FragmentActivity activity){
        if(haveNet(activity)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_url)));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "medhelper");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }else{
            Bundle args = new Bundle();
            args.putString("title", "Network Error");
            args.putString("message", "Internet required.");
            showAlert(activity,args);
        }
    }

    public static void launchManual(FragmentActivity activity){
        if(haveNet(activity)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_manual_url)));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "medhelper");
            // Unlike launchInfo, this intent does not ask for a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
        }else{
            Bundle args = new Bundle();
            args.putString("title", "Network Error");
            args.putString("message", "Internet required.");
            showAlert(activity,args);
        }
    }
    public static void launchFeedback(FragmentActivity activity){
        // SENDTO with a mailto URI limits the chooser to apps that handle mailto; the subject is
        // prefilled and the recipient comes from the URI.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MedHelper Android Feedback");
        emailIntent.setData(Uri.parse("mailto:support@contact.example"));
        // If no activity can take the chooser intent, the ActivityNotFoundException becomes a
        // short toast rather than a crash.
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }catch( ActivityNotFoundException ane){
            Toast.makeText(activity, "There are no email clients installed.",Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchShareByEmail(FragmentActivity activity){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MedHelper");
        emailIntent.putExtra(Intent.EXTRA_TEXT,"\n\nThought you might be interested in this free app.\n\nhttps://play.google.com/store/apps/details?id=com.rentadex.android.medhelper.lite\n\n");
        // A bare mailto: leaves the recipient empty for the user to fill in, and the body carries
        // the store link.
        emailIntent.setData(Uri.parse("mailto:"));
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }catch( ActivityNotFoundException ane){
            Toast.makeText(activity, "There are no email clients installed.",Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchRateUs(FragmentActivity activity){
        // The package name is read from the running app through Globo.app, so the listing matches
        // whichever package is installed.
        String packageName = Globo.app.getPackageName();
        // If no app handles this URI, the store's web page for the same package is opened instead.
        final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            activity.startActivity(rateIntent);
        }catch( ActivityNotFoundException ane){
            // Reuses the same intent, keeping its flags, with only the data replaced by the web
            // URL.
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
            activity.startActivity(rateIntent);
        }
    }

    public static void launchLikeUs(FragmentActivity activity){
        Intent launchIntent;
        // getPackageInfo throws NameNotFoundException when the package isn't installed, and the
        // catch turns that into the web fallback.
        try{
            // Use the Facebook app if it is installed, otherwise fall back to the web page
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
        }catch(Exception e){
            launchIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://social.example/app-page"));
        }

        // Flags are added after the choice is made, so either intent gets them.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activity.startActivity(launchIntent);
    }

    public static void launchTutorials(FragmentActivity activity){
        // Tutorials and FAQ follow the same pattern as launchManual, each reading its URL from its
        // own string resource.
        if(haveNet(activity)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_tutorials_url)));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "medhelper");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
        }else{
            Bundle args = new Bundle();
            args.putString("title", "Network Error");
            args.putString("message", "Internet required.");
            showAlert(activity,args);
        }
    }
    public static void launchFAQ(FragmentActivity activity){
        if(haveNet(activity)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_faq_url)));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "medhelper");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
        }else{
            Bundle args = new Bundle();
            args.putString("title", "Network Error");
            args.putString("message", "Internet required.");
            showAlert(activity,args);
        }
    }

    /**
     * Offline when there is no active network; a connecting network counts as online.
     */
    public static boolean haveNet(Activity activity){
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) return networkInfo.isConnectedOrConnecting(); else return false;
    }


    public static boolean isNotAmazon(Activity activity){

        final String installerPackageName = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        // Null means no installer was recorded, as with an adb install, and yields true; only an
        // installer name starting with com.amazon returns false.
        if (installerPackageName == null) {
            return true;
        } else if (installerPackageName.startsWith("com.amazon")) {
            return false;
        } else {
            return true;
        }
    }


}
