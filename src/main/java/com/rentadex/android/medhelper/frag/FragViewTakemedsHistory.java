/*
 * Lists the dose log entries of one prescription, newest first, and shows the prescription name as
 * the action bar subtitle. The prescription id comes from the host activity's intent extra "id",
 * or 0 if that extra is absent. initList queries the database directly and installs a new adapter,
 * closing the previous adapter's cursor first. initList runs at view creation and again on every
 * resume, together with initTitle. Tapping a row opens EditTakemeds for that dose log entry,
 * passing the profile id when one is set.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentadex.android.medhelper.act2.EditTakemeds;
import com.rentadex.android.medhelper.adapter.TakemedsView10Adapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

public class FragViewTakemedsHistory extends BaseListFrag implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LIST_LOADER = 1;

    /**
     * Filled by initTitle from the prescription row joined to its user, in the order of that
     * query's columns.
     */
    private String prescription = "";
    private String medication = "";
    private String profilename = "";
    private String instructions = "";
    private int inventorytype = 0;

    private TakemedsView10Adapter adapter;
    /**
     * Null when ProfileUtil reports no single profile; onListItemClick forwards it only when it is
     * non-null.
     */
    private Long singleprofileid;
    boolean showProfiles;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_view_takemedshistory, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Keeps this fragment instance, and so its fields and adapter, across activity recreation
        // on configuration changes.
        setRetainInstance(true);
        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
        showProfiles = ProfileUtil.getShowProfiles(singleprofileid);
        // Gives the list an adapter as soon as the view exists, before the first resume.
        initList();
        initButtons();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries on every resume so edits made in EditTakemeds appear when the user returns to
        // this screen.
        initList();
        initTitle();
        setVisibility();
    }

    private void initButtons() {
    }

    private void setVisibility() {
    }

    private void initTitle() {
        AppCompatActivity mActivity = (AppCompatActivity) getActivity();
        Intent mIntent = getActivity().getIntent();
        long prescriptionid = mIntent.getLongExtra("id", 0);
        // Joins prescription to user on userid so one row holds both the prescription fields and
        // the profile's name.
        Cursor c = SDB.get().rawQuery(
                "select prescription._id,prescription.name,prescription.medname," +
                "prescription.instructions," +
                        "prescription.inventorytype " +
                "," +
                        "user.name from " +
                        "prescription " +
                        " join user on " +
                        " prescription.userid=user._id " +
                        " where prescription._id=" + prescriptionid, null);
        // Reads only the first row, since _id selects a single prescription; column indices follow
        // the select list, so index 0 is _id and index 5 is user.name.
        c.moveToFirst();
        prescription = c.getString(1);
        medication = c.getString(2);
        instructions = c.getString(3);
        inventorytype = c.getInt(4);
        profilename = c.getString(5);

        mActivity.getSupportActionBar().setSubtitle(prescription);
        c.close();
    }

    private void initList() {
        Intent mIntent = getActivity().getIntent();
        long prescriptionid = mIntent.getLongExtra("id", 0);
        // Releases the old cursor before it is replaced; on the first call adapter is still null,
        // and the resulting exception is caught and ignored.
        try {adapter.getCursor().close();} catch (Exception e) {}
        // The first column is _id; descending actualtime puts the most recent dose at the top of
        // the list.
        Cursor c = SDB.get().rawQuery(
                "select" +
                        " _id," +
                        " actualtime," +
                        " actualdosage," +
                        " inventorytype, " +
                        " doselog.scheduletype" +
                        " from doselog" +
                        " where prescriptionid=" + prescriptionid +
						" order by actualtime desc",
                null);
        adapter = new TakemedsView10Adapter(getActivity(), c);
        setListAdapter(adapter);


    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent mIntent = getActivity().getIntent();
        long prescriptionid = mIntent.getLongExtra("id", 0);
        Intent mNewIntent = new Intent(getActivity(), EditTakemeds.class);
        mNewIntent.putExtra("prescriptionid", prescriptionid);
        // id is the clicked row's id from the adapter, which the editor receives as "doselogid".
        mNewIntent.putExtra("doselogid", id);
        if (singleprofileid != null) {
            mNewIntent.putExtra("singleprofileid", singleprofileid);
        }
        startActivity(mNewIntent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        String mLoaderSQL = "";
        return new CustomCursorLoader(getActivity(), mLoaderSQL, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor c) {
        adapter.changeCursor(c);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        adapter.changeCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the last list cursor when the fragment is destroyed; a null adapter or cursor is
        // ignored through the caught exception.
        try {adapter.getCursor().close();} catch (Exception e) {}


    }


}
