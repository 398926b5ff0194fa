package com.rentadex.android.medhelper.listener;

/**
 * Callback with no arguments; the implementer alone decides whether home proceeds.
 */
public interface ConfirmHomePressed {
    // called to ask confirmation before acting on a home press
    public void onConfirmHomePressed();
}
