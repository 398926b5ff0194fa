/*
 * Activity that runs the BaseActFrag setup and then shows the act2_edit_caregiver layout, with
 * nothing else.
 */
package com.rentadex.android.medhelper.act2;

import android.os.Bundle;

import com.rentadex.android.medhelper.act.BaseActFrag;
import com.rentadex.android.medhelper.root.R;

public class EditCaregiver extends BaseActFrag {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act2_edit_caregiver);
    }
}
