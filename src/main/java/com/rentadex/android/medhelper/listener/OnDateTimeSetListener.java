/*
 * Declares a callback named onClick that receives the clicked View.
 */
package com.rentadex.android.medhelper.listener;

import android.view.View;

public interface OnDateTimeSetListener {

    public void onClick(View v);

}
