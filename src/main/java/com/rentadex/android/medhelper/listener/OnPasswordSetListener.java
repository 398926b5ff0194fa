package com.rentadex.android.medhelper.listener;

public interface OnPasswordSetListener {

    /**
     * The two values keep only their positions, arg1 and arg2, to tell them apart.
     */
    public void onPasswordSet(String arg1, String arg2);
}
