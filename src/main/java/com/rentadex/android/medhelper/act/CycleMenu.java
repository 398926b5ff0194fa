/*
 * Static helpers that the legacy Activity bases share for the options menu and managed dialogs. A
 * menu selection starts a screen, opens a web page in a browser, or shows a dialog by id through
 * Activity.showDialog. The platform then calls back into onCreateDialog, which maps the id to a
 * ConDialog builder. Text for the network-error alert travels in the caller's dialogBundle: it is
 * written before showDialog and read when the dialog is built.
 */
package com.rentadex.android.medhelper.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.rentadex.android.medhelper.act2.Export;
import com.rentadex.android.medhelper.dialog.ConDialog;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

public class CycleMenu {
    //Action Bar Menu
    public static void  onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.mainmenu, menu);
    }

    /**
     * Returns true for every known item, including export when no non-suspended profile exists and
     * nothing starts, and false for any other id.
     */
    public static boolean onOptionsItemSelected(Activity activity ,MenuItem item, Bundle dialogBundle) {
        if(item.getItemId() == R.id.menupreferences){
            activity.startActivity(new Intent(activity,EditPreferences.class));
            return true;
        }else if(item.getItemId() == R.id.menuabout){
            activity.showDialog(ConDialog.DIALOG_ABOUT);
            return true;
        }else if(item.getItemId() == R.id.menuinfo){
            launchInfo(activity,dialogBundle);
            return true;
        }else if(item.getItemId() == R.id.menumanual){
            launchManual(activity,dialogBundle);
            return true;
        }else if(item.getItemId() == R.id.menuexport){
            if(ProfileUtil.profileNonSuspendedExists(true,activity)) activity.startActivity(new Intent(activity,Export.class));
            return true;
        }
        return false;
    }

    public static void launchInfo(Activity activity,Bundle dialogBundle){
        if(haveNet(activity)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_url)));
            // Tags the request with a fixed id so a browser can reuse one window for this app's
            // links; NEW_TASK keeps the page outside this app's task.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "medhelper");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }else{
            // Written before showDialog because onCreateDialog builds the alert from this same
            // bundle.
            dialogBundle.putString("title", "Network Error");
            dialogBundle.putString("message", "Internet required.");
            activity.showDialog(ConDialog.DIALOG_ALERT);
        }
    }

    public static void launchManual(Activity activity,Bundle dialogBundle){
        if(haveNet(activity)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_manual_url)));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "medhelper");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }else{
            dialogBundle.putString("title", "Network Error");
            dialogBundle.putString("message", "Internet required.");
            activity.showDialog(ConDialog.DIALOG_ALERT);
        }
    }

    public static boolean haveNet(Activity activity){
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting counts as available.
        if (networkInfo != null) return networkInfo.isConnectedOrConnecting(); else return false;
    }


    //DIALOGS
    public static Dialog onCreateDialog(Context cx,int id, Bundle dialogBundle) {
        switch (id) {
            case ConDialog.DIALOG_ABOUT: return ConDialog.getDialogAbout(cx);
            case ConDialog.DIALOG_ALERT: return ConDialog.getDialogAlert(cx,dialogBundle);
            // Null tells the caller to fall back to its superclass for ids not handled here.
            default: return null;
        }

    }

}
