/*
 * Shared list screen behind the doctor and pharmacy lists: a subclass passes its layouts, query,
 * column-to-view mapping and its view and edit activities to the constructor, and this class does
 * the rest. onCreate reads the profile id from the intent, onActivityCreated installs an empty
 * SimpleCursorAdapter, and each onResume runs the loader, whose cursor the adapter takes in
 * onLoadFinished. Tapping a row opens the view activity with the row id and profile id, and Add
 * opens the edit activity in insert mode for the same profile.
 */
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

import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

/**
 * Lists the contacts (doctors or pharmacies) of the profile in the "singleprofileid" extra. Row 0
 * is the "None" default that the spinners offer, so the query leaves it out.
 */
public abstract class FragListContact extends BaseListFrag
implements LoaderManager.LoaderCallbacks<Cursor>{

	// data
	private SimpleCursorAdapter adapter;
	/**
	 * Read once in onCreate and passed unchanged to the query and to every screen this list opens,
	 * so they all stay within one profile.
	 */
	private Long singleprofileid;
	private static final int LIST_LOADER = 1;

	private final int mLayout;
	private final int mRowLayout;
	private final String mSql;
	private final String[] mColumns;
	private final int[] mViews;
	private final Class<?> mViewActivity;
	private final Class<?> mEditActivity;

	/**
	 * The query takes the profile id as its one parameter; the columns are shown in the views of
	 * the row.
	 */
	protected FragListContact(int layout, int rowLayout, String sql, String[] columns, int[] views,
			Class<?> viewActivity, Class<?> editActivity) {
		mLayout = layout;
		mRowLayout = rowLayout;
		mSql = sql;
		mColumns = columns;
		mViews = views;
		mViewActivity = viewActivity;
		mEditActivity = editActivity;
	}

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
		return inflater.inflate(mLayout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No cursor at first; the loader delivers one later. Flags 0 turn off the adapter's own
		// requery, because each load hands it a fresh cursor.
		adapter = new SimpleCursorAdapter(getActivity(), mRowLayout, null, mColumns, mViews, 0);
		setListAdapter(adapter);
	}

	/**
	 * The edit and view screens finish after a save or delete, so the list loads on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// restartLoader also creates the loader when none exists yet, which is why no initLoader
		// call is made anywhere in this class.
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(getActivity(), mViewActivity);
		i.putExtra("id", id);
		// The profile id goes along so the view screen and whatever it opens work on the same
		// profile.
		i.putExtra("singleprofileid", singleprofileid);
		startActivity(i);
	}

	public void clickActionAdd() {
		Intent i = new Intent(getActivity(), mEditActivity);
		i.setAction(Intent.ACTION_INSERT);
		i.putExtra("singleprofileid", singleprofileid);
		startActivity(i);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The query's single placeholder gets the profile id as text; profile 3, for example,
		// becomes the argument "3".
		return new CustomCursorLoader(getActivity(), mSql, new String[] { String.valueOf(singleprofileid) });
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
		// Checked first so that preparing the menu more than once does not add a second Add item.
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
