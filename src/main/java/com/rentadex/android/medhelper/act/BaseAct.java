/*
 * Base for the plain Activity screens. Each lifecycle step is forwarded to CycleLoc's analytics
 * session, and the options menu and legacy managed dialogs are delegated to CycleMenu.
 * dialogBundle is the state it shares with CycleMenu: a menu action writes an alert's title and
 * message into it before showDialog, and onCreateDialog hands it back when the dialog is built.
 */
package com.rentadex.android.medhelper.act;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.reminder.AlarmReminder;

public class BaseAct extends Activity {
	//dialog stuff
    public Bundle dialogBundle = new Bundle();
    protected void onCreate(Bundle savedInstanceState) {
    	CycleException.onCreate(this);
    	super.onCreate(savedInstanceState);
    	CycleLoc.onCreate(this);
	}

	protected void onResume() {
		super.onResume();
		CycleLoc.onResume();
		// Runs for every screen built on this base, so bringing any of them to the front stops a
		// repeating reminder sound while Globo.repeating is set.
		if(Globo.repeating) AlarmReminder.cancelRepeatSound(this);
	}

    //MENU
    public boolean onCreateOptionsMenu(Menu menu) {
        CycleMenu.onCreateOptionsMenu(menu,getMenuInflater());
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
       return CycleMenu.onOptionsItemSelected(this, item, dialogBundle);
    }



    //Localytics
    protected void onPause() {
		super.onPause();
		CycleLoc.onPause();
	}


    //Dialog
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Assigned before super, whose restore step rebuilds any managed dialog that was showing
    	// by calling onCreateDialog; in the other order a restored alert would be built from the
    	// fresh empty bundle.
    	dialogBundle = savedInstanceState.getBundle("dialog");
    	super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle bundle) {
     	bundle.putBundle("dialog", dialogBundle); 
    	super.onSaveInstanceState(bundle);
    }

    protected void onDestroy(){
    	super.onDestroy();
        CycleLoc.onDestroy();
     }

    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = CycleMenu.onCreateDialog(this,id,dialogBundle);
    	if(dialog== null) return super.onCreateDialog(id);
    	else return dialog;
    }
}
