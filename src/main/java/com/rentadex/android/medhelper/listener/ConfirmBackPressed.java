package com.rentadex.android.medhelper.listener;

/**
 * Callback with no arguments; implementers keep whatever state the decision needs.
 */
public interface ConfirmBackPressed {
    // called to ask confirmation before acting on a back button press
    public void onConfirmBackPressed();
}
