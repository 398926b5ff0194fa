/*
 * Lets the user pick a profile, a date range and a set of report kinds, then generates those
 * reports and mails them. onViewCreated sets the view up in order: it shows or hides the profile
 * picker, loads the profile spinner in the background, sets up date buttons whose tags hold epoch
 * millis, fills in the saved email address, and closes the activity when there is no network. The
 * Export menu item calls save. save stores the email, copies the form into an ExportConfig on the
 * UI thread, runs the injected ExportData off the UI thread and then schedules sendMail. The date
 * picker dialog reports back through onFragDateStaticSet, which rewrites the text and tag of the
 * button that opened it.
 */
package com.rentadex.android.medhelper.frag;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.adapter.SpinnerAdapterUtil;
import com.rentadex.android.medhelper.db.SearchCursor;
import com.rentadex.android.medhelper.dialog.FragDatePickerStatic;
import com.rentadex.android.medhelper.export.ExportConfig;
import com.rentadex.android.medhelper.export.ExportData;
import com.rentadex.android.medhelper.listener.OnFragDateSetStaticListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NetUtil;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.medhelper.util.RequestPermissionUtil;
import com.rentadex.android.profile.ProfileUtil;
import com.google.inject.Inject;

public class FragExport extends BusyTaskFragment implements OnFragDateSetStaticListener {

	/**
	 * Profile id taken from the launching intent. When it is null the profile picker is shown with
	 * every choice; otherwise the picker is hidden and preselected on that profile.
	 */
	private Long singleprofileid;
	@Inject ExportData mExportData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The fragment instance, and so singleprofileid and mExportData, is kept across activity
		// re-creation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_export, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Write access to external storage is requested if it is not already granted. The answer
		// is not awaited here, so the rest of the setup goes on at once.
		if(!RequestPermissionUtil.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
			RequestPermissionUtil.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
		setVisibility();
		initAdapters();
		initButtons();
		initEmail();
		// Runs last, so it can finish the activity after the profile load task has already been
		// started.
		checkNetwork();
	}
	
	private void setVisibility() {
		ViewGroup wp = (ViewGroup)getView().findViewById(R.id.wrap_profile);
		if(singleprofileid==null)wp.setVisibility(View.VISIBLE);
		else wp.setVisibility(View.GONE);
	}

	private void initAdapters(){
		// The cursor query and adapter are built in doInBackground, and the spinner is only
		// touched in onPostExecute on the UI thread. On failure a toast is shown and the activity
		// is closed, since no profile could be picked.
		new BusyAsyncTask<Boolean>(this,BUSY.MODAL_TITLE,true){
			
			SimpleCursorAdapter mProfileAdapter;
			
			@Override
			protected Boolean doInBackground() {
				try {
					// The cursor stays open after this task; it belongs to the spinner's adapter
					// and is closed in onDestroyView.
					Cursor mProfileCursor = SpinnerAdapterUtil.getProfileAdapterCursor(false, singleprofileid);
					mProfileAdapter = SpinnerAdapterUtil.getProfileAdapter(mProfileCursor, getActivity());
					return true;
				} catch (Exception e) {
					Report.error(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if(success) setAdapters(mProfileAdapter);
				else{
					Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}
			
		}.execute();
	}
	
	@Override
	public void onDestroyView() {
		// The profile cursor goes with the view; onViewCreated opens a new one.
		SimpleCursorAdapter adapter = (SimpleCursorAdapter)((Spinner)getView().findViewById(R.id.profile)).getAdapter();
		// The adapter is null when the background load has not finished or has failed, and then
		// there is no cursor to close.
		if(adapter!=null)adapter.getCursor().close();
		super.onDestroyView();
	}
	
	private void setAdapters(SimpleCursorAdapter mProfileAdapter) {
		Spinner profile = (Spinner)getView().findViewById(R.id.profile);
		profile.setAdapter(mProfileAdapter);	
		// SearchCursor.getPosition turns the profile id into a row index, so the hidden spinner
		// still reports the single profile as its selection.
		if(singleprofileid!=null)profile.setSelection(SearchCursor.getPosition(mProfileAdapter.getCursor(), singleprofileid));
	}
	
	public void initEmail() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The empty default leaves the field blank on first use.
		String email = prefs.getString("export_email", "");
		((EditText)getView().findViewById(R.id.email)).setText(email);
	}
	
	public void saveEmail(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String email = ((EditText)getView().findViewById(R.id.email)).getEditableText().toString();
		// commit writes synchronously, so the getEmail call right after it in save reads the value
		// just typed.
		prefs.edit().putString("export_email", email).commit();
	}
	
	/**
	 * Reads the preference, not the field, so save depends on saveEmail having run first.
	 */
	private String getEmail(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String email = prefs.getString("export_email", "");
		return email;
	}
	
	private void initButtons() {
		Clock c = new Clock();
		
		String timestr = DateUtilStatic.getMedDate(c.nowstatic);
		Button b=(Button)getView().findViewById(R.id.enddate);
		b.setText(timestr);
		// The tag holds the day as epoch millis. getExportConfig and the picker handlers cast it
		// back to Long, so any tag set on these buttons must be a Long.
		b.setTag(c.nowstatic);
		b.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				clickEndDate(v);
			}});
		
		// The default range runs from the same day of the previous month through today.
		timestr = DateUtilStatic.getMedDate(CalendarUtilStatic.getPreviousMonth(c.nowstatic));
		b=(Button)getView().findViewById(R.id.startdate);
		b.setText(timestr);
		b.setTag(CalendarUtilStatic.getPreviousMonth(c.nowstatic));
		b.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				clickStartDate(v);
			}});
		
	}
		
	/**
	 * Opens the picker on the button's current tagged day and passes the button id along, so
	 * onFragDateStaticSet knows which button to update. setTargetFragment routes the result back
	 * here.
	 */
	public void clickStartDate(View v){
		long t =(Long) v.getTag();
		int id = v.getId();
		FragDatePickerStatic dp = FragDatePickerStatic.newInstance(t,id);
		dp.setTargetFragment(this, 0);
		dp.show(getFragmentManager(), "changetime");
	}
	
	/**
	 * Same steps as clickStartDate; only the button id in the tag and result differs.
	 */
	public void clickEndDate(View v){
		long t =(Long) v.getTag();
		int id = v.getId();
		FragDatePickerStatic dp = FragDatePickerStatic.newInstance(t,id);
		dp.setTargetFragment(this, 0);
		dp.show(getFragmentManager(), "changetime");
	}
	
	public void cancel(View v){
		getActivity().finish();
	}
	
	public void save(){
		D.D("clickExport");
		
		setBusyMessage("Preparing attachments...");
		saveEmail();
		final String email = getEmail();
		
		// Built on the UI thread because it reads widgets; the background task uses only this
		// snapshot and the final email string.
		final ExportConfig exportConfig = getExportConfig();
		
		new BusyAsyncTask<Boolean>(this,BUSY.MODAL_DARK_DIALOG,true){

			@Override
			protected Boolean doInBackground() {

				try{
					D.D("Export " + exportConfig.reports.get("prescription"));
					// initConfig must come before startReports. Any exception in either becomes a
					// false result and the SDCARD error toast.
					mExportData.initConfig(exportConfig,email,getActivity());
					mExportData.startReports();
					return true;
				}catch(Exception e){
					Report.error(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if(success){
					D.D("Export " + exportConfig.reports.get("prescription"));
					// Mail is only sent after report generation succeeded.
					sendMail();
				} else {
					Toast.makeText(getActivity(), "Error generating reports, check SDCARD", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}.execute();
	}
	
	public void sendMail(){
		// The activity is captured before the delay, and the Handler is created on the UI thread,
		// so the mail call runs on the main thread two seconds later with that activity.
		final Activity act = getActivity();
		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			@Override
			public void run() {
				mExportData.sendMail(act);
			}}, 2000);
		
		
	}
	
	public ExportConfig getExportConfig(){
		// The end day is widened to the end of its day and the start day to the start of its day.
		// Picking the same date for both therefore covers that date from midnight to the end of
		// the day.
		long endtime = CalendarUtilStatic.endOfDayInMillis((Long)getView().findViewById(R.id.enddate).getTag());

		long starttime = CalendarUtilStatic.startOfDayInMillis((Long)getView().findViewById(R.id.startdate).getTag());
		long currentTime = Clock.newStatic();
		// The row id of the selected profile. This is AdapterView.INVALID_ROW_ID when nothing is
		// selected, for example before the profile load completes.
		long profile = ((Spinner)getView().findViewById(R.id.profile)).getSelectedItemId();
		ExportConfig c = new ExportConfig(currentTime,starttime,endtime,false,profile);
		
		// Each report name key maps to its checkbox state; ExportData reads the map from the
		// config.
		c.reports.put("prescription", ((CheckBox)getView().findViewById(R.id.check_prescription)).isChecked());
		c.reports.put("inventory", ((CheckBox)getView().findViewById(R.id.check_inventory)).isChecked());
		c.reports.put("schedule", ((CheckBox)getView().findViewById(R.id.check_schedule)).isChecked());
		c.reports.put("log_scheduled", ((CheckBox)getView().findViewById(R.id.check_log_scheduled)).isChecked());
		c.reports.put("log_recorded", ((CheckBox)getView().findViewById(R.id.check_log_recorded)).isChecked());
		c.reports.put("appointment", ((CheckBox)getView().findViewById(R.id.check_appointment)).isChecked());
		c.reports.put("note", ((CheckBox)getView().findViewById(R.id.check_note)).isChecked());
		c.reports.put("profile", ((CheckBox)getView().findViewById(R.id.check_profile)).isChecked());
		c.reports.put("doctor", ((CheckBox)getView().findViewById(R.id.check_doctor)).isChecked());
		c.reports.put("pharmacy", ((CheckBox)getView().findViewById(R.id.check_pharmacy)).isChecked());
		c.reports.put("vitals", ((CheckBox)getView().findViewById(R.id.check_vitals)).isChecked());
		
		// The spreadsheet outputs are separate flags from the log and vitals reports above.
		c.reports.put("spreadsheet_schedulelog", ((CheckBox)getView().findViewById(R.id.check_spreadsheet_schedulelog)).isChecked());
		c.reports.put("spreadsheet_vitals", ((CheckBox)getView().findViewById(R.id.check_spreadsheet_vitals)).isChecked());
		D.D("Export " + c.reports.get("prescription"));

		return c;
	}

	@Override
	public void onFragDateStaticSet(int year, int month, int day, int id) {
		String timestr = DateUtilStatic.timePickerToMedDate(year,month,day);
		// The text and the millis both come from the same picker fields, so the label and the tag
		// stay in step.
		long t = DateUtilStatic.timePickerToMillis(year,month,day);
		((Button)getView().findViewById(id)).setText(timestr);
		// The tag is what getExportConfig reads; changing only the text would leave the exported
		// range unchanged.
		getView().findViewById(id).setTag(t);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu can run many times, and this check keeps a single Export item.
		if(menu.findItem(R.id.ACTION_EXPORT)==null){
			menu.add(Menu.NONE, R.id.ACTION_EXPORT, Menu.NONE, "Export").setIcon(R.drawable.content_email).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.ACTION_EXPORT){
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void checkNetwork(){
		// Without a network the activity closes at once, because the export ends in sending mail.
		if(!NetUtil.isAvailableNet(getActivity())){
			Toast.makeText(getActivity(), "Network Connection is required for Export", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}
}
