/*
 * Records a refill for one prescription row, chosen by the id extra of the host activity's intent.
 * When the view is created, it shows the row's names and number, prefills the remaining refills
 * minus one and the refill amount, and keeps the inventory counts. Save adds the refill amount to
 * both counts, writes the row and finishes the activity.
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
import android.widget.EditText;
import android.widget.TextView;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.NumberParser;

public class FragActionRefill extends BaseFrag {
	/**
	 * Both counts are loaded by initRefill and serve as the base that getValues adds the refill
	 * amount to.
	 */
	float inventory = 0f;
	float currentinventory = 0f;
	public FragActionRefill() {
		// Required empty public constructor
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
		return inflater.inflate(R.layout.frag_action_refill, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		initRefill();
		initButtons();
	}
	private void initButtons(){
	}
	private void initRefill() {
		// A missing id extra reads as 0. The row must exist: with no match, moveToFirst leaves the
		// cursor without a row and the column reads fail.
		long rowId = getActivity().getIntent().getLongExtra("id", 0);
		Cursor c = SDB.get().rawQuery("select prescription.name,prescription.medname,prescription.prescriptionnumber,prescription.refillsremaining,prescription.refillamount,prescription.inventory,prescription.currentinventory from prescription where prescription._id = " + rowId, null);
		c.moveToFirst();
		int refillsremaining = c.getInt(3);
		// Column indexes follow the select list. The prefill counts this refill, so 3 shows as 2,
		// while 0 or a negative value shows as 0.
		if (refillsremaining < 1) {
			refillsremaining = 0;
		} else {
			refillsremaining--;
		}
		((TextView) getView().findViewById(R.id.prescriptionname)).setText(c.getString(0));
		((TextView) getView().findViewById(R.id.medicationname)).setText(c.getString(1));
		((TextView) getView().findViewById(R.id.prescriptionnumber)).setText(c.getString(2));
		((EditText) getView().findViewById(R.id.refillsremaining)).setText(refillsremaining + "");

		((EditText) getView().findViewById(R.id.refillamount)).setText(c.getString(4));
		inventory = c.getFloat(5);
		currentinventory = c.getFloat(6);
		c.close();
	}
	
	public void save(){
	ContentValues values = getValues();
	long rowId = getActivity().getIntent().getLongExtra("id", 0);
	// Updates only the row with the same id that initRefill read.
	SDB.get().update("prescription", values, "_id = " + rowId, null);
	getActivity().finish();
	}
	public void cancel(View view){
	getActivity().finish();
	}
	public ContentValues getValues() {
		int refillsremaining = 0;
		try {
			// An empty or non-numeric field leaves the count at 0.
			refillsremaining = Integer.parseInt(((EditText) getActivity().findViewById(R.id.refillsremaining)).getText().toString());
		} catch (NumberFormatException e) {

		}
    float refillamount = NumberParser.parseFloat(((EditText) getView().findViewById(R.id.refillamount)).getText().toString());
		ContentValues values = new ContentValues();
    values.put("refillsremaining", refillsremaining);

		values.put("refillamount", refillamount);
		// With inventory 30, current inventory 12 and a refill of 30, the row gets 60 and 42.
		values.put("inventory", inventory+refillamount);
		values.put("currentinventory", currentinventory + refillamount);
		return values;
	}

    /* ****************************************** */
   /* onMenuItemClicked                          */
  /* ****************************************** */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This lookup keeps Save from being added again each time the menu is prepared.
        if (menu.findItem(R.id.ACTION_SAVE) == null) {
            menu.add(0, R.id.ACTION_SAVE, 0, "Save").setIcon(R.drawable.content_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.ACTION_SAVE) {
			save();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
