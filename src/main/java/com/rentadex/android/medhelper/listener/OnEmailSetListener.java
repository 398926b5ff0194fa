/*
 * Declares a single callback that delivers an email address string to the implementer.
 */
package com.rentadex.android.medhelper.listener;

public interface OnEmailSetListener {

    public void onEmailSet(String email);
}
