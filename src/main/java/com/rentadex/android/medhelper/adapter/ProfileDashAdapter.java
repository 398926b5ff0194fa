/*
 * Builds the dashboard menu for one profile and turns a tapped row into the screen it names. The
 * constructor stores the layout, the profile id and the home-screen flag, then fillList adds
 * DashRow entries whose command strings are the ROW_ constants. getView shows each row's name and
 * icon, and clickRow matches the command against those same constants to pick a click method.
 * Every click method except the Cloud Sync one puts singleprofileid into its intent, so the
 * screens opened from one adapter act on the same profile.
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.CSMenu;
import com.rentadex.android.medhelper.act2.Export;
import com.rentadex.android.medhelper.act2.ListAppointment;
import com.rentadex.android.medhelper.act2.ListDoctor;
import com.rentadex.android.medhelper.act2.ListMedLog;
import com.rentadex.android.medhelper.act2.ListMySchedule;
import com.rentadex.android.medhelper.act2.ListNote;
import com.rentadex.android.medhelper.act2.ListPharmacy;
import com.rentadex.android.medhelper.act2.ListPrescription;
import com.rentadex.android.medhelper.act2.ListTakemeds;
import com.rentadex.android.medhelper.act2.ListVitals;
import com.rentadex.android.medhelper.act2.ViewProfile;
import com.rentadex.android.medhelper.root.R;

import java.util.ArrayList;

public class ProfileDashAdapter extends ArrayAdapter<DashRow> {
	/**
	 * Command keys stored in each DashRow and compared in clickRow; a new menu entry needs a key
	 * here, a row in fillList and a branch in clickRow.
	 */
	public static final String ROW_SCHEDULE = "schedule";
	public static final String ROW_MEDLOG = "medlog";
	public static final String ROW_TAKEMEDS = "takemeds";
	public static final String ROW_NOTE = "note";
	public static final String ROW_VITALS = "vitals";
	public static final String ROW_APPOINTMENT = "appointment";
	public static final String ROW_PRESCRIPTION = "prescription";	
	public static final String ROW_DOCTOR = "doctor";
	public static final String ROW_PHARMACY = "pharmacy";
	public static final String ROW_MANAGE_PROFILE = "manageprofile";
	public static final String ROW_PROFILE = "profile";
	public static final String ROW_REPORT = "report";
	public static final String ROW_CLOUDSYNC = "cloudsync";
	
	
	/**
	 * Profile id put into every launched screen's intent except Cloud Sync's; set by the
	 * constructor.
	 */
	long singleprofileid;
	LayoutInflater mInflater;
	/**
	 * Row layout resource, passed to the superclass and inflated by getView.
	 */
	int layoutid;
	/**
	 * Selects the home-screen variant: a Profiles row instead of Manage Profile, and a possible
	 * Cloud Sync row.
	 */
	boolean ishomescreen = false;

	public ProfileDashAdapter(Context context, int typeofview, long singleprofileid, boolean ishomescreen){
		// The backing list starts empty and fillList populates it.
		super(context, typeofview, new ArrayList<DashRow>());
		mInflater = LayoutInflater.from(context);		
		this.layoutid = typeofview;
		this.singleprofileid = singleprofileid;
		this.ishomescreen = ishomescreen;
		
		// fillList reads ishomescreen, so it must run after the fields above are assigned.
		fillList();		
	}
	/**
	 * Rows appear in the order added: nine fixed entries, one profile entry, Reporting, then Cloud
	 * Sync only when Globo.isbeta and ishomescreen are both true, giving 11 or 12 rows. add
	 * appends, so calling this again would duplicate every row.
	 */
	public void fillList(){
		add(new DashRow("Schedule", R.drawable.icon_list_schedule, ROW_SCHEDULE));
		add(new DashRow("Take As Needed", R.drawable.icon_list_asneeded, ROW_TAKEMEDS));
		add(new DashRow("Med Log", R.drawable.icon_list_medlog, ROW_MEDLOG));
		add(new DashRow("Prescriptions", R.drawable.icon_list_prescription, ROW_PRESCRIPTION));
		add(new DashRow("Vitals", R.drawable.icon_list_vitals, ROW_VITALS));
		add(new DashRow("Notes", R.drawable.icon_list_note, ROW_NOTE));
		add(new DashRow("Doctors", R.drawable.icon_list_doctor, ROW_DOCTOR));		
		add(new DashRow("Pharmacies", R.drawable.icon_list_pharmacy, ROW_PHARMACY));
		add(new DashRow("Appointments", R.drawable.icon_list_appointment, ROW_APPOINTMENT));
		if (ishomescreen){
			add(new DashRow("Profiles", R.drawable.icon_list_profile, ROW_PROFILE));
		} else {
			add(new DashRow("Manage Profile", R.drawable.icon_list_profile, ROW_MANAGE_PROFILE));
		}
		add(new DashRow("Reporting", R.drawable.icon_list_reporting, ROW_REPORT));
		if (Globo.isbeta && ishomescreen){
			add(new DashRow("Cloud Sync", R.drawable.icon_list_cloudsync, ROW_CLOUDSYNC));
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {			
			// A recycled view is reused as is; only a null convertView leads to a fresh inflate of
			// layoutid.
			convertView = mInflater.inflate(layoutid, null);
		}
		DashRow dash = getItem(position);
		// The label and icon are both set for each non-null row, so a recycled view does not keep
		// the previous row's text or image.
		if (dash != null) {					
			((TextView) convertView.findViewById(R.id.text_name)).setText(dash.name);
			((ImageView) convertView.findViewById(R.id.row_icon)).setImageResource(dash.image);			
		}
		return convertView;	
	}
	
	public void clickRow(Context ctx, int position){
		// TextUtils.equals compares null-safely; a command matching no constant falls through all
		// branches and nothing is launched.
		String type = getItem(position).command;
		
		if      (TextUtils.equals(type, ROW_SCHEDULE)) {clickSchedule(ctx);}
		else if (TextUtils.equals(type, ROW_TAKEMEDS)) {clickTakeMeds(ctx);}
		else if (TextUtils.equals(type, ROW_MEDLOG))   {clickMedLog(ctx);}
		else if (TextUtils.equals(type, ROW_PRESCRIPTION)) {clickPrescription(ctx);}
		else if (TextUtils.equals(type, ROW_VITALS)) {clickVitals(ctx);}
		else if (TextUtils.equals(type, ROW_NOTE)) {clickNote(ctx);}		
		else if (TextUtils.equals(type, ROW_DOCTOR)) {clickDoctor(ctx);}
		else if (TextUtils.equals(type, ROW_PHARMACY)) {clickPharmacy(ctx);}
		else if (TextUtils.equals(type, ROW_APPOINTMENT)) {clickAppointment(ctx);}
		else if (TextUtils.equals(type, ROW_PROFILE)) {clickProfile(ctx);}
		else if (TextUtils.equals(type, ROW_MANAGE_PROFILE)) {clickManageProfile(ctx);}		
		else if (TextUtils.equals(type, ROW_REPORT)) {clickReporting(ctx);}
		else if (TextUtils.equals(type, ROW_CLOUDSYNC)) {clickCloudSync(ctx);}
	}

	/**
	 * Each list screen below receives the profile id under the extra key "singleprofileid".
	 */
	public void clickSchedule(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListMySchedule.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);		
	}

	public void clickTakeMeds(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListTakemeds.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);		
	}

	public void clickPrescription(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListPrescription.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);		
	}

	public void clickVitals(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListVitals.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);		
	}

	public void clickDoctor(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListDoctor.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);		
	}

	public void clickPharmacy(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListPharmacy.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);		
	}

	public void clickMedLog(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListMedLog.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);
	}

	public void clickNote(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListNote.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);
	}
	public void clickAppointment(Context ctx){
		Intent i = new Intent();
		i.setClass(ctx, ListAppointment.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);
	}
	/**
	 * ViewProfile takes the id under "id" rather than "singleprofileid".
	 */
	public void clickManageProfile(Context ctx){		
		Intent i = new Intent(ctx, ViewProfile.class);
		i.putExtra("id", singleprofileid);
		ctx.startActivity(i);
	}
	public void clickProfile(Context ctx){	
	    Intent i = new Intent(ctx, ViewProfile.class);
	    i.putExtra("id", singleprofileid);
	    // The home-screen Profiles entry differs from Manage Profile only by this extra.
	    i.putExtra("showAddAction", true);
		ctx.startActivity(i);
	}
	public void clickReporting(Context ctx){		
		Intent i = new Intent();
		i.setClass(ctx, Export.class);
		i.putExtra("singleprofileid", singleprofileid);
		ctx.startActivity(i);
	}
	/**
	 * Opens CSMenu without any profile id extra.
	 */
	public void clickCloudSync(Context ctx){
	    Intent i = new Intent();
	    i.setClass(ctx, CSMenu.class);		
	    ctx.startActivity(i);
	}
}
