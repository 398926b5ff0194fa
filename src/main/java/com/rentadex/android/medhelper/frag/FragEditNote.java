/*
 * Adds or edits one row of the note table, choosing the mode from the launching intent's action.
 * Edit mode loads the row named by the "id" extra into the profile spinner, the text box and the
 * time button. Insert mode stamps the button with the current time. The time button's tag holds
 * the raw time, which the picker dialog and getValues read, and the picker callback rewrites it.
 * The Save menu item builds ContentValues from the view, inserts or updates, then finishes the
 * activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.adapter.SpinnerAdapterUtil;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.db.SearchCursor;
import com.rentadex.android.medhelper.dialog.FragDateTimePickerStatic;
import com.rentadex.android.medhelper.listener.OnFragDateTimeSetStaticListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.profile.ProfileUtil;

public class FragEditNote extends BaseFrag implements OnFragDateTimeSetStaticListener{
    /**
     * Profile id fixed by the launching intent, or null; when set it becomes the note's userid
     * instead of the spinner choice, and it also feeds the spinner query and the visibility check.
     */
    private Long singleprofileid;
    // The time picked on this screen; the fragment is retained, so it outlasts a rebuilt view.
    private Long pickedtime;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so pickedtime survives and onViewCreated can
        // re-apply it to the new button.
        this.setRetainInstance(true);
        setHasOptionsMenu(true);

        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_edit_note, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);



        //EDIT
        initProfileSpinner();
        // The spinner is filled before initEdit, because initEdit looks up the saved userid in the
        // spinner adapter's cursor to choose its selection.
        if ( getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)) {
        	getActivity().setTitle("Edit Note");
        	initEdit();
        }
        //ADD
        else if ( getActivity().getIntent().getAction().equals(Intent.ACTION_INSERT)) {
        	getActivity().setTitle("Add Note");

	        initAdd();
        }
        // Runs after initEdit or initAdd, so a time picked before the view was rebuilt overrides
        // the loaded or current time; the handler does not read args, so null is passed.
        if (pickedtime != null) onFragDateTimeSetStatic(pickedtime, null);

        initButtons();
        D.D("CREATE NOTE");

    }


    private void initButtons() {
        // The click handler reads the button's tag, which initAdd, initEdit or the picker callback
        // has set to the note's time.
        getView().findViewById(R.id.notetime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSetTime(v);
            }
        });

    }

    private void initProfileSpinner(){
        Spinner profile = (Spinner) getView().findViewById(R.id.profile);
        // The returned cursor backs the adapter, and its _id values are what getSelectedItemId
        // later returns.
        Cursor c = SpinnerAdapterUtil.getProfileAdapterCursor(false, singleprofileid);
        SimpleCursorAdapter adapter = SpinnerAdapterUtil.getProfileAdapter(c,getActivity());
        profile.setAdapter(adapter);
    }
    /**
     * Shows the profile picker only when adding and ProfileUtil allows profiles for this id; in
     * edit mode it is always hidden. Called from onResume, so the view already exists.
     */
    private void setVisibility() {

        boolean editing = false;
        if (getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)) editing=true;

        ViewGroup wrap_profile = (ViewGroup) getView().findViewById(R.id.wrap_profile);
        if (ProfileUtil.getShowProfiles(singleprofileid) && !editing) {
            wrap_profile.setVisibility(View.VISIBLE);
        }
        else{
            wrap_profile.setVisibility(View.GONE);
        }
    }
    /**
     * The button's text shows the formatted time, while its tag holds the raw value that getValues
     * and clickSetTime read back.
     */
    private void initAdd() {
        Clock clock = new Clock();
        Button b = (Button) getView().findViewById(R.id.notetime);
        b.setText(DateUtilStatic.getDateTime(clock.nowstatic));
        b = (Button) getView().findViewById(R.id.notetime);
        b.setTag(clock.nowstatic);

    }
    private void initEdit() {

        // With no id extra this falls back to 0.
        long noteid = getActivity().getIntent().getLongExtra("id",0);
        // The column order note, time, userid fixes the indexes 0, 1 and 2 read below.
        Cursor c = SDB.get().rawQuery("select note,time,userid  from note  where _id = " + noteid,null);
        c.moveToFirst();
        //profile
        Spinner profile = (Spinner) getView().findViewById(R.id.profile);
        // Maps the stored userid to its row position in the spinner cursor, so the selection
        // matches the note's owner.
        int pos = SearchCursor.getPosition(((SimpleCursorAdapter) profile.getAdapter()).getCursor(),c.getLong(2));
        profile.setSelection(pos);
        //note
        EditText note = (EditText) getView().findViewById(R.id.note);
        note.setText(c.getString(0));
        //time
        Button b = (Button) getView().findViewById(R.id.notetime);
        b.setText(DateUtilStatic.getDateTime(c.getLong(1)));
        b = (Button) getView().findViewById(R.id.notetime);
        b.setTag(c.getLong(1));
        //close
        c.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisibility();
    }

    /**
     * Inserts a new row for ACTION_INSERT or updates the row named by the id extra for
     * ACTION_EDIT, then closes the activity in both cases.
     */
    public void save() {
        ContentValues cv= getValues();
        if ( getActivity().getIntent().getAction().equals(Intent.ACTION_INSERT)) SDB.get().insert("note", null, cv);
        else if (getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)) {
            long id = getActivity().getIntent().getLongExtra("id",0);
            SDB.get().update("note", cv, "_id = " + id, null);
        }
        getActivity().finish();

    }

    public void cancel(View v) {

        getActivity().finish();
    }



    public ContentValues getValues() {
        EditText et = (EditText) getView().findViewById(R.id.note);
        String note = et.getText().toString();
        Button b = (Button) getView().findViewById(R.id.notetime);
        // Unboxes the tag set by initAdd, initEdit or the picker; it holds the raw time, not the
        // button text.
        long time = (Long)b.getTag();
        long userid = 0;

        // A fixed profile wins over the spinner; otherwise the selected item id is the _id of the
        // chosen profile row.
        if (singleprofileid != null) userid = singleprofileid;
        else {
            Spinner profile = (Spinner) getView().findViewById(R.id.profile);
            userid = profile.getSelectedItemId();
        }

        ContentValues cv = new ContentValues();
        cv.put("note",note);
        cv.put("userid",userid);
        cv.put("time",time);
        // Stores both the raw time and the value Clock.toDynamic derives from it.
        cv.put("timedynamic",Clock.toDynamic(time));
        return cv;

    }

    public void clickSetTime(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("title","Set Note Date");
        // Seeds the dialog with the time currently held by the button.
        long date = (Long) v.getTag();
        bundle.putLong("time",date);

        FragDateTimePickerStatic dateTimDialogFragment = FragDateTimePickerStatic.newInstance(bundle);
        // The target fragment lets the dialog deliver the chosen time to onFragDateTimeSetStatic.
        dateTimDialogFragment.setTargetFragment(this, 0);
        dateTimDialogFragment.show(getFragmentManager(),"changetime");

    }
    @Override
    public void onFragDateTimeSetStatic(long timestamp, Bundle args) {

        Button b = (Button) getView().findViewById(R.id.notetime);
        b.setText(DateUtilStatic.getDateTime(timestamp));
        b = (Button) getView().findViewById(R.id.notetime);
        b.setTag(timestamp);
        // Kept so that a view rebuilt on the retained fragment can re-apply the chosen time.
        pickedtime = timestamp;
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
        if (item.getItemId() == R.id.ACTION_SAVE) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
