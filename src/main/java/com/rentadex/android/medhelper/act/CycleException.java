package com.rentadex.android.medhelper.act;

import android.content.Context;

/**
 * Called first in BaseAct.onCreate, ahead of super.onCreate.
 */
public class CycleException {
    /** Hook called before an activity's onCreate; currently does nothing. */
    protected static void onCreate(Context cx){
    }
}
