/*
 * Shows one note, with its formatted time and the name of the user it belongs to. The data is
 * loaded on each resume by the "id" extra of the activity's intent, from the note table joined to
 * user. If no row comes back, the activity finishes. Otherwise loadValues fills the text views and
 * setVisibility decides whether the profile line shows. Edit opens EditNote for the loaded id, and
 * Delete asks through FragConfirm, whose confirmation calls onConfirm to delete the note and
 * finish.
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

import com.rentadex.android.medhelper.act2.EditNote;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragConfirm;
import com.rentadex.android.medhelper.houseads.AdLoader;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.profile.ProfileUtil;

public class FragViewNote extends BaseFrag implements OnConfirmListener {
	private long recordId;
	private long time;
	private String note;
	private String profilename;
	private Long singleprofileid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_view_note, container, false);

		return v;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated is called immediately after onCreateView.
		AdLoader.INSTANCE.loadBanner(getView(),getActivity());
		// Set here rather than in onCreate; onViewCreated still runs before onResume, so
		// setVisibility sees the value.
		singleprofileid =  ProfileUtil.getSingleProfile(getActivity().getIntent());

		initButtons();

	}

	public void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		Intent it = getActivity().getIntent();
		// A missing extra becomes 0, and the query then looks for _id 0.
		long id = it.getLongExtra("id", 0);
		// This is an inner join, so a note whose userid matches no user row returns nothing and
		// the screen finishes. The columns are 0 _id, 1 note, 2 time and 3 user name.
		String query = "Select note._id,note.note,note.time,user.name from note " +
				" join user on note.userid=user._id " +
				"where note._id =" + id;
		Cursor cur = SDB.get().rawQuery(query, null);

		boolean recExists = cur.moveToFirst();

		if (recExists == false) {
			cur.close();
			getActivity().finish();
		} else {
			loadValues(cur);
			setVisibility();
			cur.close();

		}

	}

	private void loadValues(Cursor c) {
		recordId = c.getLong(0);	
		note = c.getString(1);
		// The time is kept as a long and is only turned into text by DateUtilStatic.getDateTime
		// when it is shown.
		time = c.getLong(2);
		profilename = c.getString(3);		
		((TextView) getView().findViewById(R.id.time)).setText(DateUtilStatic.getDateTime(time));
		((TextView) getView().findViewById(R.id.note)).setText(note);
		((TextView) getView().findViewById(R.id.profile)).setText(profilename);
	}
	
	private void setVisibility()
	{
	
		ViewGroup wrapv;
		
		wrapv = (ViewGroup) getView().findViewById(R.id.wrap_profile);
		// The profile row's visibility comes from ProfileUtil.getShowProfiles for singleprofileid,
		// which may be null.
		if (ProfileUtil.getShowProfiles(singleprofileid))
			wrapv.setVisibility(View.VISIBLE);
		else
			wrapv.setVisibility(View.GONE);
	}

	// /////////////////////////////////
	// Actions
	// /////////////////////////////////
	public void clickActionEdit() {
		Intent i = new Intent(getActivity(),EditNote.class);
		i.setAction(Intent.ACTION_EDIT);
		i.putExtra("id", recordId);
		// The extra is omitted entirely when no single profile was given.
		if (singleprofileid != null)
			i.putExtra("singleprofileid", singleprofileid);
		startActivity(i);

	}

	public void clickActionDelete() {
		Bundle b = new Bundle();
		b.putString("title", "Confirm Deletion");
		b.putString("message",
				"Are you sure you want to delete this note?");
		// This fragment is passed as the listener, so confirming calls onConfirm below.
		FragConfirm dialog = FragConfirm.newInstance(b, this);

		dialog.show(getFragmentManager(), "deleterecord");

	}

	protected void deleteRecord() {
		DeleteRoutine.deleteNote(recordId);
		getActivity().finish();

	}

	@Override
	public void onConfirm(String tag) {
		// Any confirmation deletes, whatever the tag.
		deleteRecord();
	}


	private void initButtons() {

	}

	// /////////////////////////////////
	// Menu
	// /////////////////////////////////
	public void onPrepareOptionsMenu(Menu menu) {
		// Menu preparation repeats, and the ACTION_EDIT check stops both items from being added
		// twice.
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
