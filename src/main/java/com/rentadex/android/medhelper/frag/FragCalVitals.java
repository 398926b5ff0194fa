/*
 * Shows one month as a grid of days, marks each day that VitalsUtil reports as having vitals, and
 * opens ListVitals for a tapped day. The shared state is activeDate, which is set once in
 * onActivityCreated and then changed in place by nextMonth, previousMonth and onFragDateStaticSet.
 * Each change goes through reloadData, which shows a placeholder month at once and restarts loader
 * 0 with the date in millis. CalendarLoader then builds the marked month, and onLoadFinished swaps
 * it into the adapter and hides the progress indicator. singleprofileid is read in onViewCreated,
 * before onActivityCreated creates the loader, so the loader and ListVitals receive it.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import com.rentadex.android.medhelper.act2.ListVitals;
import com.rentadex.android.medhelper.calendar.AsyncLoader;
import com.rentadex.android.medhelper.calendar.MonthAdapter;
import com.rentadex.android.medhelper.calendar.MonthCalendar;
import com.rentadex.android.medhelper.dialog.FragDatePickerStatic;
import com.rentadex.android.medhelper.listener.OnFragDateSetStaticListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarParser;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.vitals.VitalsUtil;
import com.rentadex.android.profile.ProfileUtil;

import java.util.Calendar;

public class FragCalVitals extends BaseFrag implements LoaderManager.LoaderCallbacks<MonthCalendar>, OnFragDateSetStaticListener, AdapterView.OnItemClickListener {
    /**
     * The one Calendar this fragment mutates in place. Because the instance is retained, the value
     * survives a configuration change and the null check in onActivityCreated leaves it alone.
     */
    public Calendar activeDate = null;
    protected GridView mGridView;
    private Long singleprofileid;

    public FragCalVitals() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_calendar, container, false);

        mGridView = (GridView) v.findViewById(R.id.gridview);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the instance retained, activeDate keeps its value across a rotation, and the null
        // check below stops the saved bundle from overwriting it.
        setRetainInstance(true);
        // Saved state takes priority over the launching intent's "initCalendarDate" extra. If
        // neither is present, the calendar from Clock.newStaticCalendar is kept as is.
        if (activeDate == null) {
            activeDate = Clock.newStaticCalendar();
            if (savedInstanceState != null) {
                activeDate.setTimeInMillis(savedInstanceState.getLong("activeDate"));
            } else if (getActivity().getIntent().hasExtra("initCalendarDate")) {
                activeDate.setTimeInMillis(getActivity().getIntent().getExtras().getLong("initCalendarDate"));
            }
        }

        setAdapter();

        showProgress();

        // Only the millis are handed over. onCreateLoader builds its own Calendar from them, so
        // the loader never shares activeDate with this fragment.
        Bundle b = new Bundle();
        b.putLong("activeDate", activeDate.getTimeInMillis());
        // If loader 0 already exists, for example after a retained rotation, initLoader reuses it
        // and ignores this bundle instead of starting a new load.
        getLoaderManager().initLoader(0, b, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
        initActionButtons();
    }

    private void initActionButtons() {
    }

    public void clickCalendarPicker() {
        FragDatePickerStatic dialog = FragDatePickerStatic.newInstance(activeDate.getTimeInMillis(), 0);

        // The dialog can reach this fragment as its target, and this fragment implements
        // OnFragDateSetStaticListener.
        dialog.setTargetFragment(this, 0);

        dialog.show(getFragmentManager(), "pickerdialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "activeDate" key that onActivityCreated reads back.
        outState.putLong("activeDate", activeDate.getTimeInMillis());
    }

    public void nextMonth() {
        // The month arithmetic is done on millis by CalendarUtilStatic. The result overwrites
        // activeDate's time rather than replacing the object.
        long newdate = CalendarUtilStatic.getNextMonth(activeDate.getTimeInMillis());
        activeDate.setTimeInMillis(newdate);
        reloadData();
    }

    public void previousMonth() {
        long newdate = CalendarUtilStatic.getPreviousMonth(activeDate.getTimeInMillis());
        activeDate.setTimeInMillis(newdate);
        reloadData();
    }

    public void reloadData() {
        setCalTitle();

        // The cast needs setAdapter to have run first. Otherwise getAdapter returns null and
        // setData fails.
        MonthAdapter adapter = (MonthAdapter) mGridView.getAdapter();

        // Shows a fresh MonthCalendar for the new month straight away, so the grid changes month
        // before the background load finishes.
        adapter.setData(new MonthCalendar(activeDate, true));

        Bundle b = new Bundle();

        b.putLong("activeDate", activeDate.getTimeInMillis());

        showProgress();

        // restartLoader drops any load still running for the previous month and starts one for the
        // current activeDate.
        getLoaderManager().restartLoader(0, b, this);
    }

    protected void setCalTitle() {
        // Calendar.MONTH is zero-based and is passed unchanged to getFullMonthFromInt. For
        // example, m is 2 for March.
        int m = activeDate.get(Calendar.MONTH);
        int y = activeDate.get(Calendar.YEAR);
        String title = CalendarParser.getFullMonthFromInt(m) + " " + y;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(title);
    }

    protected void setAdapter() {
        // Initialize an empty adapter and configure the GridView
        DisplayMetrics dm = new DisplayMetrics();
        // The default display's metrics are handed to MonthAdapter through MyAdapter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        setCalTitle();
        mGridView.setAdapter(new MyAdapter(getActivity(), dm, new MonthCalendar(activeDate, true)));
        mGridView.setOnItemClickListener(this);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // The options menu can be prepared many times. The findItem guard keeps the three actions
        // from being added again on each pass.
        if (menu.findItem(R.id.ACTION_LEFT) == null) {
            menu.add(0, R.id.ACTION_LEFT, 0, "Previous").setIcon(R.drawable.navigation_previous_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.id.ACTION_CALENDAR, 0, "Calendar").setIcon(R.drawable.collections_go_to_today).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.id.ACTION_RIGHT, 0, "Next").setIcon(R.drawable.navigation_next_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.ACTION_LEFT) {
            previousMonth();
            return true;
        } else if (itemId == R.id.ACTION_RIGHT) {
            nextMonth();
            return true;
        } else if (itemId == R.id.ACTION_CALENDAR) {
            clickCalendarPicker();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Fills one grid cell per day, reusing convertView when the GridView supplies one.
     */
    static public class MyAdapter extends MonthAdapter {
        public MyAdapter(Context context, DisplayMetrics dm, MonthCalendar dataset) {
            super(context, dm, dataset);
        }

        public View decorateView(int position, MonthCalendar monthCal, View convertView, LayoutInflater minflater) {
            FrameLayout mRow;
            if (convertView != null) {
                mRow = (FrameLayout) convertView;
            } else {
                mRow = (FrameLayout) minflater.inflate(R.layout.cell_calendar_myschedule, null);
            }
            TextView tv = (TextView) mRow.findViewById(R.id.cellNum);

            tv.setText(String.valueOf(monthCal.dataArray[position].dayofmonth));
            // The colour is reset to black on every call because a recycled cell may still be red
            // from an earlier "today" cell.
            tv.setTextColor(Color.BLACK);
            // Days flagged before or after belong to a neighbouring month and get the not-current
            // background. The red "today" text is applied only inside the current month.
            if (monthCal.dataArray[position].before || monthCal.dataArray[position].after) {
                mRow.setBackgroundColor(mMonthNotCurrent);
            } else {
                mRow.setBackgroundColor(mMonthCurrent);
                if (monthCal.dataArray[position].istoday) tv.setTextColor(Color.RED);
            }

            final View topRight = mRow.findViewById(R.id.cellTR);
            // All four markers are hidden first so a recycled cell drops the previous day's
            // markers. Each status flag below then re-shows only its own marker.
            topRight.setVisibility(View.INVISIBLE);

            final View topLeft = mRow.findViewById(R.id.cellImgA);
            topLeft.setVisibility(View.INVISIBLE);

            final View lowerLeft = mRow.findViewById(R.id.cellImgB);
            lowerLeft.setVisibility(View.INVISIBLE);

            final View lowerRight = mRow.findViewById(R.id.cellImgC);
            lowerRight.setVisibility(View.INVISIBLE);

            // CalendarLoader sets only status_active, so the other three flags are used only if
            // MonthCalendar sets them itself.
            if (monthCal.dataArray[position].status_active) {
                topRight.setVisibility(View.VISIBLE);
            }
            if (monthCal.dataArray[position].status_complete) {
                topLeft.setVisibility(View.VISIBLE);
            }
            if (monthCal.dataArray[position].status_overdue) {
                lowerLeft.setVisibility(View.VISIBLE);
            }
            if (monthCal.dataArray[position].status_asneeded) {
                lowerRight.setVisibility(View.VISIBLE);
            }

            return mRow;
        }
    }

    public void showProgress() {
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
    }

    public void dismissProgress() {
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        MonthAdapter adapter = (MonthAdapter) mGridView.getAdapter();
        // Reads whatever dataset the adapter holds now, which may still be the placeholder month
        // if the load has not finished.
        MonthCalendar mdata = adapter.mDataset;
        D.D(mdata.dataArray[position].dayofmonth + "");
        Intent intent = new Intent(getActivity().getApplicationContext(), ListVitals.class);
        intent.putExtra("datestatic", mdata.dataArray[position].datestatic.getTimeInMillis());
        // The tapped day's millis go out as "datestatic", and the current activity finishes right
        // after starting ListVitals.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The profile id is added only in single-profile mode. When it is null, the extra is left
        // out.
        if (singleprofileid != null) intent.putExtra("singleprofileid", singleprofileid);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public Loader<MonthCalendar> onCreateLoader(int id, Bundle args) {
        // This local variable shadows the field and is rebuilt from the bundle's millis.
        Calendar activeDate = Clock.newStaticCalendar();
        activeDate.setTimeInMillis(args.getLong("activeDate"));

        return new CalendarLoader(getActivity(), activeDate, singleprofileid);
    }

    /**
     * As a static nested class, the loader holds no reference to the fragment. Everything it needs
     * is passed through its constructor.
     */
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
            MonthCalendar mc = new MonthCalendar(activeDate, false);
            // Makes one dayHasVitals call per shown day. Days without vitals keep the
            // status_active value that MonthCalendar constructed.
            for (int i = 0; i < mc.mDaysShown; i++) {
                MonthCalendar.Day checkDay = mc.dataArray[i];

                boolean active = VitalsUtil.dayHasVitals(checkDay.datestatic.getTimeInMillis(), singleprofileid);
                if (active) {
                    checkDay.status_active = true;
                }
            }

            return mc;
        }
    }

    @Override

    public synchronized void onLoadFinished(Loader<MonthCalendar> loader, MonthCalendar data) {

        D.D("LOAD FINISHED");
        MonthAdapter a = (MonthAdapter) mGridView.getAdapter();
        // Replaces the placeholder month set by setAdapter or reloadData with the marked result.
        a.setData(data);
        dismissProgress();
    }

    @Override
    public void onLoaderReset(Loader<MonthCalendar> loader) {
        D.D("Loader Reset");
    }

    @Override
    public void onFragDateStaticSet(int year, int month, int day, int requestCode) {
        // The picker's month is written straight into Calendar.MONTH, so it has to be zero-based.
        // The time-of-day fields keep their previous values.
        activeDate.set(Calendar.DAY_OF_MONTH, day);
        activeDate.set(Calendar.MONTH, month);
        activeDate.set(Calendar.YEAR, year);

        reloadData();
    }
}
