package com.rentadex.android.medhelper.act2;

import android.os.Bundle;

import com.rentadex.android.medhelper.act.BaseActFrag;
import com.rentadex.android.medhelper.root.R;

/**
 * Only sets the act2_view_vitals layout; nothing added beyond BaseActFrag.
 */
public class ViewVitals extends BaseActFrag {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act2_view_vitals);
    }
}
