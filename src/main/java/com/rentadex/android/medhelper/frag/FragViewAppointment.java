/*
 * Shows one appointment chosen by the "id" intent extra: its label, profile name, time, reminder
 * lead text, note and linked doctor or pharmacy, and offers edit and delete from the action bar.
 * On each onResume, init joins the appointment with its user row and passes the cursor to
 * loadValues, which fills the views and looks up the linked name by type; setVisibility then hides
 * empty or unneeded sections. When no row matches, the activity finishes. Tapping the linked-name
 * section opens the doctor or pharmacy viewer. Delete goes through a confirmation dialog whose
 * onConfirm deletes the record, re-runs SetAppointment and closes the screen.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.act2.EditAppointment;
import com.rentadex.android.medhelper.act2.ViewDoctor;
import com.rentadex.android.medhelper.act2.ViewPharmacy;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragConfirm;
import com.rentadex.android.medhelper.houseads.AdLoader;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.reminder.SetAppointment;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.DateUtilDynamic;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.profile.ProfileUtil;

public class FragViewAppointment extends BaseFrag implements OnConfirmListener  {
    
    private long time;
    private long offsettime;
    private int earlyminutes;
    /**
     * Appointment type, compared with the LT.APPOINTMENTTYPE_ constants; it picks the table for
     * the name lookup, the type label and whether the linked-name section is shown.
     */
    private int inttype;
    /**
     * Row id in the doctor or pharmacy table, depending on inttype; clickName ignores it when
     * negative.
     */
    private long foreignid; 
    private String note;
    private String label;
    private String profilename;
	/**
	 * Linked doctor or pharmacy name; when the lookup finds no row it keeps its earlier value,
	 * which is null on the first load.
	 */
	private String name;
    private String type;
	
	/**
	 * Id of the appointment on display, read from the "id" extra with 0 as the default; edit and
	 * delete both use it.
	 */
	private long recordId;
	private Long singleprofileid;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_view_appointment, container, false);
    }
    
    @Override
	public void onViewCreated (View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		AdLoader.INSTANCE.loadBanner(getView(), getActivity());
		// The click listener on the linked-name section is attached once per view, not on every
		// resume.
		initButtons();
	}
    
    private void initButtons(){
		View cname = getView().findViewById(R.id.wrap_custom);
		cname.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				clickName(view);
			}
		});
	}
    
    @Override
	public void onResume(){
		super.onResume();
		// Reloading on every resume makes changes saved in EditAppointment appear when the user
		// returns.
		init();
	}
	
	private void init(){
		recordId = getActivity().getIntent().getLongExtra("id", 0);
		
		// The inner join with user supplies the profile name, so an appointment whose userid has
		// no user row returns no row and closes the screen.
		String sql = "Select " +
				"appointment._id," +
				"appointment.time," +
				"appointment.earlyminutes," +
				"appointment.type," +
				"appointment.note," +
				"appointment.foreignid," +
				"appointment.label," +
				"appointment.offsettime," +
				"user.name " +
				"from appointment " +
				" join user on " +
				" appointment.userid=user._id " +
				" where appointment._id ="+recordId;
		Cursor c=SDB.get().rawQuery(sql,null); 
		// With no matching row, the cursor is closed and the activity finishes before any view is
		// touched.
		if(!c.moveToFirst()){
			c.close();
			getActivity().finish();
			return;
		}
		// loadValues runs before setVisibility because setVisibility reads the note and inttype it
		// sets.
		loadValues(c);
		setVisibility();
		c.close();
	}
	
	private void setVisibility(){
		//set profile visibility
		ViewGroup wrap_profile = (ViewGroup) getView().findViewById(R.id.wrap_profile);
		// Whether the profile section shows depends on ProfileUtil.getShowProfiles for the
		// single-profile id.
		if (ProfileUtil.getShowProfiles(singleprofileid))
			wrap_profile.setVisibility(View.VISIBLE);
		else
			wrap_profile.setVisibility(View.GONE);
		
		ViewGroup wrap_note = (ViewGroup) getView().findViewById(R.id.wrap_note);
		// An empty note hides the whole note section.
		if (note.length() == 0)
			wrap_note.setVisibility(View.GONE);
		else
			wrap_note.setVisibility(View.VISIBLE);
		
		ViewGroup wrap_custom = (ViewGroup) getView().findViewById(R.id.wrap_custom);
		// type 2 is "Other", which has no linked doctor or pharmacy
		if (inttype == LT.APPOINTMENTTYPE_OTHER)
			wrap_custom.setVisibility(View.GONE);
		else
			wrap_custom.setVisibility(View.VISIBLE);
	}
	
	 private void loadValues (Cursor c){
    	//load values from cursor
        label = c.getString(6);
        profilename = c.getString(8);
    	time = c.getLong(1);
    	offsettime=c.getLong(7);
        earlyminutes = c.getInt(2);
        inttype = c.getInt(3);
        note = c.getString(4);
        foreignid = c.getLong(5);
        
        //use foreignid and type to get doctor and pharmacy name (0 doctor, 1 pharmacy, 2 other).
        // because the name attribute is in a different table for doctor and pharmacy we need a second query here
        Cursor c2;
        // A type that matches none of the three cases leaves name and type as they were from a
        // previous load.
        switch (inttype){

        case LT.APPOINTMENTTYPE_DOCTOR:
        	c2 = SDB.get().rawQuery("select name from doctor where _id = " + foreignid, null);
        	type = "Doctor";
        	if(c2.moveToFirst()){
        		name = c2.getString(0);
        	}
        	c2.close();
        	break;
        case LT.APPOINTMENTTYPE_PHARMACY:
        	c2 = SDB.get().rawQuery("select name from pharmacy where _id = " + foreignid, null);
        	type = "Pharmacy";
        	if(c2.moveToFirst()){
        		name = c2.getString(0);
        	}
        	c2.close();
        	break;
        case LT.APPOINTMENTTYPE_OTHER:
        	name = "";
        	type = "Other";
        	break;
        }
        
        //set views
        ((TextView)getView().findViewById(R.id.label)).setText(label);
        ((TextView)getView().findViewById(R.id.profile)).setText(profilename);
        ((TextView)getView().findViewById(R.id.time)).setText(DateUtilStatic.getDateTimeWithWeekday(time));
        
        // The reminder text is the gap between the appointment time and offsettime, put into words
        // by DateUtilDynamic.
        String diffAsWords = DateUtilDynamic.differenceAsString(time, offsettime);
       ((TextView)getView().findViewById(R.id.early)).setText(diffAsWords);

        ((TextView)getView().findViewById(R.id.note)).setText(note);
        ((TextView)getView().findViewById(R.id.custom_label)).setText(type);
        ((TextView)getView().findViewById(R.id.custom_name)).setText(name);

    }

    
    /**
     * Opens the editor for this record; the onResume reload shows its changes on return.
     */
    public void clickActionEdit() {
    	Intent i = new Intent(getActivity(), EditAppointment.class);
    	i.setAction(Intent.ACTION_EDIT);
    	i.putExtra("id",recordId);
    	if (singleprofileid != null)
    		i.putExtra("singleprofileid", singleprofileid);
        startActivity(i);
	}
	
	public void clickActionDelete() {
		Bundle args = new Bundle();
		args.putString("title", "Confirm Deletion");
		args.putString("message", "Are you sure you want to delete appointment?");
		// The dialog gets this fragment as its listener, so a confirmed choice arrives in
		// onConfirm under the tag "deleterecord".
		FragConfirm.newInstance(args, FragViewAppointment.this).show(getFragmentManager(), "deleterecord");
	}

	public void clickName(View v) {
		// A negative foreignid stops navigation; otherwise the type decides which viewer opens,
		// and Other opens nothing.
		if (foreignid < 0) return;
		//table corresponding to the type
		switch (inttype){

        case LT.APPOINTMENTTYPE_DOCTOR:
			Intent i1 = new Intent(getActivity(), ViewDoctor.class);
			i1.putExtra("id", foreignid);
			if (singleprofileid != null)
				i1.putExtra("singleprofileid", singleprofileid);
			startActivity(i1);
			break;
        case LT.APPOINTMENTTYPE_PHARMACY:
        	Intent i = new Intent(getActivity(), ViewPharmacy.class);
        	i.putExtra("id", foreignid);
        	if (singleprofileid != null)
        		i.putExtra("singleprofileid", singleprofileid);
        	startActivity(i);
        	break;
        case LT.APPOINTMENTTYPE_OTHER: break;
		}
    }  
	
	/**
	 * The record is deleted first, then SetAppointment.start() arms the reminder again without it,
	 * and only then does the screen close.
	 */
	protected void deleteRecord(){
		DeleteRoutine.deleteAppointment(recordId);
		// The reminder is armed again without the deleted appointment.
		SetAppointment.start();
	    getActivity().finish ();
	}
	
	public void onConfirm(String tag){
		// The tag is not checked, since this fragment opens only the delete dialog.
		deleteRecord();
	}
	
	public void onPrepareOptionsMenu(Menu menu) {
	    // Items are added only while ACTION_EDIT is absent, because this runs before each menu
	    // display and would otherwise add duplicates.
	    if (menu.findItem(R.id.ACTION_EDIT)==null){
			menu.add(0, R.id.ACTION_EDIT, 0,"Edit").setIcon(R.drawable.content_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, R.id.ACTION_DELETE, 0,"Delete").setIcon(R.drawable.content_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    }
	    super.onPrepareOptionsMenu(menu);
	}
		
	/**
	 * Handle actions from menu (for action bar)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Edit and Delete run their click actions; any other id is passed to the superclass.
	    switch (item.getItemId()) {  
	        case R.id.ACTION_EDIT:
	        	clickActionEdit();
	        	return true;
	              
	         case R.id.ACTION_DELETE:
	        	clickActionDelete();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);  
	}  
}
