/*
 * Declares a single no-argument callback, onAbort, for implementers to receive.
 */
package com.rentadex.android.medhelper.listener;

public interface OnAbortListener {
    public void onAbort();
}
