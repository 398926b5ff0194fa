/*
 * Shows a month grid of appointment days and lets the user page months, pick a date, or open a
 * day's appointment list. activeDate holds the displayed month; it survives rotation because the
 * instance is retained, and it is also written to saved state. setAdapter installs MyAdapter with
 * a placeholder MonthCalendar, then loader 0 runs CalendarLoader, which builds the month and marks
 * days that have appointments, optionally for a single profile. onLoadFinished swaps that result
 * into the adapter. The previous, next and picker actions change activeDate and call reloadData,
 * which shows a placeholder and restarts the loader; tapping a day opens the appointment list for
 * that date and finishes this activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act2.ListAppointment;
import com.rentadex.android.medhelper.calendar.AsyncLoader;
import com.rentadex.android.medhelper.calendar.MonthAdapter;
import com.rentadex.android.medhelper.calendar.MonthCalendar;
import com.rentadex.android.medhelper.dialog.FragDatePickerStatic;
import com.rentadex.android.medhelper.list.AppointmentUtil;
import com.rentadex.android.medhelper.listener.OnFragDateSetStaticListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarParser;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.profile.ProfileUtil;

import java.util.Calendar;

public class FragCalAppointment extends BaseFrag
        implements LoaderManager.LoaderCallbacks<MonthCalendar>, OnFragDateSetStaticListener,
        AdapterView.OnItemClickListener {
    /**
     * Set in onCreateView; reloadData, onLoadFinished and onItemClick all reach the adapter
     * through it.
     */
    protected GridView mGridView;

    /**
     * Null only before the first onActivityCreated. Because the instance is retained, later passes
     * skip the init block and keep the month the user was viewing.
     */
    public Calendar activeDate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_calendar, container, false);
        this.mGridView = (GridView) v.findViewById(R.id.gridview);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // Start-date precedence: the saved-state value first, then the intent's "initCalendarDate"
        // extra, else whatever Clock.newStaticCalendar returns.
        if (activeDate == null) {
            // init
            activeDate = Clock.newStaticCalendar();

            if (savedInstanceState != null) {
                activeDate.setTimeInMillis(savedInstanceState.getLong("activeDate"));
            } else if (getActivity().getIntent().hasExtra("initCalendarDate")) {
                // if not rotating and we have a date, use that date please
                activeDate.setTimeInMillis(getActivity().getIntent().getExtras()
                        .getLong("initCalendarDate"));
            }
        }

        setAdapter();

        showProgress();

        Bundle b = new Bundle();
        b.putLong("activeDate", activeDate.getTimeInMillis());
        // initLoader reconnects to an existing loader with id 0 if one exists, so a rotation does
        // not start a new load; reloadData uses restartLoader to force one.
        getLoaderManager().initLoader(0, b, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs before onActivityCreated, so singleprofileid is set before
        // onCreateLoader reads it.
        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());

        initActionButtons();
    }

    public void clickCalendarPicker() {
        FragDatePickerStatic fdps = FragDatePickerStatic.newInstance(
                activeDate.getTimeInMillis(), 0);
        // Tag 0 comes back in onFragDateStaticSet, which treats every tag the same way.
        fdps.setTargetFragment(this, 0);
        fdps.show(getFragmentManager(), "pickerdialog");
    }

    /**
     * Forwarded to every CalendarLoader, and added to the appointment-list intent only when not
     * null.
     */
    private Long singleprofileid;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("activeDate", activeDate.getTimeInMillis());
    }

    public void nextMonth() {
        // The month arithmetic is left to CalendarUtilStatic; only the resulting millis are
        // written back into activeDate.
        activeDate.setTimeInMillis(CalendarUtilStatic.getNextMonth(activeDate
                .getTimeInMillis()));
        reloadData();
    }

    public void previousMonth() {
        activeDate.setTimeInMillis(CalendarUtilStatic
                .getPreviousMonth(activeDate.getTimeInMillis()));
        reloadData();
    }

    /**
     * The title and a placeholder month are shown at once, so the grid changes month before the
     * loader finishes; restartLoader drops any earlier load still in flight and starts one with
     * the new date.
     */
    public void reloadData() {
        // UPDATE MONTH/YEAR
        setCalTitle();

        // Load in the "default data"
        ((MonthAdapter) mGridView.getAdapter()).setData(new MonthCalendar(activeDate, true));
        Bundle b = new Bundle();
        b.putLong("activeDate", activeDate.getTimeInMillis());
        showProgress();
        getLoaderManager().restartLoader(0, b, this);
    }

    protected void setCalTitle() {
        int calmonth = activeDate.get(Calendar.MONTH);
        int calyear = activeDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (0 is January), and that value is passed to CalendarParser
        // unchanged.
        String title = CalendarParser.getFullMonthFromInt(calmonth) + " " + calyear;
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionbar.setSubtitle(title);
    }

    protected void setAdapter() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setCalTitle();

        // The display metrics are handed to MonthAdapter together with the placeholder month; the
        // loader's result replaces that month later.
        mGridView.setAdapter(new MyAdapter(getActivity(), metrics, new MonthCalendar(activeDate,
                true))); // initialize with default data
        mGridView.setOnItemClickListener(this);
    }

    public static class MyAdapter extends MonthAdapter {
        public MyAdapter(Context context, DisplayMetrics metrics, MonthCalendar monthDataset)
        {
            super(context, metrics, monthDataset);
        }

        @Override
        public View decorateView(int position, MonthCalendar dataSet, View objectView,
                LayoutInflater inflater) {
            FrameLayout layout = null;
            // The grid recycles cell views, so a new cell is inflated only when none is supplied.
            if (objectView == null) {
                layout = (FrameLayout) inflater.inflate(R.layout.cell_calendar_myschedule, null);
            } else {
                layout = (FrameLayout) objectView;
            }

            // Day Of Month
            TextView cellNum = (TextView) layout.findViewById(R.id.cellNum);
            cellNum.setText(String.valueOf(dataSet.dataArray[position].dayofmonth));
            cellNum.setTextColor(Color.BLACK);

            // Highlight current month days
            if (dataSet.dataArray[position].before || dataSet.dataArray[position].after) {
                layout.setBackgroundColor(mMonthNotCurrent);
            } else {
                layout.setBackgroundColor(mMonthCurrent);
                if (dataSet.dataArray[position].istoday) {
                    cellNum.setTextColor(Color.RED);
                }
            }

            // Every indicator is hidden first because a recycled cell still shows the flags of the
            // day it held before.
            View cellTR = layout.findViewById(R.id.cellTR);
            cellTR.setVisibility(View.INVISIBLE);
            View A = layout.findViewById(R.id.cellImgA);
            A.setVisibility(View.INVISIBLE);
            View B = layout.findViewById(R.id.cellImgB);
            B.setVisibility(View.INVISIBLE);
            View C = layout.findViewById(R.id.cellImgC);
            C.setVisibility(View.INVISIBLE);

            // Each status flag shows one indicator. In this code only status_active is set by the
            // loader, which shows cellTR.
            if (dataSet.dataArray[position].status_active) {
                cellTR.setVisibility(View.VISIBLE);
            }
            if (dataSet.dataArray[position].status_complete) {
                A.setVisibility(View.VISIBLE);
            }
            if (dataSet.dataArray[position].status_overdue) {
                B.setVisibility(View.VISIBLE);
            }
            if (dataSet.dataArray[position].status_asneeded) {
                C.setVisibility(View.VISIBLE);
            }
            return layout;
        }
    }

    public static class CalendarLoader extends AsyncLoader<MonthCalendar> {
        public Calendar activeDate;
        public Long singleprofileid;

        public CalendarLoader(Context context, Calendar activeDate, Long singleprofileid) {
            super(context);
            this.activeDate = activeDate;
            this.singleprofileid = singleprofileid;
        }

        @Override
        public MonthCalendar loadInBackground() {
            D.D("LOADING IN BACKGROUND");
            // Built fresh on the loader's thread; one dayHasAppointment lookup is made for each of
            // the mDaysShown cells.
            MonthCalendar dataSet = new MonthCalendar(activeDate, false);

            // mark the days that have an appointment
            for (int i = 0; i < dataSet.mDaysShown; i++) {
                MonthCalendar.Day day = dataSet.dataArray[i];
                if (AppointmentUtil.dayHasAppointment(day.datestatic.getTimeInMillis(), singleprofileid)) {
                    day.status_active = true;
                }
            }

            return dataSet;
        }
    }

    @Override
    public Loader<MonthCalendar> onCreateLoader(int id, Bundle args) {
        // A fresh calendar is built from the bundle, so the loader never shares the fragment's
        // mutable activeDate.
        Calendar activeDate = Clock.newStaticCalendar();
        activeDate.setTimeInMillis(args.getLong("activeDate"));
        return new CalendarLoader(getActivity(), activeDate, singleprofileid);
    }

    @Override
    public synchronized void onLoadFinished(Loader<MonthCalendar> loader, MonthCalendar dataSet) {
        D.D("LOAD FINISHED");
        ((MonthAdapter) mGridView.getAdapter()).setData(dataSet);
        dismissProgress();
    }

    @Override
    public void onLoaderReset(Loader<MonthCalendar> loader) {
        D.D("Loader Reset");
    }

    public void showProgress() {
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
    }

    public void dismissProgress() {
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        MonthAdapter monthAdapter = ((MonthAdapter) mGridView.getAdapter());

        // Reads the adapter's current month, which may still be the placeholder if the load has
        // not finished.
        MonthCalendar dataSet = monthAdapter.mDataset;
        D.D("" + dataSet.dataArray[position].dayofmonth);

        Intent intent = new Intent(getActivity().getApplicationContext(), ListAppointment.class);
        intent.putExtra("datestatic", dataSet.dataArray[position].datestatic.getTimeInMillis());
        if (singleprofileid != null) intent.putExtra("singleprofileid", singleprofileid);
        // CLEAR_TOP together with finish() leaves the appointment list in place of this calendar.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onFragDateStaticSet(int year, int month, int day, int tag) {
        // The picker's month is written directly into Calendar.MONTH, so it uses the same
        // zero-based numbering as Calendar.
        activeDate.set(Calendar.DATE, day);
        activeDate.set(Calendar.MONTH, month);
        activeDate.set(Calendar.YEAR, year);
        reloadData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu can run repeatedly; the lookup keeps the three navigation items
        // from being added again.
        if (menu.findItem(R.id.ACTION_LEFT) == null) {
            menu.add(0, R.id.ACTION_LEFT, 0, "Previous")
                    .setIcon(R.drawable.navigation_previous_item)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.id.ACTION_CALENDAR, 0, "Calendar")
                    .setIcon(R.drawable.collections_go_to_today)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.id.ACTION_RIGHT, 0, "Next").setIcon(R.drawable.navigation_next_item)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ACTION_LEFT) {
            previousMonth();
            return true;
        } else if (id == R.id.ACTION_RIGHT) {
            nextMonth();
            return true;
        } else if (id == R.id.ACTION_CALENDAR) {
            clickCalendarPicker();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initActionButtons() {
    }
}
