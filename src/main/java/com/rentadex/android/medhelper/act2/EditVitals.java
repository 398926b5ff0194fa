package com.rentadex.android.medhelper.act2;

import android.os.Bundle;

import com.rentadex.android.medhelper.act.BaseActFrag;
import com.rentadex.android.medhelper.root.R;

/**
 * Edit screen for act2_edit_vitals; its only addition is turning on mConfirmBack.
 */
public class EditVitals extends BaseActFrag {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act2_edit_vitals);

        mConfirmBack = true;
    }
}
