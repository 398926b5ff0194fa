/*
 * Declares a callback that receives hour of day and minute as ints, plus a Bundle.
 */
package com.rentadex.android.medhelper.listener;

import android.os.Bundle;

public interface OnFragIntTimeSetStaticListener {
    public void onFragIntTimeSetStatic(int hourOfDay, int minute, Bundle args);
}
