/*
 * Declares a callback that receives a date-time as one long value, plus a Bundle of arguments.
 */
package com.rentadex.android.medhelper.listener;

import android.os.Bundle;

public interface OnFragDateTimeSetDynamicListener {

    public void onFragDateTimeSetDynamic(long date_time, Bundle args);

}
