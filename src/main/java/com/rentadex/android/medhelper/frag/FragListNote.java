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

import com.rentadex.android.medhelper.act2.EditNote;
import com.rentadex.android.medhelper.act2.ViewNote;
import com.rentadex.android.medhelper.adapter.NoteAdapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.houseads.AdLoader;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CompatFix;
import com.rentadex.android.profile.ProfileUtil;

public class FragListNote extends BaseListFrag 
implements LoaderManager.LoaderCallbacks<Cursor>{

	// data
	private NoteAdapter adapter;
	private Long singleprofileid;
	private static final int LIST_LOADER = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tell the fw that we have a menu to make
		setHasOptionsMenu(true);
		singleprofileid = ProfileUtil.getSingleProfile(getActivity()
				.getIntent());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return CompatFix.fixList(inflater.inflate(R.layout.frag_list_note, container,
				false));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AdLoader.INSTANCE.loadBanner(getView(), getActivity());
		initButtons();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList();
	}

	/**
	 * The loader restarts on every resume, so notes added or edited in EditNote or ViewNote show
	 * up when the user comes back. On first display this follows initLoader.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//refresh the list
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	//**** Set up any buttons  ******
	private void initButtons() {
		
		
	}
	
	
	//**** Set up the notes for the list ********
	private void initList() {
		
		// The adapter starts without a cursor and gets one from onLoadFinished.
		adapter = new NoteAdapter(getActivity(),	null, singleprofileid);
		setListAdapter(adapter);
		
		getLoaderManager().initLoader(LIST_LOADER, null, this);
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent vn = new Intent(getActivity(), ViewNote.class);
		// The row id passed here is taken from the adapter. The query selects note._id for it.
		vn.putExtra("id", id);
		if (singleprofileid != null) {
			vn.putExtra("singleprofileid", singleprofileid);
		}
		startActivity(vn);
	}

	public void clickActionAdd() {
		// Without a single profile, a note can only be added when a non-suspended profile exists.
		// Otherwise nothing happens.
		if (singleprofileid == null
				&& !ProfileUtil.profileNonSuspendedExists(true, getActivity())) {
			return;
		}
		Intent sched = new Intent(getActivity(), EditNote.class);
		sched.setAction(Intent.ACTION_INSERT);
		if (singleprofileid != null) {
			sched.putExtra("singleprofileid", singleprofileid);
		}
		startActivity(sched);
	}

	 @Override
	    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	        // This is called when a new Loader needs to be created.
	        String query;
	        // With a single profile, only that user's notes are listed. Otherwise notes from all
	        // non-suspended users are listed, newest first. The inner join drops notes whose
	        // userid has no user row.
	        query = "select note._id ,note.note ,note.time "+
	                " ,user.name " + " from note " +
	                " join user on note.userid=user._id " +
	                (singleprofileid != null ? " where note.userid = " + singleprofileid : " where user.suspended=0 ") +
	        		" order by time desc";
	        // Now create and return a CustomCursorLoader that will take
	        // care of creating a Cursor for the data being displayed.
	        return new CustomCursorLoader(getActivity(), query, null);
	    }

	    @Override
	    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	        // Swap the new cursor in.
	    	adapter.changeCursor(data);
	    }

	    @Override
	    public void onLoaderReset(Loader<Cursor> loader) {
	        // This is called when the last Cursor provided to onLoadFinished()
	        // above is about to be closed.  We need to make sure we are no
	        // longer using it.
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
		// Handle item selection
		if (item.getItemId() == R.id.ACTION_ADD) {
			clickActionAdd();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
