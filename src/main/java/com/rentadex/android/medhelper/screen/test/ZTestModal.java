/*
 * An activity built on BaseActFrag that shows the z_act2_test_modal layout and, on each resume,
 * passes a marker string to D.D after the base class has resumed.
 */
package com.rentadex.android.medhelper.screen.test;

import android.os.Bundle;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act.BaseActFrag;
import com.rentadex.android.medhelper.root.R;

public class ZTestModal extends BaseActFrag {

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.z_act2_test_modal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        D.D("ACTIVITY RESUME");
    }

}
