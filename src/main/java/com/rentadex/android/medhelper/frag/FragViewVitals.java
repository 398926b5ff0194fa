/*
 * Shows one vitals record, chosen by the intent extra "id" (-99 when absent), through a cursor
 * loader, with Edit and Delete items in the action bar. onCreate reads the record id, the profile
 * and the day; onViewCreated installs an empty adapter and shows the formatted day as the
 * subtitle. onStart restarts the loader, whose query selects the row by vitalsId, and the loader
 * callbacks swap its cursor into the adapter. Delete first asks for confirmation through
 * FragConfirm, with this fragment as the listener. On confirmation, onConfirm deletes the record
 * and closes the activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act2.EditVitals;
import com.rentadex.android.medhelper.adapter.VitalsAdapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.medhelper.dialog.FragConfirm;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.profile.ProfileUtil;

public class FragViewVitals extends BaseFrag implements LoaderManager.LoaderCallbacks<Cursor>, OnConfirmListener {

    private static final int LIST_LOADER = 1;
    /**
     * Date value shown as the subtitle; it comes from the "datestatic" extra, or from
     * Clock.newStatic() when that extra is missing.
     */
    private long day;

    private VitalsAdapter adapter;
    private Long singleprofileid;
    /**
     * Row id of the record being shown, edited and deleted; -99 when the intent has no "id" extra.
     */
    private long vitalsId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onPrepareOptionsMenu and onOptionsItemSelected below receive the menu
        // calls.
        setHasOptionsMenu(true);
        Intent mIntent = getActivity().getIntent();
        vitalsId = mIntent.getLongExtra("id", -99);
        singleprofileid = ProfileUtil.getSingleProfile(mIntent);

        // Checking hasExtra first lets a missing extra fall back to the current static time
        // instead of reading a default of 0.
        if (mIntent.hasExtra("datestatic")) {
            day = mIntent.getExtras().getLong("datestatic");
        } else {
            day = Clock.newStatic();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_view_vitals, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The adapter must exist before onStart starts the loader, because onLoadFinished writes
        // into it.
        initList();
        initButtons();

        updateTimeAndTitle(day);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateList();
    }

    private void initList() {
        // Starts with no cursor; rows arrive only through onLoadFinished.
        adapter = new VitalsAdapter(getActivity(), null, null);
        ListView lv = ((ListView)getView().findViewById(android.R.id.list));
        lv.setAdapter(adapter);
    }

    private void updateList() {
        D.D("+++++++  update list");
        // restartLoader discards any earlier load and re-runs the query, so every start reflects
        // changes made in EditVitals.
        getLoaderManager().restartLoader(LIST_LOADER, null, this);
    }

    private void initButtons() {
    }

    private void updateTimeAndTitle(long newDate) {
        day = newDate;
        String medDate = DateUtilStatic.getMedDate(newDate);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(medDate);
    }

    public void clickActionEdit() {
        Intent editIntent = new Intent(getActivity(), EditVitals.class);
        editIntent.setAction(Intent.ACTION_EDIT);
        // Uses the same "id" key that this screen reads in onCreate.
        editIntent.putExtra("id", vitalsId);
        if (singleprofileid != null) {
            editIntent.putExtra("singleprofileid", singleprofileid);
        }
        startActivity(editIntent);
    }

    public void clickActionDelete() {
        Bundle b = new Bundle();
        b.putString("title", "Confirm Deletion");
        b.putString("message", "Are you sure you want to delete these vitals?");
        // Passing this as the listener routes the dialog's confirmation to onConfirm below.
        FragConfirm.newInstance(b, this).show(getFragmentManager(), "deleterecord");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects a single row by primary key; with the -99 default the query asks for _id = -99.
        String SQL = "select _id, time, daypart, daypartprefix, exercise, note, temperature, pulse, weight, glucose, hba1c, pain, systolic, diastolic, oxygen from vitals" +
                " where _id = " + vitalsId;


        return new CustomCursorLoader(getActivity(), SQL, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader manages the lifetime of the cursors
        // it delivers.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases its cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onConfirm(String oTag) {
        DeleteRoutine.deleteVitals(vitalsId);
        // Leaves the screen, because the record it shows no longer exists.
        getActivity().finish();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu can run many times for one menu; the check on ACTION_EDIT keeps the
        // two items from being added twice.
        if (menu.findItem(R.id.ACTION_EDIT) == null) {
            menu.add(Menu.NONE, R.id.ACTION_EDIT, Menu.NONE, "Edit")
                    .setIcon(R.drawable.content_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, R.id.ACTION_DELETE, Menu.NONE, "Delete")
                    .setIcon(R.drawable.content_remove)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.ACTION_EDIT) {
            clickActionEdit();
            return true;

        } else if (i == R.id.ACTION_DELETE) {
            clickActionDelete();
            return true;
        }
        // Items other than Edit and Delete are passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
