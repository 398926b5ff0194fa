/*
 * Shows a prescription's header and its recent dose log, and records as-needed doses entered by
 * the user. The prescription comes from the intent's "id" extra. initTitle loads the
 * prescription's names and inventorytype. initList fills the list with the last 24 hours of doses
 * plus a running total, or with the last 10 doses when that window is empty. Plus and minus
 * buttons edit a dosage field. The Take action turns that field into a new doselog row inside a
 * transaction, may raise a low-inventory notification, then resets the field and reloads the list
 * and header.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.act2.EditTakemeds;
import com.rentadex.android.medhelper.act2.ViewTakemedsHistory;
import com.rentadex.android.medhelper.adapter.TakemedsView10Adapter;
import com.rentadex.android.medhelper.adapter.TakemedsViewAdapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.inventory.InventoryUtil;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilDynamic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.NumberParser;
import com.rentadex.android.profile.ProfileUtil;

public class FragViewTakemeds extends BaseListFrag implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LIST_LOADER = 1;
    /**
     * Holds the adapter for the list's current cursor. Its cursor is closed before initList
     * replaces it and again in onDestroy. The field is null until the first initList.
     */
    private CursorAdapter adapter;
    /**
     * Null when no single profile is set; it decides whether the profile name is shown and is
     * forwarded to the dose editor.
     */
    private Long singleprofileid;
    private String prescription = "";
    private String medication = "";
    private String profilename = "";
    private String instructions = "";
    /**
     * Set by initTitle and copied into each dose row that clickActionTake inserts, so initTitle
     * must have run before a Take.
     */
    private int inventorytype = 0;
    /**
     * Records which query filled the list, and so which banner text is shown.
     */
    private boolean twentyfourhours = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_view_takemeds, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this instance, and with it the adapter and the fields, across configuration
        // changes.
        setRetainInstance(true);
        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
        initList();
        initButtons();
    }

    private void initButtons() {
        getView().findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlus(v);
            }
        });
        getView().findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMinus(v);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the list and header on each resume picks up doses changed in the edit or
        // history screens.
        initList();
        initTitle();
        setVisibility();
    }

    private void setVisibility() {
        // ProfileUtil decides whether the profile name shows, given the possibly null
        // single-profile id.
        if (ProfileUtil.getShowProfiles(singleprofileid)) {
            getView().findViewById(R.id.profilename).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.profilename).setVisibility(View.GONE);
        }
    }

    private void initTitle() {

        long id = getActivity().getIntent().getLongExtra("id", 0);

        // Columns come back in select order: index 1 is the prescription name, 2 the medication, 3
        // the instructions, 4 the inventory type and 5 the owning profile's name.
        String sql = "select"
                + " prescription._id,prescription.name,prescription.medname,prescription.instructions,prescription.inventorytype "
                + ",user.name"
                + " from prescription "
                + " join user on "
                + " prescription.userid=user._id "
                + " where prescription._id=" + id;
        Cursor cursor = SDB.get().rawQuery(sql, null);
        // Only the first row is read.
        cursor.moveToFirst();
        prescription = cursor.getString(1);
        medication = cursor.getString(2);
        instructions = cursor.getString(3);
        inventorytype = cursor.getInt(4);
        profilename = cursor.getString(5);

        ((TextView) getView().findViewById(R.id.prescription)).setText(prescription);
        ((TextView) getView().findViewById(R.id.medication)).setText(medication);
        ((TextView) getView().findViewById(R.id.profilename)).setText(profilename);
        ((TextView) getView().findViewById(R.id.instructions)).setText(instructions);

        cursor.close();

    }

    private void initList() {
        long prescriptionid = getActivity().getIntent().getLongExtra("id", 0);

        long now = Clock.newStatic();
        // The window starts one day before now; only doses at or after that point are listed.
        long seconds24hoursago = CalendarUtilStatic.addDays(now, -1);

        // The total column is a running sum: for each row it adds up this prescription's doses in
        // the window at or after that row's time. For example, doses of 1, 2 and 0.5 at rising
        // times list newest first with totals 0.5, 2.5 and 3.5.
        String sql = "select _id, actualtime, actualdosage, inventorytype"
                + ", (select sum(actualdosage) from doselog subTotalTable where subTotalTable.prescriptionid=" + prescriptionid
                + " and subTotalTable.actualtime>=" + "doselog.actualtime and actualtime>=" + seconds24hoursago + ") as total, "
                + "doselog.scheduletype from doselog"
                + " where prescriptionid=" + prescriptionid
                + " and actualtime>=" + seconds24hoursago
                + " order by actualtime desc";


        // On the first call the adapter is still null; the resulting exception is swallowed, so
        // the old cursor is closed only when one exists.
        try {
            adapter.getCursor().close();
        } catch (Exception e) {
        }
        Cursor c = SDB.get().rawQuery(sql, null);

        CursorAdapter listadapter;
        // The fallback query has no total column, which is why it uses its own adapter.
        if (c.getCount() == 0) {
            // nothing in the last 24 hours, fall back to the last 10 doses
            c.close();
            twentyfourhours = false;
            sql = "select _id, actualtime, actualdosage, inventorytype"
                    + ",  doselog.scheduletype from doselog"
                    + " where prescriptionid=" + prescriptionid
                    + " order by actualtime desc limit 10";
            Cursor c10 = SDB.get().rawQuery(sql, null);
            listadapter = new TakemedsView10Adapter(getActivity(), c10);
        } else {
            twentyfourhours = true;
            listadapter = new TakemedsViewAdapter(getActivity(), c);
        }

        // The field keeps the adapter so its cursor can be closed on the next reload or in
        // onDestroy.
        adapter = listadapter;
        setListAdapter(listadapter);

        TextView listbanner = (TextView) getView().findViewById(R.id.listbanner);
        if (twentyfourhours) {
            listbanner.setText("24 Hour History");
        } else {
            listbanner.setText("Last 10 doses");
        }


    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        long prescriptionid = getActivity().getIntent().getLongExtra("id", 0);
        Intent i = new Intent(getActivity(), EditTakemeds.class);
        i.putExtra("prescriptionid", prescriptionid);
        // For a cursor-backed list the id passed in is the row's _id, so it names the doselog row
        // to edit.
        i.putExtra("doselogid", id);
        if (singleprofileid != null) {
            i.putExtra("singleprofileid", singleprofileid);
        }
        startActivity(i);
    }

    public void clickActionHistory() {
        long id = getActivity().getIntent().getLongExtra("id", 0);
        Intent i = new Intent(getActivity(), ViewTakemedsHistory.class);
        i.putExtra("id", id);
        startActivity(i);
    }

    public void clickActionTake() {
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        boolean needsnag = false;

        // Unparseable text yields 0, so an empty field, invalid text or an explicit 0 all end here
        // with nothing written.
        float newdosage = validdose();

        if (newdosage == 0) {
            return;
        }

        // The low-inventory check and the insert share one transaction; the check runs before the
        // row is inserted and is given the new dosage.
        SDB.get().beginTransaction();
        try {
            long actaltimedynamic = new Clock().now;

            long prescriptionid = getActivity().getIntent().getLongExtra("id", 0);

            // The same moment is stored in two forms, as a dynamic time and converted by
            // Clock.toStatic, for both the scheduled and the actual fields. Its time of day
            // becomes the reminder time.
            int remindertime = DateUtilDynamic.timeofday(actaltimedynamic);

            ContentValues values = new ContentValues();
            values.put("prescriptionid", prescriptionid);
            values.put("remindertime", remindertime);

            values.put("scheduledtime", Clock.toStatic(actaltimedynamic));
            values.put("scheduledtimedynamic", actaltimedynamic);
            values.put("actualtime", Clock.toStatic(actaltimedynamic));
            values.put("actualtimedynamic", actaltimedynamic);
            values.put("scheduleddosage", newdosage);
            values.put("actualdosage", newdosage);
            values.put("inventorytype", inventorytype);
            // Doses entered here are recorded as as-needed, with the scheduled and actual dosage
            // equal.
            values.put("scheduletype", LT.TYPE_ASNEEDED);

            com.rentadex.android.medhelper.D.D("invtype" + inventorytype);

            // check whether this dose leaves the inventory low
            needsnag = InventoryUtil.isInventoryLow(prescriptionid, 0, newdosage, Clock.toStatic(actaltimedynamic), false);

            SDB.get().insert("doselog", "", values);

            SDB.get().setTransactionSuccessful();
        } finally {
            // Ends the transaction even if a step throws; if setTransactionSuccessful was not
            // reached, the insert is rolled back.
            SDB.get().endTransaction();

        }

        // if the inventory was low, then give a notification
        if (needsnag) {
            // The notification is raised only after the transaction has ended.
            InventoryUtil.lowNotification(getActivity());
        }
        ((EditText) getView().findViewById(R.id.dosage)).setText("0");
        // Reloads so the new dose appears; a first dose in the window switches the list from the
        // last-10 view to the 24-hour view.
        initList();
        initTitle();
        setVisibility();
    }

    public float validdose() {
        String editsd = ((EditText) getView().findViewById(R.id.dosage)).getText().toString();
        float newdosage = 0;
        try {
            newdosage = NumberParser.parseFloat(editsd);

        } catch (NumberFormatException e) {

        }
        // Returns 0 for any text NumberParser rejects.
        return newdosage;
    }

    /**
     * Adds 1 to the parsed value, so an invalid field becomes 1 and 2.5 becomes 3.5.
     */
    public void clickPlus(View view) {
        ((EditText) getView().findViewById(R.id.dosage)).setText(NumberFormatter.cleanFloatThree(validdose() + 1));
    }

    public void clickMinus(View view) {
        EditText sd = (EditText) getView().findViewById(R.id.dosage);
        float newdosage = validdose();
        // Never goes below 0: 2.5 becomes 1.5, but 0.5 becomes 0.
        sd.setText(NumberFormatter.cleanFloatThree(newdosage > 1 ? newdosage - 1 : 0));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        return new CustomCursorLoader(getActivity(), "", null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        // changeCursor closes the cursor it replaces.
        adapter.changeCursor(arg1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        adapter.changeCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // Releases the list cursor; if the adapter is null, the exception is ignored.
            adapter.getCursor().close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // add the actions only once
        if (menu.findItem(R.id.ACTION_HISTORY) == null) {
            menu.add(0, R.id.ACTION_HISTORY, 0, "History").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(0, R.id.ACTION_TAKE, 0, "Take").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ACTION_HISTORY:
                clickActionHistory();
                return true;

            case R.id.ACTION_TAKE:
                clickActionTake();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
