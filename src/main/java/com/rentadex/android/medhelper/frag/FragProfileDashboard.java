/*
 * Shows a dashboard list for one profile, with the profile's name as the action bar subtitle.
 * onViewCreated loads the banner and reads the profile id from the activity intent. Each onResume
 * looks up that user row and, if it exists, builds the list with a new ProfileDashAdapter; if not,
 * the activity finishes. Row taps are handed to the adapter's clickRow.
 */
package com.rentadex.android.medhelper.frag;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentadex.android.medhelper.adapter.ProfileDashAdapter;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.houseads.AdLoader;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

public class FragProfileDashboard extends BaseFrag implements AdapterView.OnItemClickListener {
	
	private Long singleprofileid;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_profiledashboard, container, false);
    }
    
    @Override
	public void onViewCreated (View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		AdLoader.INSTANCE.loadBanner(getView(), getActivity());
		singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
	}

    @Override
	public void onResume(){
		super.onResume();
		// The profile row is checked on every resume, so a profile no longer present in the user
		// table closes the screen instead of showing an empty list.
		if (initTitle())
			initList();
		else
			getActivity().finish();
	}

	private boolean initTitle(){
		  String sql = "select name, suspended from user where _id = " + singleprofileid;
	      Cursor c = SDB.get().rawQuery(sql, null);
	      // found is false when no user row has this id; the cursor is closed in both cases before
	      // returning.
	      boolean found = c.moveToFirst();
	      if (found){
	    	  String name = c.getString(0);
	    	  ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(name);
	      }
	      c.close();
	      return found;
	}

	private void initList(){
		ListView lv = (ListView)getView().findViewById(R.id.listview);
	    // A new adapter is built on each resume; longValue() needs singleprofileid to be non-null
	    // at this point.
	    lv.setAdapter(new ProfileDashAdapter(getActivity(), R.layout.row_list_dash, singleprofileid.longValue(), false));
	    lv.setOnItemClickListener(this);
	}

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    	// The adapter is taken from the list view itself, since no field keeps it.
    	ProfileDashAdapter o = (ProfileDashAdapter) l.getAdapter();
    	o.clickRow(getActivity(), position);
    }

    

}
