/*
 * Declares a callback that receives year, month and day plus an integer request code.
 */
package com.rentadex.android.medhelper.listener;

public interface OnFragDateSetStaticListener {
    public void onFragDateStaticSet(int year, int month, int day, int requestCode);
}
