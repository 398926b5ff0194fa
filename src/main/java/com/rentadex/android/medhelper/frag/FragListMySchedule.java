/*
 * Lists the medicines scheduled for one day. The day comes from the intent's "datestatic" extra or
 * from Clock, and an optional single-profile id also comes from the intent. onStart and every day
 * change call updateList, which starts a BusyAsyncTask that builds a ScheduleMap through
 * ScheduleUtil in the background. Only if the day the task captured still equals mDay does it sort
 * the map and set a ScheduleMapAdapter on the list. Navigation reaches the same clickAction
 * methods from layout buttons, or from action-bar items when the layout lacks them. Rows open
 * ViewMySchedule with the "schedule" action, and the calendar control opens
 * ShowCalendarMySchedule.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act2.ShowCalendarMySchedule;
import com.rentadex.android.medhelper.act2.ViewMySchedule;
import com.rentadex.android.medhelper.adapter.ScheduleMapAdapter;
import com.rentadex.android.medhelper.list.ReminderMap;
import com.rentadex.android.medhelper.list.ScheduleMap;
import com.rentadex.android.medhelper.list.ScheduleUtil;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.profile.ProfileUtil;

/** This fragment is used to display a list of meds for a given day.
 * Typically will also have a calendar button, next and previous day.*/

public class FragListMySchedule extends BusyTaskFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Style passed to each BusyAsyncTask started by initList.
     */
    int mBusyStyle = BUSY.NONMODAL_CONTENT;

    // data
    private volatile long mDay;
    /**
     * Stays null unless the launching intent picks a single profile. When set, it filters
     * ScheduleUtil, goes to the adapter, and is forwarded to ViewMySchedule and the calendar
     * screen.
     */
    private Long mSingleprofileid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tell the fw that we have a menu to make
        setHasOptionsMenu(true);
        mSingleprofileid = ProfileUtil.getSingleProfile(getActivity()
                .getIntent());
        // onViewCreated shows mDay as the subtitle right away, so it has to hold a day before the
        // view exists.
        if (getActivity().getIntent().hasExtra("datestatic")) {
            mDay = getActivity().getIntent().getExtras().getLong("datestatic");
        } else {
            mDay = Clock.newStatic();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_list_myschedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setTitle both stores the day and writes it as the subtitle. The cast inside throws if
        // the host is not an AppCompatActivity.
        setTitle(mDay);
        // The hint has to be in place before the first load finishes, so an empty result shows the
        // message and not a blank list.
        initHint();
        initButtons();
        setCalendarButtonDay();
        // set the click listener for the whole list
        ((ListView) getView().findViewById(android.R.id.list))
                .setOnItemClickListener(this);
    }

    //**** Set up any buttons used by the list ******
    private void initButtons() {
        // previous button
        View prev = getView().findViewById(R.id.image_button_previous_item);
        // Each of the three buttons may be missing from the layout. When one is missing, its click
        // handler is never attached, and the menu items added in onPrepareOptionsMenu take its
        // place.
        if (prev != null) {
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickActionYesterday();
                }
            });
            prev.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press shows the content description as a toast if it is non-empty. It
                    // always returns true, so a long press never falls through to a normal click.
                    if (v.getContentDescription().length() > 0)
                        Toast.makeText(v.getContext(),
                                v.getContentDescription(), Toast.LENGTH_SHORT)
                                .show();
                    return true;
                }
            });
        }

        // go to today button */
        View go = getView().findViewById(R.id.image_button_go_to_today);
        if (go != null) {
            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickActionCalendar();
                }
            });
            go.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v.getContentDescription().length() > 0)
                        Toast.makeText(v.getContext(),
                                v.getContentDescription(), Toast.LENGTH_SHORT)
                                .show();
                    return true;
                }
            });
        }

        // next button */
        View next = getView().findViewById(R.id.image_button_next_item);
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickActionTomorrow();
                }
            });
            next.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v.getContentDescription().length() > 0)
                        Toast.makeText(v.getContext(),
                                v.getContentDescription(), Toast.LENGTH_SHORT)
                                .show();
                    return true;
                }
            });
        }
    }

    private void setTitle(long date) {
        // Every day change goes through here, so mDay and the subtitle stay in step.
        // clickActionTomorrow and clickActionYesterday depend on this write happening before
        // updateList snapshots the day.
        mDay = date;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(DateUtilStatic.getMedDate(mDay));
    }

    //***** set up text to be shown if list is empty **************
    private void initHint() {
        // The "pref_hint" preference defaults to true, so hints show until the user turns them
        // off.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // When hints are on, internalEmpty becomes the list's empty view and shows the
        // empty_schedule string. When they are off, no empty view is set, so an empty day shows
        // only a blank list.
        if (sp.getBoolean("pref_hint", true)) {
            D.D("showhints");
            ((ListView) getView().findViewById(android.R.id.list)).setEmptyView(
                    getView().findViewById(R.id.internalEmpty));
            ((TextView) getView().findViewById(R.id.internalEmpty))
                    .setText(getString(R.string.empty_schedule));
        }

    }

    @Override
    public void onStart() {
        // Removing the adapter before reloading clears rows from the last visit. The list then
        // fills again after returning from ViewMySchedule or the calendar.
        super.onStart();
        ((ListView) getView().findViewById(android.R.id.list))
                .setAdapter(null);
        updateList();
    }

    private void updateList() {
        setCalendarButtonDay();
        initList();
    }

    //**** Set up the meds for the list ********
    private void initList() {
        // Profile id and day are copied when the task is built on the UI thread. The task never
        // reads mSingleprofileid again, and reads mDay only to check whether it is stale.
        new BusyAsyncTask<Boolean>(this, mBusyStyle, true) {
            final Long singleprofileid = mSingleprofileid;
            ScheduleMap sm;
            // compare this to mDay to make sure displayed date is still valid
            final long day = mDay;

            // This runs off the UI thread; mDay is volatile, so this read sees the newest day. A
            // stale task returns true without loading, and its sm stays null.
            @Override
            protected Boolean doInBackground() {
                // if a previous date bounced off before finished,
                // quit now
                if (day != mDay)
                    return true;
                try {
                    sm = ScheduleUtil.createList(day, singleprofileid);
                    return true;
                } catch (Exception e) {
                    Report.error(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Example: from day D, next then previous is tapped quickly. The D+1 task skips
                // because mDay is back at D. When its post-execute runs, day is D+1 and mDay is D,
                // so nothing is drawn. The D task loads and sets the adapter. The null check also
                // covers a skipped task whose day has come back.
                if (result) {
                    // if mDay has cycled, don't do anything stupid.
                    // A task that skipped its load has no map, even if mDay came back to its day.
                    if (day == mDay && sm != null) {
                        sm.SortReminderMedicationOrPrescription();
                        ((ListView) FragListMySchedule.this.getView().findViewById(android.R.id.list))
                                .setAdapter(new ScheduleMapAdapter(getActivity(),
                                        sm, singleprofileid));
                    }
                } else {
                    // A failed load has already gone to Report.error. Here the user gets a toast
                    // and the whole activity is closed, not just this list.
                    Toast.makeText(getActivity(), "DB Error",
                            Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent vms;
        vms = new Intent(getActivity(), ViewMySchedule.class);
        // The "schedule" action is the only difference from the medicine-log list's row click,
        // which sends "log".
        vms.setAction("schedule");
        // The adapter returns ReminderMap items. Their time of day and the shown day are sent as
        // extras, with the profile id only when one is set.
        ReminderMap rm = (ReminderMap) parent.getAdapter().getItem(position);
        vms.putExtra("remindertime", rm.timeofday);
        vms.putExtra("day", mDay);
        if (mSingleprofileid != null) {
            vms.putExtra("singleprofileid", mSingleprofileid);
        }
        startActivity(vms);
    }

    public void clickActionTomorrow() {
        // The new day goes through setTitle before updateList, so the task started there captures
        // the new value.
        setTitle(CalendarUtilStatic.nextDay(mDay));
        updateList();
    }

    public void clickActionYesterday() {
        setTitle(CalendarUtilStatic.previousDay(mDay));
        updateList();
    }

    /**
     * Uses the application context to build the intent. The calendar opens at the current day
     * through "initCalendarDate".
     */
    public void clickActionCalendar() {
        Intent sched;
        sched = new Intent(getActivity()
                .getApplicationContext(), ShowCalendarMySchedule.class);
        sched.putExtra("initCalendarDate", mDay);
        if (mSingleprofileid != null) {
            sched.putExtra("singleprofileid", mSingleprofileid);
        }
        startActivity(sched);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // A layout that already has the previous button gets no menu items. Otherwise the three
        // items are added only when ACTION_LEFT is not found yet, because the menu is prepared
        // again on each invalidation.
        if (getActivity().findViewById(R.id.image_button_previous_item) != null) {
            // the layout has the buttons already
            return;
        }

        // make sure buttons don't already exist
        if (menu.findItem(R.id.ACTION_LEFT) == null) {

            // previous day
            menu.add(0, R.id.ACTION_LEFT, 0, "Previous")
                    .setIcon(R.drawable.navigation_previous_item)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // calendar day
            menu.add(0, R.id.ACTION_CALENDAR, 0, "Calendar")
                    .setIcon(R.drawable.collections_go_to_today)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // tomorrow
            menu.add(0, R.id.ACTION_RIGHT, 0, "Next")
                    .setIcon(R.drawable.navigation_next_item)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Each menu id calls the same method as the matching layout button and reports the item as
        // handled. Any other id goes to the superclass.
        if (itemId == R.id.ACTION_LEFT) {
            clickActionYesterday();
            return true;
        }
        if (itemId == R.id.ACTION_RIGHT) {
            clickActionTomorrow();
            return true;
        }
        if (itemId == R.id.ACTION_CALENDAR) {
            clickActionCalendar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setCalendarButtonDay() {
    }
}
