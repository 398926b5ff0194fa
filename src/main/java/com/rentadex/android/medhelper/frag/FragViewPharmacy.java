/*
 * Shows one pharmacy row and lets the user edit or delete it from the options menu. On every
 * resume, init queries the pharmacy table by the "id" extra of the activity's intent. If the row
 * is found, loadValues copies its eight columns into fields and text views, then setVisibility
 * hides the wrappers of empty fields; if it is not found, the activity finishes. Edit opens
 * EditPharmacy for the loaded _id. Delete goes through a FragConfirm dialog that calls back
 * onConfirm, which removes the row and finishes the activity.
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

import com.rentadex.android.medhelper.act2.EditPharmacy;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragConfirm;
import com.rentadex.android.medhelper.houseads.AdLoader;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

public class FragViewPharmacy extends BaseFrag   implements OnConfirmListener {
	/**
	 * Primary key of the loaded row; clickActionEdit and deleteRecord both act on this value.
	 */
	private long recordId;	
	private String name;
	private String phone;
	private String email;
	private String website;
	private String note;
	private String fax;
	private String address;
	/**
	 * Nullable profile id taken in onCreate; it is forwarded to the editor only when not null.
	 */
	private Long singleprofileid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		singleprofileid =  ProfileUtil.getSingleProfile(getActivity().getIntent());

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_view_pharmacy, container, false);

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
		// Querying again on each resume picks up edits saved in EditPharmacy once the user comes
		// back.
		init();
	}

	private void init() {
		Intent it = getActivity().getIntent();
		// Without an "id" extra the query searches for _id -99.
		long id = it.getLongExtra("id", -99L);
		// There is no specialty column here, so fax is index 6 and address index 7 in loadValues;
		// keep the order in step.
		String query = "Select _id, name, phone, email, website, note, fax, address" +
				" from pharmacy where _id =" + id; 
		Cursor cur = SDB.get().rawQuery(query, null);

		boolean recExists = cur.moveToFirst();

		// When no row matches, for example after a delete, the cursor is closed and the screen is
		// finished.
		if (recExists == false) {
			cur.close();
			getActivity().finish();
		} else {
			loadValues(cur);
			// Runs after loadValues because it reads the fields loadValues just assigned.
			setVisibility();
			cur.close();

		}

	}
	
	/**
	 * Each optional field's wrapper is hidden when its text has length 0 and shown otherwise; name
	 * is left visible.
	 */
	private void setVisibility()
	{
	
		ViewGroup wrapv;
		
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
	 * Column indexes follow the SELECT order in init, so a change to one needs the same change to
	 * the other.
	 */
	private void loadValues(Cursor c) {
		recordId = c.getLong(0);
		name = c.getString(1);
		phone = c.getString(2);
		email = c.getString(3);
		website = c.getString(4);
		note = c.getString(5);
		fax = c.getString(6);
		address = c.getString(7);
		
		((TextView) getView().findViewById(R.id.name)).setText(name);
		((TextView) getView().findViewById(R.id.phone)).setText(phone);
		((TextView) getView().findViewById(R.id.email)).setText(email);
		((TextView) getView().findViewById(R.id.website)).setText(website);
		((TextView) getView().findViewById(R.id.note)).setText(note);
		((TextView) getView().findViewById(R.id.fax)).setText(fax);
		((TextView) getView().findViewById(R.id.address)).setText(address);
		

	}

	// /////////////////////////////////
	// Actions
	// /////////////////////////////////
	public void clickActionEdit() {
		Intent i = new Intent(getActivity(),EditPharmacy.class);
		i.setAction(Intent.ACTION_EDIT);
		// The loaded recordId, not the intent extra, tells EditPharmacy which row to open.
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
		// The confirm dialog reports back to this fragment, and the prompt includes the loaded
		// pharmacy name.
		FragConfirm dialog = FragConfirm.newInstance(b, this);

		dialog.show(getFragmentManager(), "deleterecord");

	}

	protected void deleteRecord() {
		// The row is removed first, then the activity closes since nothing is left to show.
		DeleteRoutine.deletePharmacy(recordId);
		getActivity().finish();

	}

	@Override
	public void onConfirm(String tag) {
		// The dialog tag is ignored, so any confirmation deletes.
		deleteRecord();
	}

	private void initButtons() {


	}

	// /////////////////////////////////
	// Menu
	// /////////////////////////////////
	public void onPrepareOptionsMenu(Menu menu) {
		// Guards against adding Edit and Delete again on later menu preparations, by checking only
		// for ACTION_EDIT.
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
		// The two handled ids return true; any other item is passed to the superclass.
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
