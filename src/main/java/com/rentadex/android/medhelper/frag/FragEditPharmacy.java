/*
 * Adds or edits one row of the pharmacy table, choosing the mode from the launching intent's
 * action. Edit mode loads the row named by the "id" extra into seven text fields and takes the
 * row's userid as the owner. Insert mode leaves the fields empty and keeps the owner from the
 * intent. The Save menu item gathers the fields into ContentValues, inserts or updates, then
 * finishes the activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

public class FragEditPharmacy extends BaseFrag{
    /**
     * Owner profile id: taken from the intent when adding and replaced by the stored userid when
     * editing. It is written back as userid on save.
     */
    private Long singleprofileid;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_edit_pharmacy, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);




        //EDIT
        if ( getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)){
        	getActivity().setTitle("Edit Pharmacy");
        	initEdit();
        }
        //ADD
        else if ( getActivity().getIntent().getAction().equals(Intent.ACTION_INSERT)){
	        getActivity().setTitle("Add Pharmacy");
        }


        initButtons();

    }


    private void initButtons() {
    }


    private void initEdit() {

        // Falls back to -99 when the intent carries no id; save uses the same fallback, so the
        // load and the update target the same row.
        long pharmid = getActivity().getIntent().getLongExtra("id",-99);
        // The column order sets the cursor indexes below: name 0 through note 4, userid 5, fax 6,
        // address 7.
        String q = "select name, phone, email, website, note, userid, fax, " +
                "address " +
                "from pharmacy where _id = " + pharmid;
        Cursor c = SDB.get().rawQuery(q,null);
        c.moveToFirst();
        ((EditText) getView().findViewById(R.id.name)).setText(c.getString(0));
        ((EditText) getView().findViewById(R.id.phone)).setText(c.getString(1));
        ((EditText) getView().findViewById(R.id.email)).setText(c.getString(2));
        ((EditText) getView().findViewById(R.id.website)).setText(c.getString(3));
        ((EditText) getView().findViewById(R.id.note)).setText(c.getString(4));
        // Taking the stored owner here means an update keeps the pharmacy's own userid rather than
        // the one from the intent.
        singleprofileid = c.getLong(5);
        ((EditText) getView().findViewById(R.id.fax)).setText(c.getString(6));
        ((EditText) getView().findViewById(R.id.address)).setText(c.getString(7));
        c.close();
    }


    /**
     * Inserts for ACTION_INSERT, updates the row named by the id extra for ACTION_EDIT, then
     * finishes the activity either way.
     */
    public void save() {
        ContentValues cv= getValues();
        if ( getActivity().getIntent().getAction().equals(Intent.ACTION_INSERT)) SDB.get().insert("pharmacy", null, cv);
        else if (getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)) {
            long id = getActivity().getIntent().getLongExtra("id",-99);
            SDB.get().update("pharmacy", cv, "_id = " + (id), null);
        }
        getActivity().finish();

    }

    public void cancel(View v) {

        getActivity().finish();
    }



    public ContentValues getValues() {

        // Every field is read as shown, so an empty box is saved as an empty string, not null.
        EditText et = (EditText) getView().findViewById(R.id.name);
        String name = et.getText().toString();
        et = (EditText) getView().findViewById(R.id.phone);
        String phone = et.getText().toString();
        et = (EditText) getView().findViewById(R.id.email);
        String email = et.getText().toString();
        et = (EditText) getView().findViewById(R.id.website);
        String website = et.getText().toString();
        et = (EditText) getView().findViewById(R.id.note);
        String note = et.getText().toString();
        et = (EditText) getView().findViewById(R.id.fax);
        String fax = et.getText().toString();
        et = (EditText) getView().findViewById(R.id.address);
        String address = et.getText().toString();
        ContentValues cv = new ContentValues();
        cv.put("name",name);
        cv.put("phone",phone);
        cv.put("email",email);
        cv.put("website",website);
        cv.put("note",note);
        // A null singleprofileid puts a null userid into the values.
        cv.put("userid",singleprofileid);
        cv.put("fax",fax);
        cv.put("address",address);
        return cv;

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The lookup stops repeated prepare calls from adding a second Save item.
        if (menu.findItem(R.id.ACTION_SAVE) == null)
            menu.add(0, R.id.ACTION_SAVE, 0, "Save")
                    .setIcon(R.drawable.content_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the Save item; every other item goes to the superclass.
        if (item.getItemId() == R.id.ACTION_SAVE) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
