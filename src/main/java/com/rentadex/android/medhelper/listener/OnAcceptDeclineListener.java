/*
 * Declares two callbacks, accept and decline, each handing the implementer a String tag.
 */
package com.rentadex.android.medhelper.listener;

public interface OnAcceptDeclineListener {
    public void onAccept(String tag);

    public void onDecline(String tag);
}
