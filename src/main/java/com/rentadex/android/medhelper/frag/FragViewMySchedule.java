/*
 * Builds one row per dose for a single day and reminder time, each with a taken checkbox, a dosage
 * field and a time button, and writes the user's choices to doselog on Save. onCreate reads the
 * day, reminder time, action and profile from the intent, asks ReminderUtil for the doses, and
 * seeds one ReminderState per dose in mStates under key(r). The row widgets then edit those states
 * directly through their listeners. The time picker reports back through onFragDateTimeSetStatic,
 * which finds both the state and the row by the key carried in its arguments. save runs every dose
 * through the inventory check and an insert or update in one transaction, then restarts the
 * reminders and closes the screen.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragDateTimePickerStatic;
import com.rentadex.android.medhelper.inventory.InventoryUtil;
import com.rentadex.android.medhelper.list.Reminder;
import com.rentadex.android.medhelper.list.ReminderMap;
import com.rentadex.android.medhelper.list.ReminderState;
import com.rentadex.android.medhelper.list.ReminderStateMap;
import com.rentadex.android.medhelper.list.ReminderUtil;
import com.rentadex.android.medhelper.listener.OnFragDateTimeSetStaticListener;
import com.rentadex.android.medhelper.reminder.SetReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.NumberParser;
import com.rentadex.android.profile.ProfileUtil;

/**
 * The doses of one reminder time on one day, opened from the schedule ("schedule"), the med log
 * ("log") or the reminder list ("notification"). Each dose is marked taken or skipped, with its
 * dosage and time taken; save writes them to doselog.
 */
public class FragViewMySchedule extends BaseFrag implements OnFragDateTimeSetStaticListener {

    private Long mSingleprofileid;
    private long mDay;
    private long mRemindertime;
    // the doses in display order: scheduled first, then as needed
    private Reminder[] mReminders;
    // what the user set for each dose, keyed by key(r)
    private ReminderStateMap mStates = new ReminderStateMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The states are kept in this instance, so edits survive a rotation.
        setRetainInstance(true);

        Intent intent = getActivity().getIntent();
        mSingleprofileid = ProfileUtil.getSingleProfile(intent);
        mDay = intent.getLongExtra("day", 0);
        mRemindertime = intent.getLongExtra("remindertime", 0);

        ReminderMap rm = ReminderUtil.createList(mDay, mRemindertime, intent.getAction(), mSingleprofileid);
        rm.SortMedicationOrPrescription();
        // The list is sorted before the copy, so both parts keep the sorted order: the mapValues
        // fill the front and the asneededValues follow them. With 3 scheduled doses and 1
        // as-needed dose, the array has 4 entries and the as-needed one sits at index 3.
        mReminders = new Reminder[rm.mapValues.length + rm.asneededValues.length];
        System.arraycopy(rm.mapValues, 0, mReminders, 0, rm.mapValues.length);
        System.arraycopy(rm.asneededValues, 0, mReminders, rm.mapValues.length, rm.asneededValues.length);

        // A logged dose starts as logged (a dosage of 0 is a skip). A dose not yet logged starts
        // as taken now at the scheduled dosage.
        long now = Clock.newStatic();
        for (Reminder r : mReminders) {
            if (r.complete == 1) {
                // A logged skip (actualdosage 0) starts unchecked, but its field shows the
                // scheduled dosage, so checking the box again offers the usual amount. For
                // example, a scheduled 2.5 logged as 0 shows 2.5, not 0.
                mStates.put(key(r), new ReminderState(r.actualdosage > 0,
                        NumberFormatter.cleanFloatThree(r.actualdosage > 0 ? r.actualdosage : r.scheduleddosage), r.actualtime));
            } else {
                // Every dose not yet logged gets the same timestamp, taken once before the loop.
                mStates.put(key(r), new ReminderState(true, NumberFormatter.cleanFloatThree(r.scheduleddosage), now));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_view_myschedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(
                DateUtilStatic.getMedDate(mDay) + " " + DateUtilStatic.intHourToString(mRemindertime));
        initRows(view);
    }

    private void initRows(View view) {
        LinearLayout list = (LinearLayout) view.findViewById(R.id.reminders);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        boolean showProfiles = ProfileUtil.getShowProfiles(mSingleprofileid);

        for (Reminder r : mReminders) {
            final String key = key(r);
            // The listeners below capture this very state object, so edits go straight into
            // mStates. Because the instance is retained, rows rebuilt after a rotation read the
            // edited values.
            final ReminderState state = mStates.get(key);
            View row = inflater.inflate(R.layout.row_view_myschedule, list, false);
            // onFragDateTimeSetStatic finds the row again by this tag
            row.setTag(key);

            ((TextView) row.findViewById(R.id.name)).setText(r.prescriptionname);
            ((TextView) row.findViewById(R.id.name2)).setText(r.medicationname);
            TextView profile = (TextView) row.findViewById(R.id.profilename);
            if (showProfiles) {
                profile.setText(r.profilename);
            } else {
                profile.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.scheduleddosage)).setText("Scheduled dosage: "
                    + NumberFormatter.cleanFloatThree(r.scheduleddosage));

            CheckBox taken = (CheckBox) row.findViewById(R.id.taken);
            // The value is set before the listener is attached, so filling in the row does not
            // write back into the state.
            taken.setChecked(state.complete);
            taken.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    state.complete = isChecked;
                }
            });

            EditText dosage = (EditText) row.findViewById(R.id.dosage);
            dosage.setText(state.actualdosage);
            dosage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the raw text is kept; it is parsed in save, so a bad entry shows up
                    // only there, as a dosage of 0.
                    state.actualdosage = s.toString();
                }
            });

            Button time = (Button) row.findViewById(R.id.actualtime);
            time.setText(DateUtilStatic.getDateTime(state.actualtime));
            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickActualTime(key);
                }
            });

            list.addView(row);
        }
    }

    private static String key(Reminder r) {
        // Combines the prescription id and the scheduled time; prescription 12 scheduled at
        // 1700000000, for example, gives "12-1700000000". The same string serves as the mStates
        // key, the row tag and the picker argument.
        return r.prescriptionid + "-" + r.scheduledtime;
    }

    public void clickActualTime(String key) {
        Bundle args = new Bundle();
        args.putString("title", "Set Time Taken");
        args.putLong("time", mStates.get(key).actualtime);
        // The key travels in the picker arguments so the callback knows which dose's time to
        // change.
        args.putString("key", key);
        FragDateTimePickerStatic frag = FragDateTimePickerStatic.newInstance(args);
        frag.setTargetFragment(this, 0);
        frag.show(getFragmentManager(), "changetime");
    }

    @Override
    public void onFragDateTimeSetStatic(long date_time, Bundle args) {
        String key = args.getString("key");
        mStates.get(key).actualtime = date_time;
        // findViewWithTag compares tags with equals, so it finds the row tagged with this key in
        // initRows.
        View row = getView().findViewWithTag(key);
        ((Button) row.findViewById(R.id.actualtime)).setText(DateUtilStatic.getDateTime(date_time));
    }

    /**
     * Writes every dose: a new doselog row for a dose not yet logged, an update of the logged row
     * otherwise. A skipped dose is logged with actualdosage 0.
     */
    public void save() {
        boolean low_inventory = false;

        SDB.get().beginTransaction();
        try {
            for (Reminder r : mReminders) {
                ReminderState state = mStates.get(key(r));
                // amt stays 0 when the box is unchecked, and also when parseFloat throws
                // NumberFormatException, because the catch leaves it unchanged.
                float amt = 0;
                if (state.complete) {
                    try {
                        amt = NumberParser.parseFloat(state.actualdosage);
                    } catch (NumberFormatException e) {
                    }
                }
                // Runs before the write, since for a logged dose it reads the old dosage to
                // find the change in supply.
                low_inventory = InventoryUtil.isInventoryLow(r.prescriptionid, r.doselogid, amt, state.actualtime, low_inventory);

                ContentValues values = new ContentValues();
                values.put("actualtime", state.actualtime);
                // Both forms of the time come from the same static value, as in
                // FragEditTakemeds.save.
                values.put("actualtimedynamic", Clock.toDynamic(state.actualtime));
                values.put("actualdosage", amt);
                // A doselogid of 0 means the dose has no row yet. The insert therefore copies the
                // schedule fields from the reminder, while an update only changes the actual time
                // and dosage.
                if (r.doselogid == 0) {
                    values.put("prescriptionid", r.prescriptionid);
                    values.put("remindertime", r.remindertime);
                    values.put("scheduledtime", r.scheduledtime);
                    values.put("scheduledtimedynamic", Clock.toDynamic(r.scheduledtime));
                    values.put("scheduleddosage", r.scheduleddosage);
                    values.put("inventorytype", r.inventorytype);
                    values.put("scheduletype", r.scheduletype);
                    SDB.get().insert("doselog", "", values);
                } else {
                    SDB.get().update("doselog", values, "_id=?", new String[]{String.valueOf(r.doselogid)});
                }
            }
            // If any insert, update or inventory check throws, this line is skipped and
            // endTransaction rolls back every row written in the loop.
            SDB.get().setTransactionSuccessful();
        } finally {
            SDB.get().endTransaction();
        }
        // Reached only after a commit. An exception leaves the method before this point, so it
        // skips the reminder restart, the low-supply notification and finish.
        SetReminder.start();
        if (low_inventory) {
            InventoryUtil.lowNotification(getActivity());
        }
        getActivity().finish();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Checked first so that preparing the menu again does not add a second Save item.
        if (menu.findItem(R.id.ACTION_SAVE) == null)
            menu.add(0, R.id.ACTION_SAVE, 0, "Save")
                    .setIcon(R.drawable.content_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ACTION_SAVE) {
            // save finishes the activity itself, so nothing here needs to close the screen.
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
