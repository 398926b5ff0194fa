/*
 * Has the same shape as the dynamic variant: a long date-time plus a Bundle of arguments.
 */
package com.rentadex.android.medhelper.listener;

import android.os.Bundle;

public interface OnFragDateTimeSetStaticListener {

    public void onFragDateTimeSetStatic(long date_time, Bundle args);
}
