package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.EditProfile;
import com.rentadex.android.medhelper.act2.ProfileDashboard;
import com.rentadex.android.medhelper.adapter.ProfileAdapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.root.R;

/**
 * Lists every profile. A row opens that profile's own dashboard; Add opens a new profile.
 */
public class FragListProfile extends BaseListFrag
implements LoaderManager.LoaderCallbacks<Cursor>{

	// data
	private ProfileAdapter adapter;
	private static final int LIST_LOADER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tell the fw that we have a menu to make
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_list_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList();
	}

	/**
	 * The loader restarts on every resume, so profiles added, edited or deleted show up when the
	 * user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//refresh the list
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
	}

	//**** Set up the profiles for the list ********
	private void initList() {

		// The adapter starts without a cursor and gets one from onLoadFinished.
		adapter = new ProfileAdapter(getActivity(), null);
		setListAdapter(adapter);

		getLoaderManager().initLoader(LIST_LOADER, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(getActivity(), ProfileDashboard.class);
		i.putExtra("singleprofileid", id);
		startActivity(i);
	}

	public void clickActionAdd() {
		Intent intent = new Intent(getActivity(), EditProfile.class);
		intent.setAction(Intent.ACTION_INSERT);
		// A new profile opens on the first tab.
		Globo.tabprofile = 0;
		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Columns by position as ProfileAdapter reads them.
		String query = "select _id, name, suspended, username, cssyncable, csrights from user order by name";
		return new CustomCursorLoader(getActivity(), query, null);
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

		// make sure buttons don't already exist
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
