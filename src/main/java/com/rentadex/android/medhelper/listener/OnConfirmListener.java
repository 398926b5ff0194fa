/*
 * Declares a single confirmation callback that hands the implementer a String tag.
 */
package com.rentadex.android.medhelper.listener;

public interface OnConfirmListener {

    public void onConfirm(String tag);
}
