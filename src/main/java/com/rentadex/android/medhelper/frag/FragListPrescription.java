/*
 * Shows the prescriptions list, filled by a SQL query that joins prescription to user and can be
 * limited to one profile id read from the hosting activity's intent. A single loader builds that
 * query in onCreateLoader from the FSPrescription filter and sort clauses, and onLoadFinished
 * swaps each result into the adapter. The loader restarts on every resume, on every sort spinner
 * change and when the filter dialog confirms through onConfirm. Filter, sort and add run either
 * from buttons above the list or, when the layout has no filter button, from action bar items with
 * the same handlers. A row tap opens ViewPrescription, and add opens EditPrescription as an
 * insert, each passing the profile id on when one is set.
 */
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.EditPrescription;
import com.rentadex.android.medhelper.act2.ViewPrescription;
import com.rentadex.android.medhelper.adapter.PrescriptionAdapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.dialog.FragFilterPrescription;
import com.rentadex.android.medhelper.filtersort.FSPrescription;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.profile.ProfileUtil;

public class FragListPrescription extends BaseListFrag
	implements
	LoaderManager.LoaderCallbacks<Cursor>,
	OnConfirmListener {

	public FragListPrescription(){
		
	}
	
    /**
     * Loader id shared by initLoader and every restartLoader, so each restart replaces this one
     * query rather than starting another.
     */
    private static final int LIST_LOADER = 1;  
    
    /**
     * Null when no single profile is chosen, in which case the list spans all users and no
     * "singleprofileid" extra is forwarded.
     */
    private Long singleprofileid;
    /**
     * Created in onCreate with no cursor, and given one only by onLoadFinished.
     */
    private PrescriptionAdapter adapter=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Read before initListAdapter because the adapter takes this id, and onCreateLoader later
		// uses it for the user filter.
		singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
		initListAdapter();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_list_prescription, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initSpinner();
		initButtons();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with this id if one is alive, for example after a
		// configuration change, instead of building a new query.
		getLoaderManager().initLoader(LIST_LOADER, null, this);
	}
	private void initButtons(){
		View imgbtnFilter=getView().findViewById(R.id.image_button_filter);
		// Each button may be absent from the layout, and when the filter button is absent
		// onPrepareOptionsMenu adds action bar items in its place.
		if(imgbtnFilter!=null){
			imgbtnFilter.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					clickFilter();
				}});
			imgbtnFilter.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
			    	// A long press shows the button's content description as a toast only when it
			    	// has text, and returning true consumes the press so no click follows.
			    	if(v.getContentDescription().length()>0){
			    		Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
			    	}
			    	return true;
				}});
		}
		View imgbtnSort=getView().findViewById(R.id.image_button_sort);
		if(imgbtnSort!=null){
			imgbtnSort.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					clickSort();
				}});
			imgbtnSort.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
			    	if(v.getContentDescription().length()>0){
			    		Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
			    	}
			    	return true;
				}});
		}
		View imgbtnAdd=getView().findViewById(R.id.image_button_add);
		if(imgbtnAdd!=null){
			imgbtnAdd.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					clickActionAdd();
				}});
			imgbtnAdd.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
			    	if(v.getContentDescription().length()>0){
			    		Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
			    	}
			    	return true;
				}});
		}
	}
	
    public void initSpinner(){
    	D.D("init sort");
    	Spinner s = (Spinner)getView().findViewById(R.id.spinner_sort);
    	// Restores the saved sort position before the listener is attached.
    	s.setSelection(FSPrescription.getSortPref());
    	s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				D.D("on sort");
				// Saves the position first so the restarted loader's onCreateLoader picks up the
				// new FSPrescription sort clause.
				FSPrescription.setSortPref(position);
				getLoaderManager().restartLoader(LIST_LOADER, null, FragListPrescription.this);
			}
			public void onNothingSelected(AdapterView<?> arg0) {}});
    }
	private void initListAdapter(){
		adapter = new PrescriptionAdapter(getActivity(),
                null,singleprofileid);
		setListAdapter(adapter);
	}
	public void clickActionAdd() {
		Intent e = new Intent(getActivity(), EditPrescription.class);
		e.setAction(Intent.ACTION_INSERT);
		if(singleprofileid!=null){
			e.putExtra("singleprofileid", singleprofileid);
		}
		startActivity(e);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting on each resume makes changes made in the edit or view screens appear when the
		// user comes back.
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
		Globo.tabprescription=0;
	}
	@Override
	public void onListItemClick(ListView l, View view, int pos, long id) {
		Intent e = new Intent(getActivity(), ViewPrescription.class);
		// The adapter supplies the row id from the cursor's _id column, which the query selects
		// first.
		e.putExtra("id", id);
		if(singleprofileid!=null){
			e.putExtra("singleprofileid", singleprofileid);
		}
		startActivity(e);
	}

	public void clickFilter(){
		// Setting this fragment as the target lets the dialog reach it, and onConfirm then reloads
		// the list.
		FragFilterPrescription dialog=FragFilterPrescription.newInstance(null);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "filterdialog");
	}
	public void clickSort(){
    	// Opens the spinner's dropdown, and a pick then runs the listener set in initSpinner.
    	Spinner s = (Spinner)getView().findViewById(R.id.spinner_sort);
    	s.performClick();		
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Stays empty when no profile is set, and for profile 7 it becomes " and
		// prescription.userid = 7". The always-present "_id > 0" condition lets every appended
		// clause begin with " and".
		String clause="";
		if(singleprofileid!=null){
			clause=" and prescription.userid = "+singleprofileid;
		}
		// pastenddate and expired are SQL comparisons against Clock.newStatic() taken when the
		// query is built, so they are only as current as the last load. The status and type
		// clauses are appended before the sort clause, which comes last.
		String sql="select "
				+" prescription._id "
				+",prescription.name  "
				+",prescription.enabled  "
				+",prescription.startdate  "
				+",prescription.enddate  "
				+",prescription.medname  "
				+",prescription.scheduletype  "
				+",prescription.enddate<="+Clock.newStatic()+" as pastenddate  "
    			+",prescription.currentinventory  "
    			+",prescription.trackinventory  "
    			+",prescription.lowinventory  "
    			+",prescription.inventorytype  "
    			+",prescription.trackexpiration  "
    			+",prescription.expirationdatestatic<="+Clock.newStatic()+" as expired  "
				+",user.name "
				+" from prescription "
				+ " join user on "
				+ " prescription.userid=user._id "
				+ " where prescription._id > 0"
                +clause
                +FSPrescription.getFilterStatusClause()
                +FSPrescription.getFilterTypeClause()
				+FSPrescription.getSortClause();
		return new CustomCursorLoader(getActivity(), sql, null);
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor also closes the previous cursor.
		adapter.changeCursor(cursor);
	}
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's hold on the cursor the loader is about to release.
		adapter.changeCursor(null);
	}
	@Override
	public void onConfirm(String filter) {
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
	}
	
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// With the on-screen buttons present the menu is left alone. Otherwise the findItem check
    	// keeps repeated prepare calls from adding the three items twice.
    	if (getActivity().findViewById(R.id.image_button_filter)!=null){
    		//Using the icons above list, not action bar
    		return;
    	}else{
	    	if (menu.findItem(R.id.ACTION_FILTER)==null){
	    		menu.add(Menu.NONE, R.id.ACTION_FILTER, Menu.NONE, "Filter")
	    				.setIcon(R.drawable.ic_action_filter)
	    				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    		menu.add(Menu.NONE, R.id.ACTION_SORT, Menu.NONE, "Sort")
	    				.setIcon(R.drawable.collections_sort_by_size)
	    				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    		menu.add(Menu.NONE, R.id.ACTION_ADD, Menu.NONE, "Add")
	    				.setIcon(R.drawable.content_new)
	    				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	}
    	}
        super.onPrepareOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	     // Each id routes to the same handler as its matching on-screen button.
	     int itemId = item.getItemId();
	     if (itemId == R.id.ACTION_FILTER) {
	     		clickFilter();
	     		return true;
	     }
	     if (itemId == R.id.ACTION_SORT) {
	     		clickSort();
	     		return true;
	     }
	     if (itemId == R.id.ACTION_ADD) {
	     		clickActionAdd();
	     		return true;
	     }
	     return super.onOptionsItemSelected(item);
	}
    
    
}
