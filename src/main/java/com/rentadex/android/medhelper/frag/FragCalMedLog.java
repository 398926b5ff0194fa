/*
 * Shows a month grid of medication-log days and marks each day with icons for active, complete,
 * overdue and as-needed reminders. The fragment keeps activeDate, fills the grid at once with an
 * unmarked MonthCalendar, then starts loader 0. That loader's CalendarLoader builds a second
 * MonthCalendar in the background, asks MedLogUtil about every shown day and sets each day's
 * flags; onLoadFinished then puts the result into the adapter. Month arrows, the date picker and
 * restored state all change activeDate in place and then go through reloadData, which restarts the
 * loader with the new time in millis.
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
import com.rentadex.android.medhelper.act2.ListMedLog;
import com.rentadex.android.medhelper.calendar.AsyncLoader;
import com.rentadex.android.medhelper.calendar.MonthAdapter;
import com.rentadex.android.medhelper.calendar.MonthCalendar;
import com.rentadex.android.medhelper.dialog.FragDatePickerStatic;
import com.rentadex.android.medhelper.list.MedLogUtil;
import com.rentadex.android.medhelper.list.ReminderMap;
import com.rentadex.android.medhelper.listener.OnFragDateSetStaticListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarParser;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.profile.ProfileUtil;

import java.util.Calendar;

public class FragCalMedLog extends BaseFrag implements LoaderManager.LoaderCallbacks<MonthCalendar>,OnFragDateSetStaticListener,AdapterView.OnItemClickListener
{
    /**
     * Bound in onCreateView. Later steps read its adapter back as a MonthAdapter, so setAdapter
     * must run before reloadData, onLoadFinished or onItemClick.
     */
    protected GridView mGridView;
    /**
     * The month being shown, changed in place by navigation and by the picker. Because of
     * setRetainInstance(true) it survives a configuration change, which is why onActivityCreated
     * only sets it up while it is null.
     */
    public Calendar activeDate = null;
    /**
     * Read from the host intent in onViewCreated. Null means no single-profile filter: the value
     * is handed to every loader, but it is added to the day-list intent only when it is set.
     */
    private Long singleprofileid;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called, and the
        // previous, next and picker actions never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.frag_calendar, container, false);
        mGridView = (GridView)v.findViewById(R.id.gridview);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment object across configuration changes, so activeDate and the adapter
        // data are not rebuilt from scratch on rotation.
        setRetainInstance(true);

        // The starting date is chosen in this order: a retained value stays as it is; otherwise
        // the saved bundle's "activeDate" millis; otherwise the intent extra "initCalendarDate";
        // otherwise whatever Clock.newStaticCalendar starts with.
        if(activeDate==null)
        {
            activeDate = Clock.newStaticCalendar();

            //Attempting to restore state from saved instance
            if(savedInstanceState!=null) activeDate.setTimeInMillis(savedInstanceState.getLong("activeDate"));

            //Look for intent instructions
            else
            {
                if (getActivity().getIntent().hasExtra("initCalendarDate"))
                {
                    //Passed in a new calendar date
                    Bundle timeBundle = getActivity().getIntent().getExtras();
                    Long initTime = new Long(timeBundle.getLong("initCalendarDate"));
                    activeDate.setTimeInMillis(initTime);
                }
            }
        }

        // Builds the grid before any load begins, so the days appear at once without status icons
        // until the loader delivers its result.
        setAdapter();


        showProgress();
        Bundle argsBundle = new Bundle();
        argsBundle.putLong("activeDate",activeDate.getTimeInMillis());
        // initLoader reuses loader 0 if it already exists (for example, the retained fragment
        // after rotation), and then these args are ignored. singleprofileid is already set here
        // because onViewCreated runs before onActivityCreated.
        getLoaderManager().initLoader(0,argsBundle,this);
    }

    @Override
    public void onViewCreated(View v,Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
        initButtons();
    }

    public void clickCalendarPicker()
    {
        // The picker opens on the current millis with code 0. Setting this fragment as its target
        // lets the picker report the chosen date through onFragDateStaticSet.
        FragDatePickerStatic fdps = FragDatePickerStatic.newInstance(activeDate.getTimeInMillis(), 0);
        fdps.setTargetFragment(this, 0);
        fdps.show(getFragmentManager(), "pickerdialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These millis are what onActivityCreated reads back when the instance was not retained.
        outState.putLong("activeDate", activeDate.getTimeInMillis());
    }

    public void nextMonth()
    {
        // Moves activeDate to the millis returned by getNextMonth, then redraws and reloads that
        // month.
        activeDate.setTimeInMillis(CalendarUtilStatic.getNextMonth(activeDate.getTimeInMillis()));
        reloadData();
    }

    public void previousMonth()
    {
        activeDate.setTimeInMillis(CalendarUtilStatic.getPreviousMonth(activeDate.getTimeInMillis()));
        reloadData();
    }

    public void reloadData()
    {
        // Updates the title first. Then it swaps in an unmarked calendar for the new month, so the
        // old month's icons vanish at once. Finally restartLoader drops any pending load for the
        // old date and builds a new CalendarLoader from these args.
        setCalTitle();

        ((MonthAdapter)mGridView.getAdapter()).setData(new MonthCalendar(activeDate, true));

        Bundle argsBundle = new Bundle();
        argsBundle.putLong("activeDate", activeDate.getTimeInMillis());
        showProgress();
        getLoaderManager().restartLoader(0,argsBundle,this);
    }


    protected void setCalTitle()
    {
        //Actionbar Text
        int month = activeDate.get(Calendar.MONTH);
        int year = activeDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January passes 0 to getFullMonthFromInt; the subtitle
        // is that month name, a space, then the year.
        String calstr = CalendarParser.getFullMonthFromInt(month)+" "+year;

        // Requires an AppCompatActivity host; the month text goes into the support action bar's
        // subtitle, not its title.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setSubtitle(calstr);
    }

    protected void setAdapter()
    {
        // Screen metrics are filled from the default display and passed to the MonthAdapter
        // constructor together with the month data.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        setCalTitle();

        mGridView.setAdapter(new MyAdapter(getActivity(), displaymetrics, new MonthCalendar(activeDate,true)));

        // Sends grid taps to onItemClick in this fragment.
        mGridView.setOnItemClickListener( this );
    }





    /**
     * Draws one day cell per grid position, from the Day at that index in calendar.dataArray.
     */
    public static class MyAdapter extends MonthAdapter
    {
        public MyAdapter(Context context,DisplayMetrics displaymetrics,MonthCalendar mc)
        {
            super(context,displaymetrics,mc);
        }

        @Override
        public View decorateView(int position, MonthCalendar calendar, View convertView, LayoutInflater inflater)
        {
            FrameLayout view;
            // Reuses a recycled cell when one is given. Because of this, the text colour and every
            // icon below are reset on each call.
            if (convertView == null)
            {
                view = (FrameLayout) inflater.inflate(R.layout.cell_calendar_myschedule, null);
            }
            else
            {
                view = (FrameLayout) convertView;
            }

            TextView tv = (TextView) view.findViewById(R.id.cellNum);
            tv.setText(String.valueOf(calendar.dataArray[position].dayofmonth));
            tv.setTextColor(Color.BLACK);


            // Days from the neighbouring months (before or after) get the mMonthNotCurrent
            // background. Only days inside the shown month can get the red today text.
            if (calendar.dataArray[position].before || calendar.dataArray[position].after)
            {
                view.setBackgroundColor(mMonthNotCurrent);
            }
            else
            {
                view.setBackgroundColor(mMonthCurrent);
                if (calendar.dataArray[position].istoday)
                {
                    tv.setTextColor(Color.RED);
                }
            }

            // All four icons are hidden first, so a recycled cell drops the flags of the day it
            // showed before. Each flag set by the loader then shows its own icon, independent of
            // the others.
            View imgtr = view.findViewById(R.id.cellTR);
            imgtr.setVisibility(View.INVISIBLE);
            View imga = view.findViewById(R.id.cellImgA);
            imga.setVisibility(View.INVISIBLE);
            View imgb = view.findViewById(R.id.cellImgB);
            imgb.setVisibility(View.INVISIBLE);
            View imgc = view.findViewById(R.id.cellImgC);
            imgc.setVisibility(View.INVISIBLE);


            if(calendar.dataArray[position].status_active) imgtr.setVisibility(View.VISIBLE);

            if(calendar.dataArray[position].status_complete) imga.setVisibility(View.VISIBLE);
            if(calendar.dataArray[position].status_overdue) imgb.setVisibility(View.VISIBLE);
            if(calendar.dataArray[position].status_asneeded) imgc.setVisibility(View.VISIBLE);



            return (view);

        }
    }

    /**
     * Builds the marked calendar away from the UI thread. It holds the Calendar copy made in
     * onCreateLoader, so navigation changing the fragment's activeDate does not change a load
     * already running.
     */
    public static class CalendarLoader extends AsyncLoader<MonthCalendar>
    {
        public Calendar activeDate;
        public Long singleprofileid;

        public CalendarLoader(Context context,Calendar a,Long sp)
        {
            super(context);
            activeDate = a;
            singleprofileid = sp;
        }

        @Override
        public MonthCalendar loadInBackground()
        {
            //Load and decorate monthadapter
            D.D("LOADING IN BACKGROUND");
            MonthCalendar mc = new MonthCalendar(activeDate,false);

            // Walks all mDaysShown cells, including days of the neighbouring months, and ORs every
            // ReminderMap MedLogUtil returns for that day into the day's flags. Once a flag is
            // true, a later map never clears it: one complete map plus one overdue map shows both
            // icon A and icon B.
            for(int i=0;i<mc.mDaysShown;i++)
            {
                MonthCalendar.Day day = mc.dataArray[i];
                for (ReminderMap rm : MedLogUtil.createList(day.datestatic.getTimeInMillis(),singleprofileid).map.values())
                {
                    if (rm.status_complete)
                    {
                        day.status_complete = true;
                    }
                    if(rm.status_overdue)
                    {
                        day.status_overdue = true;
                    }
                    if(rm.asneeded.size()>0)
                    {
                        day.status_asneeded = true;
                    }
                    // A map counts as active if it has entries in map or any as-needed entries, so
                    // a day with only as-needed items shows both the cellTR and cellImgC icons.
                    if(rm.map.size()>0 || rm.asneeded.size()>0)
                    {
                        day.status_active = true;
                    }
                }
            }

            return mc;
        }


    }


    @Override
    public synchronized void onLoadFinished(Loader<MonthCalendar> loader, MonthCalendar data)
    {
        // Replaces the unmarked calendar with the marked one and hides the progress indicator
        // shown by onActivityCreated or reloadData.
        D.D("LOAD FINISHED");
        ((MonthAdapter)mGridView.getAdapter()).setData(data);
        dismissProgress();
    }
    public void onLoaderReset(Loader<MonthCalendar> loader)
    {
        // Only logs; the adapter keeps the last calendar it was given.
        D.D("Loader Reset");

    }





    public Loader<MonthCalendar> onCreateLoader(int i, Bundle argsBundle)
    {
        // Copies the millis from args into a new Calendar rather than passing activeDate itself,
        // so each loader owns its own date.
        Calendar acDate = Clock.newStaticCalendar();
        acDate.setTimeInMillis(argsBundle.getLong("activeDate"));
        return new CalendarLoader(getActivity(),acDate,singleprofileid);
    }


    public void showProgress() {
        // Requires an AppCompatActivity host. It is shown before each initLoader or restartLoader
        // call and hidden again in onLoadFinished.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportProgressBarIndeterminateVisibility(true);
    }

    public void dismissProgress() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        //Need to access interior monthcalendar within the monthadapter

        MonthCalendar cal = ((MonthAdapter)mGridView.getAdapter()).mDataset;

        // The position indexes straight into the dataArray of the adapter's current dataset. That
        // is the unmarked calendar until onLoadFinished replaces it.
        D.D(""+cal.dataArray[position].dayofmonth);



        // Opens ListMedLog for the tapped day's datestatic millis. CLEAR_TOP followed by finish()
        // replaces this calendar screen instead of stacking on it.
        Intent i = new Intent(getActivity().getApplicationContext(), ListMedLog.class);
        i.putExtra("datestatic", cal.dataArray[position].datestatic.getTimeInMillis());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(singleprofileid!=null) i.putExtra("singleprofileid",singleprofileid);
        getActivity().startActivity(i);
        getActivity().finish();
    }

    public void onFragDateStaticSet(int year,int monthOfYear,int dayOfMonth,int code)
    {
        // Picker callback: writes the chosen day, month and year into activeDate, leaves the time
        // of day as it was, ignores code, then reloads.
        activeDate.set(Calendar.DATE, dayOfMonth);
        activeDate.set(Calendar.MONTH, monthOfYear);
        activeDate.set(Calendar.YEAR, year);

        reloadData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // This runs every time the menu is prepared; checking for ACTION_LEFT stops the three
        // actions from being added a second time.
        if(menu.findItem(R.id.ACTION_LEFT)==null)
        {
            menu.add(Menu.NONE,R.id.ACTION_LEFT,Menu.NONE,"Previous").setIcon(R.drawable.navigation_previous_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE,R.id.ACTION_CALENDAR,Menu.NONE,"Calendar").setIcon(R.drawable.collections_go_to_today).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE,R.id.ACTION_RIGHT,Menu.NONE,"Next").setIcon(R.drawable.navigation_next_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Previous and next shift by one month and the calendar action opens the picker; any other
        // id goes to the superclass.
        switch(item.getItemId())
        {
            case R.id.ACTION_LEFT:
                previousMonth();
                return true;
            case R.id.ACTION_RIGHT:
                nextMonth();
                return true;
            case R.id.ACTION_CALENDAR:
                clickCalendarPicker();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initButtons()
    {
    }

}
