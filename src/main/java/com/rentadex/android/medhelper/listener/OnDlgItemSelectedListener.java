package com.rentadex.android.medhelper.listener;

public interface OnDlgItemSelectedListener {
    /**
     * The method name is capitalised, and tag is the tag of the dialog fragment that was shown.
     */
    public void OnItemSelected(int id, String tag);

}
