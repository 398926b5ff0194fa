/*
 * Shows one saved prescription across four pager tabs, using the id extra of the hosting
 * activity's intent, and offers refill, edit and delete from the options menu. The layout is
 * inflated and the pager built once per view in onViewCreated, click handlers and the remembered
 * tab are set in onStart, and every onResume reloads the prescription, schedule, profile, doctor
 * name and pharmacy name before filling the tabs. All fill methods read the fields that init sets,
 * so init must succeed first; when it fails the activity is finished instead. The doctor and
 * pharmacy rows open their own screens, and deletion waits for a confirm dialog that calls back
 * into this fragment.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.act2.ActionRefill;
import com.rentadex.android.medhelper.act2.EditPrescription;
import com.rentadex.android.medhelper.act2.ViewDoctor;
import com.rentadex.android.medhelper.act2.ViewPharmacy;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragConfirmDouble;
import com.rentadex.android.medhelper.formatmodel.FPrescription;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.model.Prescription;
import com.rentadex.android.medhelper.model.PrescriptionSchedule;
import com.rentadex.android.medhelper.model.ProfileData;
import com.rentadex.android.medhelper.model.TimeSchedule;
import com.rentadex.android.medhelper.reminder.SetReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.medhelper.util.ThemeUtil;
import com.rentadex.android.medhelper.viewpager.PagerAdapterTab;
import com.rentadex.android.profile.ProfileUtil;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Within this class onConfirm is the only caller of deleteRecord, because the fragment registers
 * itself as the delete dialog's listener.
 */
public class FragViewPrescription extends BaseFrag implements OnConfirmListener {

    /**
     * Null when ProfileUtil finds no single profile in the intent; when set, it hides the profile
     * row and is passed on to the edit, doctor and pharmacy screens.
     */
    private Long singleprofileid;
    private Prescription mPrescription;
    private PrescriptionSchedule mPrescriptionSchedule;
    /**
     * Display strings derived from mPrescription, rebuilt on every loadValues call and read
     * afterwards by calcCurrentInventory and initExpiration, so both must run after it has been
     * built.
     */
    private FPrescription mFPrescription;
    private ProfileData mProfile;
    /**
     * Looked up in init; each becomes empty when its query returns no row.
     */
    private String mDoctorname, mPharmacyname;
    /**
     * Id from the intent extra "id", 0 when the extra is absent; it is passed to the refill and
     * edit screens and used for deletion.
     */
    private long mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_view_prescription, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager is built once per view here rather than in onResume, so each resume only
        // refills the views that already exist.
        initPager();
    }

    @Override
    public void onStart() {
        super.onStart();
        initButtons();
        // Reads the static Globo.tabprescription, so the last tab chosen in any instance of this
        // screen is the one reopened.
        setCurrentTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that changes made in the refill or edit screens show on return.
        // Order matters: loadValues builds mFPrescription, and initExpiration then overwrites the
        // expiration text that loadValues set.
        if (init()) {
            loadValues();
            loadSchedule();
            initInventory();
            initExpiration();
            toggleReminderTimes();
            setVisibility();
        }else{
            // With no loaded prescription none of the fill methods can run, so the screen closes.
            getActivity().finish();
        }
    }

    private void initButtons() {
        getView().findViewById(R.id.row_doctor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickDoctor(v);
            }
        });
        getView().findViewById(R.id.row_pharmacy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickPharmacy(v);
            }
        });
    }

    /**
     * Rebuilds the schedule list from mPrescriptionSchedule.schedulearray; each entry adds one row
     * and one divider, so three entries give six child views.
     */
    private void loadSchedule() {
        LinearLayout schedulecontainer = (LinearLayout) getView().findViewById(R.id.schedulecontainer);
        // onResume calls this every time, so without clearing, each return to the screen would
        // append another copy of every row.
        schedulecontainer.removeAllViews(); // clear previous views

        for (TimeSchedule ts : mPrescriptionSchedule.schedulearray) {
            String daycode = ""; //only show days of the week if needed
            // Only the day-of-week pattern appends a day: the entry's weekday indexes
            // LT.daysOfWeek and the result follows the time after " - ".
            if (mPrescription.schedulepattern == LT.PATTERN_DAYOFWEEK) {
                daycode = " - " + LT.daysOfWeek[ts.weekday];
            }
            //create and add view
            LinearLayout vg = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.viewrow_schedule, schedulecontainer, false);
            schedulecontainer.addView(vg);
            //load values
            ((TextView) vg.findViewById(R.id.remindertime)).setText(DateUtilStatic.intHourToString(ts.remindertime) + daycode);
            ((TextView) vg.findViewById(R.id.dosage)).setText(NumberFormatter.cleanFloatThree(ts.dosage) + " " + LT.inventoryTypeMap.get(mPrescription.inventorytype));
            ImageView alarm = ((ImageView) vg.findViewById(R.id.rowgraphic));
            // Only a disabled alarm changes the icon; enabled rows keep the image the row layout
            // declares.
            if(!ts.alarm){
                alarm.setImageResource(R.drawable.icon_alarm_disabled);
            }
            // add divider
            getActivity().getLayoutInflater().inflate(R.layout.divider_list, schedulecontainer, true);
        }//foreach
    }

    private void setCurrentTab(){
        ViewPager vp = (ViewPager) getView().findViewById(R.id.viewpager);
        vp.setCurrentItem(Globo.tabprescription);
    }

    private void initPager() {
        // Layouts and titles are paired by index, so both arrays must keep the same length and
        // order.
        int[] layouts = {R.layout.tab_view_prescription_1, R.layout.tab_view_prescription_2, R.layout.tab_view_prescription_3, R.layout.tab_view_prescription_4};
        String[] titles = {"Info", "Schedule", "Inventory", "Contact"};

        final ViewPager vp = ((ViewPager) getView().findViewById(R.id.viewpager));
        // With four pages, keeping three offscreen means no tab page is torn down while moving
        // between tabs.
        vp.setOffscreenPageLimit(3);
        final PagerAdapterTab pagerAdapter = new PagerAdapterTab(getFragmentManager(), titles, layouts);
        pagerAdapter.preload(getFragmentManager());
        vp.setAdapter(pagerAdapter);
        final TabPageIndicator indicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
        indicator.setViewPager(vp);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                //no op
            }

            // Only selection matters: the index is stored so that setCurrentTab can restore it on
            // the next start.
            @Override
            public void onPageSelected(int i) {
                //store current tab
                Globo.tabprescription = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                //no op
            }
        });


    }

    /**
     * Loads everything the screen shows. Any exception from the loads or queries is reported and
     * becomes false, which makes onResume finish the activity. The profile is found by the
     * prescription's userid, so the prescription must load first.
     */
    private boolean init(){
        mId = getActivity().getIntent().getLongExtra("id", 0);
        try {
            mPrescription = new Prescription(mId);
            mPrescriptionSchedule = new PrescriptionSchedule(mId);
            mProfile = new ProfileData(mPrescription.userid);
            Cursor c = SDB.get().rawQuery("select name from doctor where _id=" + mPrescription.doctorid, null);
            if (c.moveToFirst()) {
                mDoctorname = c.getString(0);
            } else {
                mDoctorname = "";
            }//if c
            // Closed before the variable is reused for the pharmacy query, so the first cursor is
            // not left open.
            c.close();
            c = SDB.get().rawQuery("select name from pharmacy where _id=" + mPrescription.pharmacyid, null);
            if (c.moveToFirst()) {
                mPharmacyname = c.getString(0);
            } else {
                mPharmacyname = "";
            }//if c
            c.close();
            return true;
        }catch(Exception e){
            Report.error(e);
            return false;
        }
    }

    /**
     * Each optional text field's wrapper is hidden when that field is empty, so a blank note,
     * reason or lot number leaves no bare label. The profile wrapper shows only when no single
     * profile id came with the intent.
     */
    private void setVisibility() {
        ViewGroup wrap_profile = (ViewGroup) getView().findViewById(R.id.wrap_profile);
        if(singleprofileid==null){
            wrap_profile.setVisibility(View.VISIBLE);
        }else{
            wrap_profile.setVisibility(View.GONE);
        }
        ViewGroup wrap_prescriptionnumber = (ViewGroup) getView().findViewById(R.id.wrap_prescriptionnumber);
        if(mPrescription.prescriptionnumber.length()==0){
            wrap_prescriptionnumber.setVisibility(View.GONE);
        }else{
            wrap_prescriptionnumber.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_instructions = (ViewGroup) getView().findViewById(R.id.wrap_instructions);
        if(mPrescription.instructions.length()==0){
            wrap_instructions.setVisibility(View.GONE);
        }else{
            wrap_instructions.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_reason = (ViewGroup) getView().findViewById(R.id.wrap_reason);
        if(mPrescription.reason.length()==0){
            wrap_reason.setVisibility(View.GONE);
        }else{
            wrap_reason.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_description = (ViewGroup) getView().findViewById(R.id.wrap_description);
        if(mPrescription.description.length()==0){
            wrap_description.setVisibility(View.GONE);
        }else{
            wrap_description.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_medname = (ViewGroup) getView().findViewById(R.id.wrap_medname);
        if(mPrescription.medname.length()==0){
            wrap_medname.setVisibility(View.GONE);
        }else{
            wrap_medname.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_sideeffects = (ViewGroup) getView().findViewById(R.id.wrap_sideeffects);
        if(mPrescription.sideeffects.length()==0){
            wrap_sideeffects.setVisibility(View.GONE);
        }else{
            wrap_sideeffects.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_reactions = (ViewGroup) getView().findViewById(R.id.wrap_reactions);
        if(mPrescription.reactions.length()==0){
            wrap_reactions.setVisibility(View.GONE);
        }else{
            wrap_reactions.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_takewith = (ViewGroup) getView().findViewById(R.id.wrap_takewith);
        if(mPrescription.takewith.length()==0){
            wrap_takewith.setVisibility(View.GONE);
        }else{
            wrap_takewith.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_note = (ViewGroup) getView().findViewById(R.id.wrap_note);
        if(mPrescription.note.length()==0){
            wrap_note.setVisibility(View.GONE);
        }else{
            wrap_note.setVisibility(View.VISIBLE);
        }
        ViewGroup wrap_lotnumber = (ViewGroup) getView().findViewById(R.id.wrap_lotnumber);
        if(mPrescription.lotnumber.length()==0){
            wrap_lotnumber.setVisibility(View.GONE);
        }else{
            wrap_lotnumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns stored values into display strings in mFPrescription, then writes them together with
     * the raw text fields into the tab views.
     */
    private void loadValues() {
        mFPrescription = new FPrescription();
        mFPrescription.startdate = DateUtilStatic.getMedDate(mPrescription.startdate);
        mFPrescription.enddate = DateUtilStatic.getMedDate(mPrescription.enddate);
        mFPrescription.schedulepattern = "";
        // Any pattern above 1 takes its label from the map first, so the daily and monthly
        // branches apply only when their constants are 1 or below. A daily pattern with interval 3
        // reads "Every 3 Days", and interval 1 reads "Every Day". A pattern matching no branch
        // leaves the label empty.
        if (mPrescription.schedulepattern > 1) {
            mFPrescription.schedulepattern = LT.prescriptionPatternMap.get(mPrescription.schedulepattern);
        } else if (mPrescription.schedulepattern == LT.PATTERN_DAILY) {
            mFPrescription.schedulepattern = (mPrescription.interval == 1) ? "Every Day" : "Every " + mPrescription.interval + " Days";
        } else if (mPrescription.schedulepattern == LT.PATTERN_MONTHLY) {
            mFPrescription.schedulepattern = (mPrescription.interval == 1) ? "Every Month" : "Every " + mPrescription.interval + " Months";
        }//if mPrescription.schedulepattern
        // scheduletype is used as a list index, so it must lie within the range of
        // LT.scheduleTypeList or get throws.
        mFPrescription.scheduletype = LT.scheduleTypeList.get(mPrescription.scheduletype);
        mFPrescription.inventorysetdate = DateUtilStatic.getDateTime(mPrescription.inventorysetdate);
        // Set before the text views are filled, because calcCurrentInventory below reads it.
        mFPrescription.inventorytype = LT.inventoryTypeMap.get(mPrescription.inventorytype);
        // For a date that has passed, initExpiration later replaces this text with an expired
        // label.
        mFPrescription.expirationdate = DateUtilStatic.getMedDate(mPrescription.expirationdatestatic);

        ((TextView) getView().findViewById(R.id.profile)).setText(mProfile.name);
        ((TextView) getView().findViewById(R.id.name)).setText(mPrescription.name);
        ((TextView) getView().findViewById(R.id.prescriptionnumber)).setText(mPrescription.prescriptionnumber);
        ((TextView) getView().findViewById(R.id.medname)).setText(mPrescription.medname);
        ((TextView) getView().findViewById(R.id.instructions)).setText(mPrescription.instructions);
        ((TextView) getView().findViewById(R.id.reason)).setText(mPrescription.reason);
        ((TextView) getView().findViewById(R.id.description)).setText(mPrescription.description);
        ((TextView) getView().findViewById(R.id.sideeffects)).setText(mPrescription.sideeffects);
        ((TextView) getView().findViewById(R.id.reactions)).setText(mPrescription.reactions);
        ((TextView) getView().findViewById(R.id.takewith)).setText(mPrescription.takewith);
        ((TextView) getView().findViewById(R.id.startdate)).setText(mFPrescription.startdate);
        ((TextView) getView().findViewById(R.id.enddate)).setText(mFPrescription.enddate);
        ((TextView) getView().findViewById(R.id.spinner_schedulepattern)).setText(mFPrescription.schedulepattern);
        ((TextView) getView().findViewById(R.id.scheduletype)).setText(mFPrescription.scheduletype);
        ((TextView) getView().findViewById(R.id.refillsremaining)).setText("" + mPrescription.refillsremaining);
        ((TextView) getView().findViewById(R.id.lotnumber)).setText(mPrescription.lotnumber);
        ((TextView) getView().findViewById(R.id.inventorytracking)).setText((mPrescription.trackinventory ? "enabled" : "disabled"));
        ((TextView) getView().findViewById(R.id.currentinventory)).setText(calcCurrentInventory());
        ((TextView) getView().findViewById(R.id.expirationtracking)).setText((mPrescription.trackexpiration ? "enabled" : "disabled"));
        ((TextView) getView().findViewById(R.id.expirationdate)).setText(mFPrescription.expirationdate);
        ((TextView) getView().findViewById(R.id.doctor)).setText(mDoctorname);
        ((TextView) getView().findViewById(R.id.pharmacy)).setText(mPharmacyname);
        ((TextView) getView().findViewById(R.id.note)).setText(mPrescription.note);

    }

    private String calcStartingInventory() {
        String ret = NumberFormatter.cleanFloatThree(mPrescription.inventory) + " " + mFPrescription.inventorytype + " " + mFPrescription.inventorysetdate;
        return ret;
    }

    /**
     * For example, a current inventory of 12.5 is followed by a space and the unit label from
     * mFPrescription.inventorytype, which loadValues sets before calling this.
     */
    private String calcCurrentInventory() {
        return NumberFormatter.cleanFloatThree(mPrescription.currentinventory) + " " + mFPrescription.inventorytype;
    }

    /**
     * Opens the refill screen for this id; the updated inventory shows on return because onResume
     * reloads the prescription.
     */
    public void clickActionRefill() {
        Intent intent = new Intent(getActivity(), ActionRefill.class);
        intent.putExtra("id", mId);
        startActivity(intent);
    }

    /**
     * ACTION_EDIT plus the id opens the edit screen on this record; the single profile extra is
     * added only when present, so otherwise it stays absent.
     */
    public void clickActionEdit() {
        Intent intent = new Intent(getActivity(), EditPrescription.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("id", mId);
        if (singleprofileid != null) {
            intent.putExtra("singleprofileid", singleprofileid);
        }
        startActivity(intent);
    }

    /**
     * Nothing is deleted here: the dialog gets this fragment as its listener, and deleteRecord
     * runs only from onConfirm.
     */
    public void clickActionDelete() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Confirm Deletion");
        bundle.putString("message", "Are you sure you want to delete " + mPrescription.name + " and it's schedule logs?");
        FragConfirmDouble dialog = FragConfirmDouble.newInstance(bundle, this);
        dialog.show(getFragmentManager(), "deleterecord");
    }

    /**
     * Bound to the doctor row in initButtons. A doctorid of 0 makes the tap do nothing; otherwise
     * the doctor screen opens, carrying the single profile id when present.
     */
    public void clickDoctor(View v) {
        //go to doctor, if set
        if (mPrescription.doctorid != 0) {
            Intent intent2 = new Intent(getActivity(), ViewDoctor.class);
            intent2.putExtra("id", mPrescription.doctorid);
            if (singleprofileid != null) {
                intent2.putExtra("singleprofileid", singleprofileid);
            }
            startActivity(intent2);
        }//if
    }

    /**
     * Same rule as clickDoctor: a pharmacyid of 0 ignores the tap.
     */
    public void clickPharmacy(View v) {
        //go to pharmacy, if set
        if (mPrescription.pharmacyid != 0) {
            Intent intent2 = new Intent(getActivity(), ViewPharmacy.class);
            intent2.putExtra("id", mPrescription.pharmacyid);
            if (singleprofileid != null) {
                intent2.putExtra("singleprofileid", singleprofileid);
            }
            startActivity(intent2);
        }//if
    }

    /**
     * Deletes through DeleteRoutine and calls SetReminder.start after the data change, then
     * finishes the activity because the record it shows no longer exists.
     */
    protected void deleteRecord() {
        DeleteRoutine.deletePrescription(mId);
        SetReminder.start();
        getActivity().finish();
    }

    /**
     * Child 1 is shown when inventory tracking is on and child 0 when it is off, following the
     * order of children in the layout.
     */
    private void initInventory(){
        ViewSwitcher vs_inventory = (ViewSwitcher) getView().findViewById(R.id.inventoryswitcher);
        if(mPrescription.trackinventory){
            vs_inventory.setDisplayedChild(1);
        }else{
            vs_inventory.setDisplayedChild(0);
        }
    }

    private void initExpiration(){
        // With now taken as the start of the current day, an expiration value equal to that start
        // already counts as expired.
        long now = CalendarUtilStatic.startOfDayInMillis(Clock.newStatic());
        TextView tv = ((TextView) getView().findViewById(R.id.expirationdate));
        if(now>=mPrescription.expirationdatestatic){
            tv.setText(mFPrescription.expirationdate+" - Expired");
            tv.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
        }else{
            // The color is reset in the non-expired case because the same TextView survives across
            // resumes and may still be red from an earlier pass, for example after the date was
            // edited.
            tv.setTextColor(ThemeUtil.getColor(getActivity(), R.attr.list_primary));
        }
        // The text and color are set even when tracking is off; the switcher decides which child
        // is visible.
        ViewSwitcher vs_expiration = (ViewSwitcher) getView().findViewById(R.id.expirationswitcher);
        if(mPrescription.trackexpiration){
            vs_expiration.setDisplayedChild(1);
        }else{
            vs_expiration.setDisplayedChild(0);
        }
    }

    /**
     * Runs on every resume, so a schedule type changed in the edit screen shows or hides the
     * reminder block correctly on return.
     */
    private void toggleReminderTimes(){
        LinearLayout schedulepatterntypehider = (LinearLayout) getView().findViewById(R.id.schedulepatterntypehider);
        // schedule type 1 has no reminder times to show
        if(mPrescription.scheduletype==LT.TYPE_ASNEEDED){
            schedulepatterntypehider.setVisibility(View.GONE);
        }else{
            schedulepatterntypehider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any confirmation from the delete dialog goes straight to deleteRecord.
     */
    @Override
    public void onConfirm(String notes) {
        deleteRecord();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu can run many times on the same menu, so the presence of the Refill
        // item shows that all three items were already added and prevents duplicates.
        if(menu.findItem(R.id.ACTION_REFILL)==null) {
            // add menu items
            MenuItem itemRefill = menu.add(Menu.NONE, R.id.ACTION_REFILL, Menu.NONE, "Refill");
            // Refill has no icon, so it is forced to show as text in the action bar.
            itemRefill.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem itemEdit = menu.add(Menu.NONE, R.id.ACTION_EDIT, Menu.NONE, "Edit");
            itemEdit.setIcon(R.drawable.content_edit);
            itemEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem itemDelete = menu.add(Menu.NONE, R.id.ACTION_DELETE, Menu.NONE, "Delete");
            itemDelete.setIcon(R.drawable.content_remove);
            itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Each handled id returns true to consume the event; any other id falls through to the
        // base class.
        if (itemId == R.id.ACTION_REFILL) {
            clickActionRefill();
            return true;
        }
        if (itemId == R.id.ACTION_EDIT) {
            clickActionEdit();
            return true;
        }
        if (itemId == R.id.ACTION_DELETE) {
            clickActionDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
