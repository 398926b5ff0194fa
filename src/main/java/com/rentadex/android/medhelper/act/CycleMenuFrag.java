/*
 * Menu helpers for FragmentActivity screens, offering the same menu actions as CycleMenu but
 * showing dialogs as fragments. Each alert receives its own freshly built argument Bundle through
 * FragAlert.newInstance. As a result no state is shared with the activity, and the activity has
 * nothing to save or restore; the fragment manager recreates a showing dialog fragment itself. The
 * tags passed to show name each dialog in the fragment manager.
 */
package com.rentadex.android.medhelper.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.rentadex.android.medhelper.act2.Export;
import com.rentadex.android.medhelper.dialog.FragAbout;
import com.rentadex.android.medhelper.dialog.FragAlert;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

public class CycleMenuFrag {
    //Action Bar Menu
    public static void  onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.mainmenu, menu);
    }

    /**
     * Item ids match the mainmenu inflated by onCreateOptionsMenu. True means the item was
     * consumed, even for export when the profile check fails and no screen starts.
     */
    public static boolean onOptionsItemSelected(FragmentActivity activity, MenuItem item) {
        if(item.getItemId() == R.id.menupreferences){
            activity.startActivity(new Intent(activity,EditPreferences.class));
            return true;
        }else if(item.getItemId() == R.id.menuabout){
            showAbout(activity);
            return true;
        }else if(item.getItemId() == R.id.menuinfo){
            launchInfo(activity);
            return true;
        }else if(item.getItemId() == R.id.menumanual){
            launchManual(activity);
            return true;
        }else if(item.getItemId() == R.id.menuexport){
            if(ProfileUtil.profileNonSuspendedExists(true, activity)) activity.startActivity(new Intent(activity,Export.class));
            return true;
        }
        return false;
    }


    public static void showAbout(FragmentActivity activity) {
        FragAbout.newInstance().show(activity.getSupportFragmentManager(),"dialogabout");
    }

    public static void showAlert(FragmentActivity activity,Bundle args) {
        FragAlert.newInstance(args).show(activity.getSupportFragmentManager(),"dialogAlert");
    }


    public static void launchInfo(FragmentActivity activity){
        if(haveNet(activity)){
            // The URL comes from a string resource. The application id lets a browser reuse one
            // window for these links, and NEW_TASK runs the page in its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_url)));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "medhelper");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }else{
            // A new Bundle on each call, so two alerts never share or overwrite each other's text.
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
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }else{
            Bundle args = new Bundle();
            args.putString("title", "Network Error");
            args.putString("message", "Internet required.");
            showAlert(activity,args);
        }
    }

    public static boolean haveNet(Activity activity){
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network means offline, while a network that is still connecting already counts
        // as online.
        if (networkInfo != null) return networkInfo.isConnectedOrConnecting(); else return false;
    }
}
