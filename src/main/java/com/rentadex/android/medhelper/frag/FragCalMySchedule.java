/*
 * Shows a month grid of schedule days and marks each day with icons for active, complete, overdue
 * and as-needed reminders. The fragment keeps activeDate and fills the grid at once with an
 * unmarked MonthCalendar. Loader 0 then runs a CalendarLoader that queries ScheduleUtil for every
 * shown day and sets the day flags; onLoadFinished gives the marked calendar to the adapter.
 * Arrows, the date picker and restored state change activeDate in place and call reloadData, which
 * restarts the loader with the new millis. Tapping a cell opens ListMySchedule for that day and
 * finishes the host activity.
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
import com.rentadex.android.medhelper.act2.ListMySchedule;
import com.rentadex.android.medhelper.calendar.AsyncLoader;
import com.rentadex.android.medhelper.calendar.MonthAdapter;
import com.rentadex.android.medhelper.calendar.MonthCalendar;
import com.rentadex.android.medhelper.dialog.FragDatePickerStatic;
import com.rentadex.android.medhelper.list.ReminderMap;
import com.rentadex.android.medhelper.list.ScheduleUtil;
import com.rentadex.android.medhelper.listener.OnFragDateSetStaticListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarParser;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.profile.ProfileUtil;

import java.util.Calendar;

public class FragCalMySchedule extends BaseFrag implements LoaderManager.LoaderCallbacks<MonthCalendar>,OnFragDateSetStaticListener,AdapterView.OnItemClickListener
{
    /**
     * Set in onCreateView. Its adapter is cast to MonthAdapter by reloadData, onLoadFinished and
     * onItemClick, so setAdapter has to run before any of them.
     */
    protected GridView mGridView;
    /**
     * Taken from the host intent in onViewCreated. Null means all profiles; it is passed to every
     * loader and added to the day-list intent only when non-null.
     */
    private Long singleprofileid;

    /**
     * The month on screen, changed in place. setRetainInstance(true) keeps it across rotation, so
     * onActivityCreated sets it only when it is still null.
     */
    public Calendar activeDate = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Turns on the menu callbacks that add and handle the previous, next and calendar actions.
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

        // Keeps this fragment object through configuration changes, which lets activeDate survive
        // without the saved bundle.
        setRetainInstance(true);

        // Order of sources: a retained value stays; then the saved "activeDate" millis; then the
        // intent's "initCalendarDate"; then Clock.newStaticCalendar's own value.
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

        // Shows the day cells immediately; status icons appear only after the loader delivers.
        setAdapter();


        showProgress();
        Bundle argsBundle = new Bundle();
        argsBundle.putLong("activeDate",activeDate.getTimeInMillis());
        // If loader 0 already exists, initLoader keeps it and ignores these args. singleprofileid
        // is set by now because onViewCreated precedes onActivityCreated.
        getLoaderManager().initLoader(0,argsBundle,this);
    }

    @Override
    public void onViewCreated(View v,Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());

        initActionButtons();
    }

    public void clickCalendarPicker()
    {
        // Opens on the current millis with code 0. The target fragment receives the chosen date in
        // onFragDateStaticSet.
        FragDatePickerStatic fdps = FragDatePickerStatic.newInstance(activeDate.getTimeInMillis(), 0);
        fdps.setTargetFragment(this, 0);
        fdps.show(getFragmentManager(), "pickerdialog");
    }

 @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // onActivityCreated restores from this key when the fragment was recreated rather than
        // retained.
        outState.putLong("activeDate", activeDate.getTimeInMillis());
    }

    public void nextMonth()
    {
        // Jumps to the millis from getNextMonth, then refreshes the grid and the loader.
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
        // Retitles the bar, then resets the grid to an unmarked calendar of the new month so stale
        // icons disappear. restartLoader then cancels any pending result for the old date and
        // creates a new loader from these args.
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
        // Calendar.MONTH counts from 0, which is the value getFullMonthFromInt receives; the
        // subtitle is that name, a space and the year.
        String calstr = CalendarParser.getFullMonthFromInt(month)+" "+year;

        // Casts the host to AppCompatActivity and writes the month into the support action bar's
        // subtitle.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setSubtitle(calstr);
    }

    protected void setAdapter()
    {
        // The default display's metrics go into the MonthAdapter constructor along with the month
        // data.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        setCalTitle();

        mGridView.setAdapter(new MyAdapter(getActivity(), displaymetrics, new MonthCalendar(activeDate, true)));

        // Taps on cells are delivered to this fragment's onItemClick.
        mGridView.setOnItemClickListener(this);
    }


    /**
     * Renders each grid cell from calendar.dataArray at the given position.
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
            // Cells may be recycled, so colour and icon state are set from scratch on every call.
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


            // Cells for neighbouring-month days use mMonthNotCurrent; the red today marker applies
            // only inside the current month.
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

            // Every icon starts hidden so a reused cell forgets its earlier day. Then each true
            // flag shows its own icon independently.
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
     * Computes the marked month in the background using its own Calendar copy, unaffected by later
     * changes to the fragment's activeDate.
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

            // For each of the mDaysShown cells, the ReminderMaps from ScheduleUtil are ORed into
            // the day flags, and a flag once true stays true. A day with one overdue map and one
            // map with as-needed entries shows icons B, C and cellTR.
            for(int i=0;i<mc.mDaysShown;i++)
            {
                MonthCalendar.Day day = mc.dataArray[i];
                for (ReminderMap rm : ScheduleUtil.createList(day.datestatic.getTimeInMillis(),singleprofileid).map.values())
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
                    // Active means the map has entries in map or in asneeded; complete and overdue
                    // do not affect this flag.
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
        // Installs the marked calendar over the unmarked one and turns off the progress indicator.
        D.D("LOAD FINISHED");
        ((MonthAdapter)mGridView.getAdapter()).setData(data);
        dismissProgress();
    }
    public void onLoaderReset(Loader<MonthCalendar> loader)
    {
        // Only logs; nothing else refers to the loader's data.
        D.D("Loader Reset");

    }





    public Loader<MonthCalendar> onCreateLoader(int i, Bundle argsBundle)
    {
        // A fresh Calendar built from the args millis, so the loader and the fragment never share
        // the same mutable date.
        Calendar acDate = Clock.newStaticCalendar();
        acDate.setTimeInMillis(argsBundle.getLong("activeDate"));
        return new CalendarLoader(getActivity(),acDate,singleprofileid);
    }


    public void showProgress()
    {
        // Shown before each loader start and cleared in onLoadFinished; the host must be an
        // AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.setSupportProgressBarIndeterminateVisibility(true);
    }

    public void dismissProgress()
    {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        //Need to access interior monthcalendar within the monthadapter

        MonthCalendar cal = ((MonthAdapter)mGridView.getAdapter()).mDataset;

        // The position maps straight to dataArray of whatever calendar the adapter holds now,
        // which is the unmarked one until the load finishes.
        D.D(""+cal.dataArray[position].dayofmonth);


        Intent i;
        // Launches ListMySchedule with the tapped day's datestatic millis and the profile filter
        // when set. CLEAR_TOP plus finish() leaves the calendar screen off the back stack.
        i = new Intent(getActivity().getApplicationContext(), ListMySchedule.class);
        i.putExtra("datestatic", cal.dataArray[position].datestatic.getTimeInMillis());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(singleprofileid!=null) i.putExtra("singleprofileid",singleprofileid);
        getActivity().startActivity(i);
        getActivity().finish();
    }

    public void onFragDateStaticSet(int year,int monthOfYear,int dayOfMonth,int code)
    {
        // Called by the picker: stores the day, month and year into activeDate (code is not read),
        // then reloads the grid and loader.
        activeDate.set(Calendar.DATE, dayOfMonth);
        activeDate.set(Calendar.MONTH, monthOfYear);
        activeDate.set(Calendar.YEAR, year);

        reloadData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Because this is called on every menu preparation, the ACTION_LEFT check stops the three
        // items from being added again.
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
        // Handles the three action ids and returns true; anything else goes to the superclass.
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

    private void initActionButtons()
    {
    }

}
