/*
 * Shows the vitals recorded on one day for a profile as a list, and lets the user step a day back
 * or forward, open a calendar, filter by vital and add or open an entry. onCreate takes the day
 * from the "datestatic" intent extra, or from Clock.newStatic() when that extra is absent, and
 * creates the adapter. The first onViewCreated starts a background task that builds the
 * VitalsTracking; only if that succeeds are the list, loader, filter and spinner wired and
 * mInitialized set. Later onStart calls repeat that wiring against the held adapter and filter.
 * Each day change updates the subtitle and restarts the loader, whose cursor is swapped into the
 * adapter.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act2.EditVitals;
import com.rentadex.android.medhelper.act2.ShowCalendarVitals;
import com.rentadex.android.medhelper.act2.ShowGraphVitals;
import com.rentadex.android.medhelper.act2.ViewVitals;
import com.rentadex.android.medhelper.adapter.VitalsAdapter;
import com.rentadex.android.medhelper.db.CustomCursorLoader;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.medhelper.vitals.VitalsFilter;
import com.rentadex.android.medhelper.vitals.VitalsTracking;
import com.rentadex.android.profile.ProfileUtil;

public class FragListVitals extends BusyTaskFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Millisecond value of the day on display; the loader query, the subtitle and every outgoing
     * intent read it, and only onCreate and updateTimeAndTitle assign it.
     */
    private long day;

    /**
     * Profile id from the activity intent, possibly null; intents carry it only when non-null,
     * while the loader query concatenates it into its userid condition as it stands.
     */
    private Long singleprofileid;
    /**
     * Becomes true only at the end of a successful background load, so onStart never wires the
     * list or spinner while mVitalsTracking and mVitalsFilter are still unset.
     */
    private boolean mInitialized = false;
    /**
     * Makes the background task run only on the first onViewCreated of this instance; later view
     * creations reuse the tracking and filter already held.
     */
    private boolean mFirstRun = true;

    private static final int LIST_LOADER =1;
    /**
     * Created once in onCreate and kept across view recreation; besides the cursor it holds the
     * current vital filter, which prepareFilter reads back to position the spinner.
     */
    private VitalsAdapter adapter;

    private VitalsFilter mVitalsFilter;
    private VitalsTracking mVitalsTracking;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
        // A caller can open the list on a given day through the "datestatic" extra; otherwise the
        // day comes from Clock.newStatic().
        if (getActivity().getIntent().hasExtra("datestatic"))
            day = getActivity().getIntent().getExtras().getLong("datestatic");
        else day = Clock.newStatic();

        // The adapter exists before any view does, so prepareList and prepareFilter can always
        // attach it and read its filter.
        createListAdapter();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_list_vitals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mFirstRun) createFragment();
        mFirstRun = false;

        // Listeners belong to the views just inflated, so they are attached again on every view
        // creation, not only on the first run.
        initButtons();
        updateTimeAndTitle(day);
        updateCalendarButtonDay();
    }


    @Override
    public void onStart() {
        super.onStart();
        // On the first start the background task has not finished, so mInitialized is false and
        // onPostExecute does the first wiring itself; on later starts the list, spinner and loader
        // are reconnected here in the same order.
        if (mInitialized) {
            prepareList();
            prepareFilter();
            updateList();
        }
    }



    /**
     * Builds the VitalsTracking off the main thread, then on the main thread either finishes the
     * activity on failure or wires list, loader and filter.
     */
    private void createFragment(){
            new BusyAsyncTask<Boolean>(this, BUSY.MODAL_TITLE, true){
                VitalsTracking vitalstracking;
                // Copied when the task is created, so the background thread reads its own value
                // instead of the fragment field.
                Long profileid = singleprofileid;

                @Override
                protected Boolean doInBackground() {
                    // Any exception from building the tracking is reported and turned into false,
                    // which onPostExecute handles.
                    try
                    {
                        vitalstracking = new VitalsTracking(profileid, null);
                            return true;
                    }
                    catch(Exception e)
                    {
                        Report.error(e);
                        return false;
                    }

                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // On failure a toast is shown and the activity finishes; the return skips all
                    // wiring, so mInitialized stays false.
                    if (result) mVitalsTracking = vitalstracking;
                     else {
                        Toast.makeText(getActivity(), "DB Error", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        return;
                    }
                    // The list is prepared before the filter because prepareFilter asks the
                    // adapter for its current filter; createFilter needs mVitalsTracking, which
                    // was assigned just above.
                    prepareList();
                    updateList();

                    createFilter();
                    prepareFilter();

                    // Set last, so onStart repeats the wiring only once every part it touches
                    // exists.
                    mInitialized = true;
                }

            }.execute();

        }




    /**
     * Create filter. Can be held by fragment
     */
    private void createFilter(){
        D.D("+++++++ create filtering");
        mVitalsFilter = new VitalsFilter(mVitalsTracking);
    }

    /**
     * Prepares the filter. Must be done after list prepared (for filter type itself). Must be done on
     * every onStart to initialize adapter with proper filter.
     */
    private void prepareFilter(){
        D.D("+++++++  prepare filtering");
        // The spinner is looked up in the current view each time, because a recreated view holds a
        // new spinner.
        Spinner spin = (Spinner)getView(). findViewById(R.id.spinner_filter);
        spin.setAdapter(mVitalsFilter.getFilterAdapter(getActivity()));
        // The spinner is placed on the adapter's current filter, so a restarted screen shows the
        // filter in effect rather than the first entry.
        spin.setSelection(mVitalsFilter.getPosition(adapter.getVitalFilter()));
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // The spinner item's row id, not its position, is handed on as the filter value.
                updateFilter(id);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Update list on filter change
     * @param id
     */
    private void updateFilter(long id){
        D.D("+++++++ update filtering");
        adapter.setVitalFilter(id);
    }


    /**
     * Opens the spinner's drop-down in code, so the filter button and the Filter menu item both
     * act as a tap on the spinner.
     */
    private void clickFilter() {
        Spinner spin = (Spinner)getView().findViewById(R.id.spinner_filter);
        spin.performClick();
    }

    /**
     * Each button is optional in the layout and is null-checked; its click runs the same action as
     * the matching menu item, and its long click shows the content description as a short toast
     * when that text is non-empty.
     */
    private void initButtons(){

        final View left = getView().findViewById(R.id.image_button_previous_item);
        if (left != null){
            left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickActionYesterday();
                }
            });
            left.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (v.getContentDescription().length() > 0) {
                        Toast.makeText(v.getContext(),
                                v.getContentDescription(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    return true;
                }
            });
        }

        final View middle = getView().findViewById(R.id.image_button_go_to_today);
        if (middle != null){
            middle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickActionCalendar();
                }
            });
            middle.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (v.getContentDescription().length() > 0) {
                        Toast.makeText(v.getContext(),
                                v.getContentDescription(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    return true;
                }
            });
        }

        final View right = getView().findViewById(R.id.image_button_next_item);
        if (right != null){
            right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickActionTomorrow();
                }
            });
            right.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (v.getContentDescription().length() > 0) {
                        Toast.makeText(v.getContext(),
                                v.getContentDescription(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    return true;
                }
            });
        }

        final View leftOfRight = getView().findViewById(R.id.image_button_filter);
        if (leftOfRight != null){
            leftOfRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    clickFilter();
                }
            });
            leftOfRight.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (v.getContentDescription().length() > 0) {
                        Toast.makeText(v.getContext(),
                                v.getContentDescription(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    return true;
                }
            });
        }

        final View rightmost = getView().findViewById(R.id.image_button_add);
        if (rightmost != null){
            rightmost.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickActionAdd();
                }
            });
            rightmost.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (v.getContentDescription().length() > 0) {
                        Toast.makeText(v.getContext(),
                                v.getContentDescription(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * No cursor is given here; rows arrive later through onLoadFinished.
     */
    private void createListAdapter(){
        D.D("+++++++ createlistadapter");
        adapter = new VitalsAdapter(getActivity(), null, null);
    }

    private void prepareList(){
        D.D("+++++++ preparelist");
        ListView lv = (ListView)getView().findViewById(android.R.id.list);
        lv.setAdapter(adapter);
        // The fragment itself handles item clicks, through onItemClick.
        lv.setOnItemClickListener(this);
    }


    /**
     * Opens ViewVitals for the clicked row, passing the adapter's row id as "id" together with the
     * day being shown.
     */
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Intent i = new Intent(getActivity(), ViewVitals.class);
        i.putExtra("id", id);
        if (singleprofileid != null)
            i.putExtra("singleprofileid", singleprofileid);
        i.putExtra("datestatic", day);
        startActivity(i);
    }

    private void updateList() {
        D.D("+++++++  update list");
        // restartLoader rather than initLoader, so onCreateLoader builds a fresh query with the
        // current day; initLoader would keep an existing loader and its old day.
        getLoaderManager().restartLoader(LIST_LOADER, null, this);
    }

    private void updateTimeAndTitle(long time) {
        // The day is stored first, because the subtitle and any later query depend on it; the cast
        // requires a host that is an AppCompatActivity with a support action bar.
        day = time;
        updateCalendarButtonDay();
        String datetext = DateUtilStatic.getMedDate(day);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(datetext);
    }



    private void updateCalendarButtonDay() {
    }

    public void clickActionAdd() {
        //add new data
        Intent intent = new Intent(getActivity(), EditVitals.class);
        intent.setAction(Intent.ACTION_INSERT);
        if (singleprofileid != null)
            intent.putExtra("singleprofileid", singleprofileid);
        startActivity(intent);
    }

    public void clickActionTomorrow() {
        // Moves one day forward, for example from a value inside day N to
        // CalendarUtilStatic.nextDay of it, then updates the subtitle and reloads the list for the
        // new day.
        updateTimeAndTitle(CalendarUtilStatic.nextDay(day));
        updateList();
    }

    public void clickActionYesterday() {
        updateTimeAndTitle(CalendarUtilStatic.previousDay(day));
        updateList();
    }

    public void clickActionCalendar() {
        Intent intent = new Intent(getActivity().getApplicationContext(), ShowCalendarVitals.class);
        intent.putExtra("initCalendarDate", day);
        if (singleprofileid != null)
            intent.putExtra("singleprofileid", singleprofileid);
        startActivity(intent);
    }

    public void clickGraph() {
        Intent intent = new Intent(getActivity().getApplicationContext(), ShowGraphVitals.class);
        intent.putExtra("vitalsdate", day);
        if (singleprofileid != null)
            intent.putExtra("singleprofileid", singleprofileid);
        startActivity(intent);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The query covers the day from startOfDayInMillis to endOfDayInMillis with both bounds
        // inclusive; args are ignored, and every value comes from the fields as they are when the
        // loader restarts.
        long start = CalendarUtilStatic.startOfDayInMillis(day);
        long end = CalendarUtilStatic.endOfDayInMillis(day);

        // Rows are sorted by time ascending.
        String query = "select _id, time, daypart, daypartprefix, exercise, note, temperature, pulse, weight, glucose, hba1c, pain, systolic, diastolic, oxygen from vitals"
                + " where userid=" + singleprofileid
                + " and time <= " + end
                + " and time >= " + start
                + " order by time";

        CustomCursorLoader loader = new CustomCursorLoader(getActivity(), query, null);
        return loader;

    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor newcursor) {
        adapter.swapCursor(newcursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list stops using the cursor
        // the loader is releasing.
        adapter.swapCursor(null);
    }

    /**
     * Returns without adding items when the host activity's view holds the previous-day button,
     * since the layout buttons already give these actions.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        // if this page has buttons in the layout, don't show options menu items and return
        if (getActivity().findViewById(R.id.image_button_previous_item) != null)
            return;

        // This method runs before each menu display, so items are added only while ACTION_LEFT is
        // absent; adding them each time would duplicate them.
        if (menu.findItem(R.id.ACTION_LEFT) == null) {
            menu.add(0, R.id.ACTION_LEFT, 0, "Previous").setIcon(R.drawable.navigation_previous_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, R.id.ACTION_CALENDAR, 0, "Calendar").setIcon(R.drawable.collections_go_to_today).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, R.id.ACTION_RIGHT, 0, "Next").setIcon(R.drawable.navigation_next_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, R.id.ACTION_FILTER, 0, "Filter").setIcon(R.drawable.ic_action_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, R.id.ACTION_ADD, 0, "Add").setIcon(R.drawable.content_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle actions from menu (for action bar)
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id runs the same action as its layout button; any other id is passed to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.ACTION_LEFT:
                clickActionYesterday();
                return true;

            case R.id.ACTION_RIGHT:
                clickActionTomorrow();
                return true;

            case R.id.ACTION_CALENDAR:
                clickActionCalendar();
                return true;

            case R.id.ACTION_FILTER:
                clickFilter();
                return true;

            case R.id.ACTION_ADD:
                clickActionAdd();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
