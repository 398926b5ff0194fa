/*
 * Shows one doctor row and offers Edit and Delete in the options menu. On every resume, init looks
 * the row up by the "id" extra of the hosting activity's intent, loadValues copies its nine
 * columns into fields and text views, and setVisibility hides the wrapper of each optional field
 * that is empty. If no row matches, the activity is finished instead. Edit opens EditDoctor for
 * the loaded _id, and Delete shows a FragConfirm dialog whose confirmation comes back through
 * onConfirm to delete the row and finish.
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

import com.rentadex.android.medhelper.act2.EditDoctor;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragConfirm;
import com.rentadex.android.medhelper.houseads.AdLoader;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

public class FragViewDoctor extends BaseFrag  implements OnConfirmListener {
	/**
	 * Primary key of the row last loaded by init; edit and delete use this value, not the intent
	 * extra.
	 */
	private long recordId;	
	private String name;
	private String phone;
	private String email;
	private String website;
	private String note;
	private String specialty;
	private String fax;
	private String address;
	private Long singleprofileid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		singleprofileid =  ProfileUtil.getSingleProfile(getActivity().getIntent());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_view_doctor, container, false);

		return v;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated is called immediately after onCreateView.
		AdLoader.INSTANCE.loadBanner(getView(),getActivity());
		initButtons();

	}

	public void onResume() {
		super.onResume();
		// Reloading on each resume means changes saved in EditDoctor appear when the user returns,
		// and a row deleted meanwhile closes the screen.
		init();
	}

	private void init() {
		Intent it = getActivity().getIntent();
		// A missing extra becomes -99, and the query then looks for _id -99.
		long id = it.getLongExtra("id", -99L);
		// The column order fixes the indexes loadValues reads (0 is _id, 6 specialty, 8 address),
		// so the two must change together.
		String query = "Select _id, name, phone, email, website, note, specialty, fax, address" +
				" from doctor where _id =" + id; 
		Cursor cur = SDB.get().rawQuery(query, null);

		boolean recExists = cur.moveToFirst();

		// The cursor is closed on both branches before leaving, so no path leaves it open.
		if (recExists == false) {
			cur.close();
			getActivity().finish();
		} else {
			loadValues(cur);
			// Must come after loadValues, because setVisibility tests the string fields that
			// loadValues sets.
			setVisibility();	
			cur.close();
		}

	}
	
	/**
	 * An empty string hides the labelled wrapper of that field and any other text shows it; name
	 * has no wrapper and is not toggled here.
	 */
	private void setVisibility()
	{
	
		ViewGroup wrapv;
		
		wrapv = (ViewGroup) getView().findViewById(R.id.wrap_specialty);
		if (specialty.length() == 0)
			wrapv.setVisibility(View.GONE);
		else
			wrapv.setVisibility(View.VISIBLE);
		wrapv = (ViewGroup) getView().findViewById(R.id.wrap_phone);
		if (phone.length() == 0)
			wrapv.setVisibility(View.GONE);
		else
			wrapv.setVisibility(View.VISIBLE);
		wrapv = (ViewGroup) getView().findViewById(R.id.wrap_fax);
		if (fax.length() == 0)
			wrapv.setVisibility(View.GONE);
		else
			wrapv.setVisibility(View.VISIBLE);
		wrapv = (ViewGroup) getView().findViewById(R.id.wrap_email);
		if (email.length() == 0)
			wrapv.setVisibility(View.GONE);
		else
			wrapv.setVisibility(View.VISIBLE);
		wrapv = (ViewGroup) getView().findViewById(R.id.wrap_website);
		if (website.length() == 0)
			wrapv.setVisibility(View.GONE);
		else
			wrapv.setVisibility(View.VISIBLE);
		wrapv = (ViewGroup) getView().findViewById(R.id.wrap_address);
		if (address.length() == 0)
			wrapv.setVisibility(View.GONE);
		else
			wrapv.setVisibility(View.VISIBLE);
		wrapv = (ViewGroup) getView().findViewById(R.id.wrap_note);
		if (note.length() == 0)
			wrapv.setVisibility(View.GONE);
		else
			wrapv.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads columns purely by position, so each index must match the SELECT in init.
	 */
	private void loadValues(Cursor c) {
		recordId = c.getLong(0);
		name = c.getString(1);
		phone = c.getString(2);
		email = c.getString(3);
		website = c.getString(4);
		note = c.getString(5);
		specialty = c.getString(6);
		fax = c.getString(7);
		address = c.getString(8);
		
		((TextView) getView().findViewById(R.id.name)).setText(name);
		((TextView) getView().findViewById(R.id.phone)).setText(phone);
		((TextView) getView().findViewById(R.id.email)).setText(email);
		((TextView) getView().findViewById(R.id.website)).setText(website);
		((TextView) getView().findViewById(R.id.note)).setText(note);
		((TextView) getView().findViewById(R.id.specialty)).setText(specialty);
		((TextView) getView().findViewById(R.id.fax)).setText(fax);
		((TextView) getView().findViewById(R.id.address)).setText(address);
		

	}

	// /////////////////////////////////
	// Actions
	// /////////////////////////////////
	public void clickActionEdit() {
		Intent i = new Intent(getActivity(),EditDoctor.class);
		i.setAction(Intent.ACTION_EDIT);
		i.putExtra("id", recordId);
		if (singleprofileid != null)
			i.putExtra("singleprofileid", singleprofileid);
		startActivity(i);
		
	}

	public void clickActionDelete() {
		Bundle b = new Bundle();
		b.putString("title", "Confirm Deletion");
		b.putString("message", "Are you sure you want to delete " + name
				+ "?");
		// Passing this makes the fragment the listener, so a confirmation reaches onConfirm; the
		// message names the loaded doctor.
		FragConfirm dialog = FragConfirm.newInstance(b, this);

		dialog.show(getFragmentManager(), "deleterecord");

	}

	protected void deleteRecord() {
		
		// The activity is finished right after deleting because the row it displays no longer
		// exists.
		DeleteRoutine.deleteDoctor(recordId);
		getActivity().finish();

	}

	@Override
	public void onConfirm(String tag) {
		// The tag is not checked, so any confirmation from the dialog deletes the record.
		deleteRecord();
	}

	private void initButtons() {


	}

	// /////////////////////////////////
	// Menu
	// /////////////////////////////////
	public void onPrepareOptionsMenu(Menu menu) {
		// This method can run many times, and testing for ACTION_EDIT keeps Edit and Delete from
		// being added again; both are added together, once.
		if (menu.findItem(R.id.ACTION_EDIT) == null) {
			menu.add(0, R.id.ACTION_EDIT, 0, "Edit").setIcon(
					R.drawable.content_edit).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, R.id.ACTION_DELETE, 0, "Delete").setIcon(
					R.drawable.content_remove).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.ACTION_EDIT) {
			clickActionEdit();
			return true;
		} else if (id == R.id.ACTION_DELETE) {
			clickActionDelete();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

 
}
