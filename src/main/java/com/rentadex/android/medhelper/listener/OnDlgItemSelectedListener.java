package com.rentadex.android.medhelper.listener;

public interface OnDlgItemSelectedListener {
    /**
     * The method name is capitalised, and rowid arrives as a String rather than a long.
     */
    public void OnItemSelected(int position, String rowid);

}
