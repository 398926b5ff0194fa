package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentadex.android.medhelper.act2.CSViewConnection;
import com.rentadex.android.medhelper.adapter.ConnectionAdapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.root.R;

/**
 * Lists the connections of the synced profiles. A row opens that profile's connection.
 */
public class FragCSListConnection extends BaseListFrag
implements LoaderManager.LoaderCallbacks<Cursor>{

	// data
	private ConnectionAdapter adapter;
	private static final int LIST_LOADER = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_cs_list_connection, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList();
	}

	/**
	 * The loader restarts on every resume, so a connection removed in CSViewConnection is gone
	 * when the user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//refresh the list
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
	}

	private void initList() {
		adapter = new ConnectionAdapter(getActivity(), null);
		setListAdapter(adapter);

		getLoaderManager().initLoader(LIST_LOADER, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(getActivity(), CSViewConnection.class);
		i.putExtra("id", id);
		startActivity(i);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Columns by position as ConnectionAdapter reads them; a suspended profile is struck through.
		String query = "select _id, name, suspended, username, csrights from user where cssyncable=1 order by name";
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

}
