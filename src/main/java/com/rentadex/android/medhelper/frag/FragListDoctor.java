package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentadex.android.medhelper.act2.EditDoctor;
import com.rentadex.android.medhelper.act2.ViewDoctor;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

/**
 * Lists the doctors of the profile in the "singleprofileid" extra. Row 0 is the "None" default
 * that the spinners offer, so it is left out.
 */
public class FragListDoctor extends BaseListFrag
implements LoaderManager.LoaderCallbacks<Cursor>{

	// data
	private SimpleCursorAdapter adapter;
	private Long singleprofileid;
	private static final int LIST_LOADER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		singleprofileid = ProfileUtil.getSingleProfile(getActivity()
				.getIntent());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_list_doctor, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.row_list_doctor, null,
				new String[] { "name", "specialty", "phone" },
				new int[] { R.id.name, R.id.specialty, R.id.phone }, 0);
		setListAdapter(adapter);
	}

	/**
	 * EditDoctor and ViewDoctor finish after a save or delete, so the list loads on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(getActivity(), ViewDoctor.class);
		i.putExtra("id", id);
		i.putExtra("singleprofileid", singleprofileid);
		startActivity(i);
	}

	public void clickActionAdd() {
		Intent i = new Intent(getActivity(), EditDoctor.class);
		i.setAction(Intent.ACTION_INSERT);
		i.putExtra("singleprofileid", singleprofileid);
		startActivity(i);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CustomCursorLoader(getActivity(),
				"select _id, name, specialty, phone from doctor where userid = ? and _id > 0 order by name",
				new String[] { String.valueOf(singleprofileid) });
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.changeCursor(null);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu.findItem(R.id.ACTION_ADD) == null) {
			menu.add(0, R.id.ACTION_ADD, 0, "Add").setIcon(R.drawable.content_new)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.ACTION_ADD) {
			clickActionAdd();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
