package com.rentadex.android.medhelper.listener;

public interface OnPasswordSetListener {

    /**
     * action is the "action" the password dialog was given, so one implementer can tell requests
     * apart.
     */
    public void onPasswordSet(String password, String action);
}
