/*
 * Base for preference screens: it applies the theme, turns the action bar's home icon into a
 * button that opens the dashboard, forwards lifecycle steps to CycleLoc and builds legacy managed
 * dialogs through CycleMenu. dialogBundle carries an alert's title and message and is stored under
 * the "dialog" key, so a dialog rebuilt after the activity is recreated shows the same text.
 */
package com.rentadex.android.medhelper.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;
import com.roboguice.appcompat.activity.RoboAppCompatPreferenceActivity;

public class BasePref extends RoboAppCompatPreferenceActivity {

    Bundle dialogBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.setTheme(this);
        super.onCreate(savedInstanceState);
        CycleLoc.onCreate(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Unlike BaseActFrag, home here never asks for confirmation.
            this.startActivity(new Intent(this, Dashboard.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        D.D("Restore Pref State");
        // Set before super, which restores any showing managed dialog by calling onCreateDialog
        // with this bundle.
        dialogBundle = savedInstanceState.getBundle("dialog");
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle bundle) {
        D.D("Save Pref State");
        bundle.putBundle("dialog", dialogBundle);
        super.onSaveInstanceState(bundle);
    }

    protected void onResume() {
        super.onResume();
        CycleLoc.onResume();
    }

    protected void onPause() {
        super.onPause();
        CycleLoc.onPause();
    }

    protected void onDestroy(){
        super.onDestroy();
        CycleLoc.onDestroy();
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = CycleMenu.onCreateDialog(this,id,dialogBundle);
        // Ids that CycleMenu doesn't handle fall back to the platform default.
        if(dialog== null) return super.onCreateDialog(id);
        else return dialog;

    }
}
