/*
 * Shows prescriptions through a loader whose SQL joins prescription to user, limited to one
 * profile id from the activity intent when set, with filter and sort clauses from FSAsNeeded. The
 * loader restarts on resume, on a sort spinner change and when the filter dialog confirms through
 * onConfirm, and each cursor goes into the adapter. Filter and sort come only from action bar
 * items, since initButtons sets nothing up. A hint view shows for an empty list unless the
 * "pref_hint" preference is off, and a row tap opens ViewTakemeds with the row id.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.rentadex.android.medhelper.act2.ViewTakemeds;
import com.rentadex.android.medhelper.adapter.TakemedsAdapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.dialog.FragFilterAsNeeded;
import com.rentadex.android.medhelper.filtersort.FSAsNeeded;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.profile.ProfileUtil;

public class FragListTakemeds extends BaseListFrag
	implements
	LoaderManager.LoaderCallbacks<Cursor>,OnConfirmListener {

	/**
	 * Id used by both initLoader and restartLoader, so each restart replaces the same query.
	 */
	private static final int LIST_LOADER = 1;  

    /**
     * Null when no single profile is chosen, which leaves the query unfiltered by user.
     */
    private Long singleprofileid;
    private TakemedsAdapter adapter;
    
	public FragListTakemeds() {
		super();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
		initListAdapter();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_list_takemeds, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHint();
		initSpinner();
		initButtons();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(LIST_LOADER, null, this);
	}
	public void initSpinner(){
    	Spinner s = (Spinner)getView().findViewById(R.id.spinner_sort);
    	// Restores the stored FSAsNeeded sort position before the listener is attached.
    	s.setSelection(FSAsNeeded.getSortPref());
    	s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Saves first so the restarted loader builds its ORDER BY from the new preference.
				FSAsNeeded.setSortPref(position);
				getLoaderManager().restartLoader(LIST_LOADER, null, FragListTakemeds.this);
			}
			public void onNothingSelected(AdapterView<?> arg0) {}});
    }
	private void initHint(){
		
		SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to true, so the hint shows until the preference is turned off.
		Boolean showhint=sharedPref.getBoolean("pref_hint",true);

		if(showhint){
			// The list shows the R.id.empty view whenever the adapter is empty. Without this call,
			// an empty list shows nothing.
			getListView().setEmptyView(getView().findViewById(R.id.empty));
		}
	}
	private void initListAdapter(){
		adapter = new TakemedsAdapter(getActivity(), null,singleprofileid);
		setListAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so changes made in ViewTakemeds show when the user comes back.
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
	}
	public void clickFilter(){
		FragFilterAsNeeded dialog=FragFilterAsNeeded.newInstance(null);
		// Setting this fragment as the target lets the dialog reach it, and onConfirm then reloads
		// the list.
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "filterdialog");
	}
	public void clickSort(){
    	Spinner s = (Spinner)getView().findViewById(R.id.spinner_sort);
    	s.performClick();		
	}
	private void initButtons(){
	}
	
	@Override
	public void onListItemClick(ListView l, View view, int pos, long id) {
		Intent e = new Intent(getActivity(), ViewTakemeds.class);
		e.putExtra("id", id);
		if(singleprofileid!=null){
			e.putExtra("singleprofileid", singleprofileid);
		}
		startActivity(e);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String clause="";
		if(singleprofileid!=null){
			// For profile 7 this is " and prescription.userid = 7". The base "_id > 0" condition
			// lets each appended clause start with " and".
			clause=" and prescription.userid = "+singleprofileid;
		}
		// pastenddate compares enddate with Clock.newStatic() taken when the query is built. The
		// status and type filters come before the sort clause, which must stay last.
		String sql="select "
				+"prescription._id"
				+", prescription.name "
				+" ,prescription.enabled"
				+" ,prescription.startdate"
				+" ,prescription.enddate"
				+" ,prescription.medname"
				+" ,prescription.scheduletype"
				+" ,user.name"
				+" ,prescription.enddate<="+Clock.newStatic()+" as pastenddate "
				+" from prescription "
				+" join user on "
				+" prescription.userid=user._id "
				+" where prescription._id > 0 "
				+clause
                +FSAsNeeded.getFilterStatusClause()
                +FSAsNeeded.getFilterTypeClause()
				+FSAsNeeded.getSortClause()
				;
		return new CustomCursorLoader(getActivity(), sql, null);

	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the cursor it replaces.
		adapter.changeCursor(cursor);
	}
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Releases the cursor before the loader closes it.
		adapter.changeCursor(null);
	}
	@Override
	public void onConfirm(String filter) {
		// Called by the filter dialog after it saves its choice, and the restart rebuilds the SQL
		// with the new FSAsNeeded clauses.
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
	}
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// The findItem check keeps repeated prepare calls from adding Filter and Sort twice.
    	if (menu.findItem(R.id.ACTION_FILTER)==null){
    		menu.add(Menu.NONE, R.id.ACTION_FILTER, Menu.NONE, "Filter")
    				.setIcon(R.drawable.ic_action_filter)
    				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    		menu.add(Menu.NONE, R.id.ACTION_SORT, Menu.NONE, "Sort")
    				.setIcon(R.drawable.collections_sort_by_size)
    				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	}
        super.onPrepareOptionsMenu(menu);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	     int itemId = item.getItemId();
	     if (itemId == R.id.ACTION_FILTER) {
	     		clickFilter();
	     		return true;
	     }
	     if (itemId == R.id.ACTION_SORT) {
	     		clickSort();
	     		return true;
	     }
	     return super.onOptionsItemSelected(item);
	}
}
