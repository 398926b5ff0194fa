/*
 * Base for the AppCompat screens: it applies the theme, makes the action bar's home icon act as an
 * up button, and forwards lifecycle steps to CycleLoc. Back and home both go through a guard
 * driven by mConfirmBack. When the flag is false, back finishes the screen and home opens the
 * dashboard at once. When it is true, a discard-changes dialog fragment is shown instead, and the
 * ConfirmBackPressed and ConfirmHomePressed callbacks carry out the same two actions.
 */
package com.rentadex.android.medhelper.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.dialog.FragConfirmBackPressed;
import com.rentadex.android.medhelper.dialog.FragConfirmHomePressed;
import com.rentadex.android.medhelper.listener.ConfirmBackPressed;
import com.rentadex.android.medhelper.listener.ConfirmHomePressed;
import com.rentadex.android.medhelper.reminder.AlarmReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;
import com.roboguice.appcompat.activity.RoboAppCompatActivity;

public class BaseActFrag extends RoboAppCompatActivity implements ConfirmBackPressed,ConfirmHomePressed {
	/**
	 * Subclasses set this to true to make back and home ask before leaving; it defaults to false,
	 * so both act immediately.
	 */
	protected boolean mConfirmBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtil.setTheme(this);
		// Requested before super.onCreate because window features can't be requested once content
		// has been added; it backs the progress spinner that is hidden at the end of onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		CycleLoc.onCreate(this);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon);
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e("dd", "ONOPTIONSITEM SELEC");
		if(item.getItemId() == android.R.id.home) {
			confirmHome();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	protected void onResume() {
		super.onResume();
		CycleLoc.onResume();
		// Any screen on this base coming to the front stops a repeating reminder sound if Globo
		// flags one.
		if(Globo.repeating) AlarmReminder.cancelRepeatSound(this);
	}

	//Localytics
	protected void onPause() {
		super.onPause();
		CycleLoc.onPause();
	}

	protected void onDestroy(){
		super.onDestroy();
		CycleLoc.onDestroy();
	}

	//BACKPRESS
	@Override
	public void onBackPressed() {
		// Super is never called, so the default back handling never runs; confirmBack alone
		// decides whether to finish or to ask first.
		confirmBack();
	}
	@Override public void onConfirmBackPressed(){
		finish();
	}

	private void confirmHome(){
		if(mConfirmBack){
			Bundle args = new Bundle();
			args.putString("title", "Discard Changes");
			args.putString("message", "Go home without saving?");
			FragConfirmHomePressed.newInstance(args).show(getSupportFragmentManager(),"confirmhomepressed");
		}else{
			onConfirmHomePressed();
		}
	}
	private void confirmBack(){
		if(mConfirmBack){
			Bundle args = new Bundle();
			args.putString("title", "Discard Changes");
			args.putString("message", "Go back without saving?");
			FragConfirmBackPressed.newInstance(args).show(getSupportFragmentManager(),"confirmbackpressed");
		}else{
			finish();
		}
	}

	//CONFIRM HOME
	@Override
	public void onConfirmHomePressed() {
		Intent intent = new Intent(this,Dashboard.class);
		startActivity(intent);
	}
}
