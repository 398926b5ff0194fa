/*
 * Shows one stored profile, chosen by the "id" extra of the host activity's intent, across three
 * tabbed pages, and offers edit, add and delete actions. Each onResume reloads the profile into
 * mProfile and fills the text fields. When the profile matches the saved backup user, it asks the
 * remote service for extra details. It then shows or hides each row by whether its value is
 * present. The chosen tab lives in the shared static Globo.tabprofile, written on every page
 * change and read back on resume, so it survives leaving and returning. Deleting goes through a
 * confirmation dialog whose onConfirm callback either deletes locally or hands off to the
 * connection screen.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.act2.CSViewConnection;
import com.rentadex.android.medhelper.act2.EditProfile;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.medhelper.dialog.FragConfirmDouble;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.model.ProfileData;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.service.MedService;
import com.rentadex.android.medhelper.service.models.UserProfileResponse;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.PrefUtil;
import com.rentadex.android.medhelper.util.UnitMeasure;
import com.rentadex.android.medhelper.viewpager.PagerAdapterTab;
import com.rentadex.android.medhelper.vitals.FormattedVital;
import com.rentadex.android.sync.client.ClientId;
import com.google.inject.Inject;
import com.viewpagerindicator.TabPageIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragViewProfile extends BaseFrag implements OnConfirmListener {

    /**
     * Supplies the height formatting that initViews uses.
     */
    @Inject
    UnitMeasure mUnitMeasure;

    /**
     * Its isRegistered result, together with the profile's cssyncable flag, decides in
     * deleteRecord whether a delete stays local.
     */
    @Inject
    ClientId mClientId;

    /**
     * Row id of the shown profile, read from the intent's "id" extra on every resume and passed on
     * to the edit and delete paths.
     */
    private long mId;
    /**
     * Rebuilt from mId on every resume; initViews, fetchValues and setVisibility all read it, so
     * initValues must run before them.
     */
    private ProfileData mProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu below is never called and the edit, add and delete
        // actions do not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_view_profile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPager();
        initButtons();
    }

    private void initButtons() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch each time it is prepared, so clearing it first keeps
        // items from piling up on repeated calls.
        menu.clear();
        menu.add(0, R.id.ACTION_EDIT, 0, "Edit").setIcon(R.drawable.content_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Add is shown only when the launching intent sets showAddAction to true; a missing extra
        // counts as false.
        if (getActivity().getIntent().getBooleanExtra("showAddAction", false)) {
            menu.add(0, R.id.ACTION_ADD, 0, "Add").setIcon(R.drawable.content_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(0, R.id.ACTION_DELETE, 0, "Delete").setIcon(R.drawable.content_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ACTION_EDIT:
                clickActionEdit();
                return true;
            case R.id.ACTION_ADD:
                clickActionAdd();
                return true;
            case R.id.ACTION_DELETE:
                clickActionDelete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: the saved tab is restored first, and initValues must load the profile
        // before initViews, fetchValues and setVisibility read it. Reloading on every resume also
        // makes changes saved in the edit screen appear on return.
        setCurrentTab();
        initValues();
        initViews();
        fetchValues();
        setVisibility();
    }


    /**
     * Called by the delete confirmation dialog; the dialog tag is ignored, so any confirmation
     * that reaches this listener deletes the record.
     */
    @Override
    public void onConfirm(String whichDialog) {
        deleteRecord();
    }

    private void initPager() {
        // Titles and layouts pair up by index: "Name" goes with the first layout, "Info" with the
        // second and "Settings" with the third.
        String[] atabtitles = {"Name", "Info", "Settings"};
        int[] atabviewresids = {R.layout.tab_view_profile_1, R.layout.tab_view_profile_2, R.layout.tab_view_profile_3};
        ViewPager viewpager = (ViewPager) getView().findViewById(R.id.viewpager);
        // A limit of 3 keeps every page within three positions of the current one attached, which
        // covers all three tabs, so the id lookups on getView() can reach views on tabs that are
        // not showing.
        viewpager.setOffscreenPageLimit(3);
        PagerAdapterTab pageradapter = new PagerAdapterTab(getFragmentManager(), atabtitles, atabviewresids);
        pageradapter.preload(getFragmentManager());
        viewpager.setAdapter(pageradapter);
        TabPageIndicator indicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
        indicator.setViewPager(viewpager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Records each tab the user lands on, so setCurrentTab can reopen it later.
                Globo.tabprofile = arg0;
            }
        });
    }

    private void setCurrentTab() {
        ViewPager viewpager = (ViewPager) getView().findViewById(R.id.viewpager);
        // Runs on each resume, so the page last selected, even in an earlier instance of this
        // screen, is shown again; clickActionAdd resets it to 0.
        viewpager.setCurrentItem(Globo.tabprofile);
    }

    private void initValues() {
        // A missing extra gives 0, and 0 is then used as the profile id.
        mId = getActivity().getIntent().getLongExtra("id", 0);
        mProfile = new ProfileData(mId);
    }


    private void initViews() {

        ((TextView) getView().findViewById(R.id.name)).setText(mProfile.name);
        ((TextView) getView().findViewById(R.id.note)).setText(mProfile.note);
        ((TextView) getView().findViewById(R.id.gender)).setText(LT.genderDescription[mProfile.gender]);
        // Date of birth and height may be null; their views are then left untouched here, and
        // setVisibility hides their rows.
        if (!(mProfile.dateofbirth == null)) {
            ((TextView) getView().findViewById(R.id.dateofbirth)).setText(DateUtilStatic.getMedDate(mProfile.dateofbirth));
        }
        if (!(mProfile.height == null)) {
            FormattedVital h = mUnitMeasure.getHeightFormatted(mProfile.height);
            String heighttext;
            // A two-part height joins each number directly to its unit and puts a space between
            // the parts, so value 5, unit "a", value2 10 and unit2 "b" give "5a 10b". A single
            // value instead puts a space before its unit, as in "5 a".
            if (h.hasTwoValues) {
                heighttext = h.value + h.unit + " " + h.value2 + h.unit2;
            } else {
                heighttext = h.value + " " + h.unit;
            }
            ((TextView) getView().findViewById(R.id.height)).setText(heighttext);
        }

        ((TextView) getView().findViewById(R.id.insurance)).setText(mProfile.insurance);
        ((TextView) getView().findViewById(R.id.allergies)).setText(mProfile.allergies);
        ((TextView) getView().findViewById(R.id.conditions)).setText(mProfile.conditions);
        ((TextView) getView().findViewById(R.id.timezone)).setText(mProfile.timezone);
    }


    /**
     * Only show Medhelper Backup in view screen.
     */
    private void fetchValues() {
        PrefUtil prefs = new PrefUtil(getActivity());
        String savedBackupName = prefs.getBackupUserName();
        // The comparison is null-safe, so nothing is fetched when no backup user name is saved.
        // Note that the remote lookup is keyed by the saved account name, not by the profile name.
        if (savedBackupName != null && savedBackupName.equals(mProfile.name)) { // Show Medhelper Backup only
            MedService.userProfile(prefs.getBackupAccountName())
                    .enqueue(new Callback<UserProfileResponse>() {
                        @Override
                        public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                            // Unsuccessful responses, like failures, leave the extra rows as they
                            // are.
                            if (response.isSuccessful()) {
                                handleRemoteUserProfile(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<UserProfileResponse> call, Throwable t) {

                        }
                    });
        }
    }

    private void handleRemoteUserProfile(UserProfileResponse response) {
        View view = getView();
        // The response can arrive after the view is gone; in that case it is dropped.
        if (view != null) {

            // Each optional field follows the same pattern: a non-null, non-empty value makes its
            // container visible and fills its text. Rows are never hidden here, so an empty field
            // keeps whatever visibility it already had.
            if (response.weight != null && !response.weight.isEmpty()) {
                View content = view.findViewById(R.id.user_info_weight_lb_content);
                content.setVisibility(View.VISIBLE);
                TextView text = (TextView) view.findViewById(R.id.user_info_weight_lb);
                text.setText(response.weight);
            }
            if (response.blood != null && !response.blood.isEmpty()) {
                View content = view.findViewById(R.id.user_info_blood_content);
                content.setVisibility(View.VISIBLE);
                TextView text = (TextView) view.findViewById(R.id.user_info_blood);
                text.setText(response.blood);
            }
            if (response.program != null && !response.program.isEmpty()) {
                View content = view.findViewById(R.id.user_info_program_content);
                content.setVisibility(View.VISIBLE);
                TextView text = (TextView) view.findViewById(R.id.user_info_program);
                text.setText(response.program);
            }
            if (response.concern != null && !response.concern.isEmpty()) {
                View content = view.findViewById(R.id.user_info_concern_content);
                content.setVisibility(View.VISIBLE);
                TextView text = (TextView) view.findViewById(R.id.user_info_concern);
                text.setText(response.concern);
            }
            if (response.illness != null && !response.illness.isEmpty()) {
                View content = view.findViewById(R.id.user_info_illness_content);
                content.setVisibility(View.VISIBLE);
                TextView text = (TextView) view.findViewById(R.id.user_info_illness);
                text.setText(response.illness);
            }
            if (response.surgery != null && !response.surgery.isEmpty()) {
                View content = view.findViewById(R.id.user_info_surgery_content);
                content.setVisibility(View.VISIBLE);
                TextView text = (TextView) view.findViewById(R.id.user_info_surgery);
                text.setText(response.surgery);
            }
            if (response.immunization != null && !response.immunization.isEmpty()) {
                View content = view.findViewById(R.id.user_info_immunization_content);
                content.setVisibility(View.VISIBLE);
                TextView text = (TextView) view.findViewById(R.id.user_info_immunization);
                text.setText(response.immunization);
            }
        }
    }


    private void setVisibility() {
        View suspendedlabel = getView().findViewById(R.id.suspendedlabel);
        // Every row is shown or hidden from mProfile on each resume, so the rows follow edits made
        // elsewhere. Text rows hide when empty, date of birth and height when null, and gender
        // when it equals LT.GENDER_UNDEFINED.
        if (mProfile.suspended) {
            suspendedlabel.setVisibility(View.VISIBLE);
        } else {
            suspendedlabel.setVisibility(View.GONE);
        }

        ViewGroup wrapnote = (ViewGroup) getView().findViewById(R.id.wrap_note);
        if (mProfile.note.length() == 0) {
            wrapnote.setVisibility(View.GONE);
        } else {
            wrapnote.setVisibility(View.VISIBLE);
        }

        ViewGroup wrapgender = (ViewGroup) getView().findViewById(R.id.wrap_gender);
        if (mProfile.gender == LT.GENDER_UNDEFINED) {
            wrapgender.setVisibility(View.GONE);
        } else {
            wrapgender.setVisibility(View.VISIBLE);
        }

        ViewGroup wrapdateofbirth = (ViewGroup) getView().findViewById(R.id.wrap_dateofbirth);
        if (mProfile.dateofbirth == null) {
            wrapdateofbirth.setVisibility(View.GONE);
        } else {
            wrapdateofbirth.setVisibility(View.VISIBLE);
        }

        ViewGroup wrapheight = (ViewGroup) getView().findViewById(R.id.wrap_height);
        if (mProfile.height == null) {
            wrapheight.setVisibility(View.GONE);
        } else {
            wrapheight.setVisibility(View.VISIBLE);
        }

        ViewGroup wrapinsurance = (ViewGroup) getView().findViewById(R.id.wrap_insurance);
        if (mProfile.insurance.length() == 0) {
            wrapinsurance.setVisibility(View.GONE);
        } else {
            wrapinsurance.setVisibility(View.VISIBLE);
        }

        ViewGroup wrapallergies = (ViewGroup) getView().findViewById(R.id.wrap_allergies);
        if (mProfile.allergies.length() == 0) {
            wrapallergies.setVisibility(View.GONE);
        } else {
            wrapallergies.setVisibility(View.VISIBLE);
        }

        ViewGroup wrapconditions = (ViewGroup) getView().findViewById(R.id.wrap_conditions);
        if (mProfile.conditions.length() == 0) {
            wrapconditions.setVisibility(View.GONE);
        } else {
            wrapconditions.setVisibility(View.VISIBLE);
        }

        // The tracking rows work the other way round: each one shows only when its profile flag is
        // true.
        ViewGroup wraptrackdaypart = (ViewGroup) getView().findViewById(R.id.wrap_trackdaypart);
        if (mProfile.trackDaypart) {
            wraptrackdaypart.setVisibility(View.VISIBLE);
        } else {
            wraptrackdaypart.setVisibility(View.GONE);
        }

        ViewGroup wraptrackexercise = (ViewGroup) getView().findViewById(R.id.wrap_trackexercise);
        if (mProfile.trackExercise) {
            wraptrackexercise.setVisibility(View.VISIBLE);
        } else {
            wraptrackexercise.setVisibility(View.GONE);
        }

        ViewGroup wraptracktemperature = (ViewGroup) getView().findViewById(R.id.wrap_tracktemperature);
        if (mProfile.trackTemperature) {
            wraptracktemperature.setVisibility(View.VISIBLE);
        } else {
            wraptracktemperature.setVisibility(View.GONE);
        }

        ViewGroup wraptrackpulse = (ViewGroup) getView().findViewById(R.id.wrap_trackpulse);
        if (mProfile.trackPulse) {
            wraptrackpulse.setVisibility(View.VISIBLE);
        } else {
            wraptrackpulse.setVisibility(View.GONE);
        }

        ViewGroup wraptrackweight = (ViewGroup) getView().findViewById(R.id.wrap_trackweight);
        if (mProfile.trackWeight) {
            wraptrackweight.setVisibility(View.VISIBLE);
        } else {
            wraptrackweight.setVisibility(View.GONE);
        }

        ViewGroup wraptrackglucose = (ViewGroup) getView().findViewById(R.id.wrap_trackglucose);
        if (mProfile.trackGlucose) {
            wraptrackglucose.setVisibility(View.VISIBLE);
        } else {
            wraptrackglucose.setVisibility(View.GONE);
        }

        ViewGroup wraptrackhba1c = (ViewGroup) getView().findViewById(R.id.wrap_trackhba1c);
        if (mProfile.trackHba1c) {
            wraptrackhba1c.setVisibility(View.VISIBLE);
        } else {
            wraptrackhba1c.setVisibility(View.GONE);
        }

        ViewGroup wraptrackpain = (ViewGroup) getView().findViewById(R.id.wrap_trackpain);
        if (mProfile.trackPain) {
            wraptrackpain.setVisibility(View.VISIBLE);
        } else {
            wraptrackpain.setVisibility(View.GONE);
        }

        ViewGroup wraptrackbloodpressure = (ViewGroup) getView().findViewById(R.id.wrap_trackbloodpressure);
        if (mProfile.trackBloodpressure) {
            wraptrackbloodpressure.setVisibility(View.VISIBLE);
        } else {
            wraptrackbloodpressure.setVisibility(View.GONE);
        }

        ViewGroup wraptrackoxygen = (ViewGroup) getView().findViewById(R.id.wrap_trackoxygen);
        if (mProfile.trackOxygen) {
            wraptrackoxygen.setVisibility(View.VISIBLE);
        } else {
            wraptrackoxygen.setVisibility(View.GONE);
        }

    }


    /**
     * Resets the saved tab so the next profile screen opens on the first page, then finishes this
     * activity so that back does not return here.
     */
    public void clickActionAdd() {
        Intent intent = new Intent(getActivity(), EditProfile.class);
        intent.setAction(Intent.ACTION_INSERT);
        Globo.tabprofile = 0;
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Passing this as the listener routes the user's confirmation to onConfirm.
     */
    public void clickActionDelete() {
        Bundle b = new Bundle();
        b.putString("message", "This will also delete associated data such as prescriptions, notes and appointments.");
        FragConfirmDouble.newInstance(b, this).show(getFragmentManager(), "deleterecord");
    }


    protected void deleteRecord() {
        // Only a syncable profile on a registered client skips the local delete; if either
        // condition is false, the profile is deleted locally.
        if (mProfile.cssyncable && mClientId.isRegistered() ) {
            // synced profiles go through the connection screen instead of a local delete
            Intent i = new Intent(getActivity(), CSViewConnection.class);
            i.putExtra("id", mId);
            startActivity(i);
        } else {
            // After a local delete the profile no longer exists, so the activity closes; the
            // connection branch leaves it open.
            DeleteRoutine.deleteProfile(mId);
            getActivity().finish();
        }
    }

    /**
     * Only the id is passed; because onResume reloads the profile, edits show when the user comes
     * back.
     */
    public void clickActionEdit() {
        Intent intent = new Intent(getActivity(), EditProfile.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("id", mId);
        startActivity(intent);
    }


}
