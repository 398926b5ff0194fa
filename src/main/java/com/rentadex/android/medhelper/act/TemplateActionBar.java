/*
 * Activity base whose View-click handler, clickActionHome, starts the Dashboard activity.
 */
package com.rentadex.android.medhelper.act;

import android.content.Intent;
import android.view.View;

import com.rentadex.android.medhelper.act2.Dashboard;

public class TemplateActionBar extends BaseAct {

    public void clickActionHome(View v) {
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
    }

}
