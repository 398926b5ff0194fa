/*
 * Loads one logged dose and its prescription name into the form, lets the user pick a new time in
 * a date-time dialog and type a new dosage, then writes both back in one database transaction. The
 * chosen time lives in the actualtime button's tag, which initEdit sets, onFragDateTimeSetStatic
 * replaces, and clickSetTime and save read back. The Save action in the options menu calls save.
 * save checks and corrects the supply before updating the row, posts the low-supply notification
 * once the transaction has ended, and then closes the activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragDateTimePickerStatic;
import com.rentadex.android.medhelper.inventory.InventoryUtil;
import com.rentadex.android.medhelper.listener.OnFragDateTimeSetStaticListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.NumberParser;

/**
 * Edit screen for one logged dose, named by the "doselogid" extra of the prescription in the
 * "prescriptionid" extra. Only the actual time and the actual dosage change; the tracked supply
 * follows the change.
 */
public class FragEditTakemeds extends BaseFrag implements OnFragDateTimeSetStaticListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onPrepareOptionsMenu never runs for this fragment and the Save action
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_edit_takemeds, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        getActivity().setTitle("Edit Dose");
        // initEdit must come first, because it puts the time in the button's tag, and clickSetTime
        // and save both cast that tag to Long.
        initEdit();
        initButtons();
    }

    private void initButtons() {
        getView().findViewById(R.id.actualtime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSetTime(v);
            }
        });
    }

    private void initEdit() {
        long doselogid = getActivity().getIntent().getLongExtra("doselogid", 0);
        // The columns are read by index below: 0 actualtime, 1 actualdosage, 2 prescription name.
        Cursor c = SDB.get().rawQuery("select doselog.actualtime, doselog.actualdosage, prescription.name"
                + " from doselog join prescription on doselog.prescriptionid = prescription._id"
                + " where doselog._id = ?", new String[]{String.valueOf(doselogid)});
        c.moveToFirst();
        ((TextView) getView().findViewById(R.id.prescription)).setText(c.getString(2));
        Button b = (Button) getView().findViewById(R.id.actualtime);
        b.setText(DateUtilStatic.getDateTime(c.getLong(0)));
        // The tag holds the static time that save writes; the text is only its display form.
        b.setTag(c.getLong(0));
        ((EditText) getView().findViewById(R.id.dosage)).setText(NumberFormatter.cleanFloatThree(c.getFloat(1)));
        c.close();
    }

    public void save() {
        long prescriptionid = getActivity().getIntent().getLongExtra("prescriptionid", 0);
        long doselogid = getActivity().getIntent().getLongExtra("doselogid", 0);
        long actualtime = (Long) getView().findViewById(R.id.actualtime).getTag();
        // Unparsable text counts as 0, the dosage a skipped dose is logged with.
        float dosage = NumberParser.parseFloat(((EditText) getView().findViewById(R.id.dosage)).getText().toString());
        boolean needsnag = false;

        // The supply correction done inside isInventoryLow and the row update commit together; if
        // either throws, endTransaction runs without setTransactionSuccessful and rolls both back.
        SDB.get().beginTransaction();
        try {
            // The supply is corrected against the dose as stored, so this runs before the row is
            // updated. A dose before the inventory set date counts for nothing, as in
            // InventoryUtil.setCurrentInventory.
            needsnag = InventoryUtil.isInventoryLow(prescriptionid, doselogid, dosage, actualtime, false);

            ContentValues values = new ContentValues();
            values.put("actualtime", actualtime);
            // Both forms are stored: the static wall-clock time as picked and its dynamic epoch
            // equivalent from Clock.toDynamic.
            values.put("actualtimedynamic", Clock.toDynamic(actualtime));
            values.put("actualdosage", dosage);
            SDB.get().update("doselog", values, "_id = ?", new String[]{String.valueOf(doselogid)});

            SDB.get().setTransactionSuccessful();
        } finally {
            SDB.get().endTransaction();
        }

        // The notification is posted only after the transaction has ended, so it never reports a
        // change that was rolled back.
        if (needsnag) {
            InventoryUtil.lowNotification(getActivity());
        }
        getActivity().finish();
    }

    public void clickSetTime(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Set Dose Time");
        // The picker opens at the current tag time, so a second edit starts from the first pick
        // rather than from the stored value.
        bundle.putLong("time", (Long) v.getTag());

        FragDateTimePickerStatic newFragment = FragDateTimePickerStatic.newInstance(bundle);
        // The target fragment lets the dialog report the chosen time back through
        // onFragDateTimeSetStatic.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), "changetime");
    }

    @Override
    public void onFragDateTimeSetStatic(long timestamp, Bundle args) {
        Button b = (Button) getView().findViewById(R.id.actualtime);
        b.setText(DateUtilStatic.getDateTime(timestamp));
        // Only the form changes here; nothing is written until save.
        b.setTag(timestamp);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is prepared, so the item is added only when
        // it is not already there.
        if (menu.findItem(R.id.ACTION_SAVE) == null) {
            menu.add(0, R.id.ACTION_SAVE, 0, "Save")
                    .setIcon(R.drawable.content_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ACTION_SAVE) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
