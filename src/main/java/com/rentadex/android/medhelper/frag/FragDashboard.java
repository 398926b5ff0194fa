/*
 * Dashboard list that, on every resume, runs a busy task to look up whether a single profile is
 * active. It then fills the list with a per-profile or a general dashboard adapter and passes row
 * taps to that adapter. mSingleProfileId is written only in the task's onPostExecute, and both
 * initList and onItemClick rely on it to agree on the adapter class. onPause removes the adapter,
 * so each resume rebuilds the list. A banner is loaded when the view is created, and test buttons
 * are wired only when Globo.debug is set.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.ListReminder;
import com.rentadex.android.medhelper.adapter.DashAdapter;
import com.rentadex.android.medhelper.adapter.ProfileDashAdapter;
import com.rentadex.android.medhelper.houseads.AdLoader;
import com.rentadex.android.medhelper.inventory.InventoryUtil;
import com.rentadex.android.medhelper.reminder.AlarmReminder;
import com.rentadex.android.medhelper.reminder.AlarmUtil;
import com.rentadex.android.medhelper.reminder.SetReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.RateUs;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.profile.ProfileUtil;

public class FragDashboard extends BusyTaskFragment implements AdapterView.OnItemClickListener {

    /**
     * The first resume uses busy style NONMODAL_CONTENT. Every later resume switches to
     * NONMODAL_TITLE and keeps it.
     */
    private int mBusyStyle = BUSY.NONMODAL_CONTENT;
    /**
     * A null value means no single profile is active, which selects DashAdapter.
     */
    private Long mSingleProfileId;
    private boolean mFirstRun = true;

    public FragDashboard() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_dashboard, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        AdLoader.INSTANCE.loadBanner(getView(), getActivity());
        if (Globo.debug) initTestButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        D.D("RESUME DASHBOARD");
        if (mFirstRun) {
            mFirstRun = false;
        } else {
            mBusyStyle = BUSY.NONMODAL_TITLE;
        }

        BusyAsyncTask<Boolean> t = new BusyAsyncTask<Boolean>(this, mBusyStyle, true) {

            // Filled by doInBackground and kept on the task until onPostExecute copies it into
            // mSingleProfileId.
            Long singleprofileid;

            protected Boolean doInBackground() {
                try {
                    singleprofileid = ProfileUtil.getSingleProfile();
                    return true;
                } catch (Exception e) {
                    Report.error(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean r) {
                if (r) {
                    mSingleProfileId = singleprofileid;
                    initList();
                } else {
                    Toast.makeText(getActivity(), "DB Error", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }

            }
        };

        t.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        ListView lv = (ListView) getView().findViewById(android.R.id.list);
        // The list stays empty from here until the next resume's task finishes and initList
        // installs a new adapter.
        lv.setAdapter(null);
    }

    // ---- LIST ----- //
    private void initList() {
        ListView lv = (ListView) getView().findViewById(android.R.id.list);
        if (mSingleProfileId != null) {
            lv.setAdapter(new ProfileDashAdapter(getActivity(), R.layout.row_list_dash, mSingleProfileId, true));
        } else {
            lv.setAdapter(new DashAdapter(getActivity(), R.layout.row_list_dash));
        }
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast must match the adapter chosen in initList. Both branches test the same
        // mSingleProfileId.
        if (mSingleProfileId != null) {
            ((ProfileDashAdapter) parent.getAdapter()).clickRow(getActivity(), position);
        } else {
            ((DashAdapter) parent.getAdapter()).clickRow(getActivity(), position);
        }

    }

    // -- TEST BUTTONS -- //
    private void initTestButtons() {
        // A missing or mistyped debug bar is silently ignored, but the test button lookups below
        // have no such guard.
        try {
            LinearLayout l = (LinearLayout) getView().findViewById(R.id.debugbar);
            l.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        getView().findViewById(R.id.test1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        getView().findViewById(R.id.test2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testNotification(v);
            }
        });

        getView().findViewById(R.id.test3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testReminder(v);
            }
        });

        getView().findViewById(R.id.test4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testAction(v);
            }
        });
    }

    public void testNotification(View v) {
        // Fires the low-inventory notification and the medication notification, then calls
        // SetReminder.start.
        InventoryUtil.lowNotification(getActivity());
        AlarmReminder.notifyMed(getActivity());
        SetReminder.start();
    }

    public void testReminder(View v) {
        Bundle nextAlarm = AlarmUtil.getNextAlarm();
        // getNextAlarm may return null. Otherwise its "remindertime" millis are logged both raw
        // and formatted, along with the "found" flag.
        if (nextAlarm == null) {
            D.D("nextAlarm: NULL");
        } else {
            D.D("nextAlarm: " + nextAlarm.getLong("remindertime") + " " + DateUtilStatic.getDateTime(nextAlarm.getLong("remindertime")) + " " + nextAlarm.getBoolean("found"));

        }

        startActivity(new Intent(getActivity(), ListReminder.class));
    }

    public void testAction(View v) {
        RateUs.showDialog(getActivity());
    }

    public void testResetDB(View v) {
    }
}
