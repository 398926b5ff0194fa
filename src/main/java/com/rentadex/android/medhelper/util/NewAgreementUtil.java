package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.rentadex.android.medhelper.dialog.FragNewAgreement;
import com.rentadex.android.medhelper.listener.OnAcceptDeclineListener;
import com.rentadex.android.medhelper.model.AppData;

/**
 * NewAgreementUtil
 *
 * Class to assist in showing the "New Agreement" dialog, testing its
 * conditions and statically communicating its properties.
 */
public class NewAgreementUtil {

    /**
     * Static convenience function for showing the new agreement dialog
     * @param fm FragmentManager
     * @param listener OnAcceptDeclineListener
     */
    public static void showDialog(FragmentManager fm, OnAcceptDeclineListener listener ) {
        FragNewAgreement
                .newInstance(listener)
                .show(fm,"dialognewagreement");
    }

    /**
     * Test that the backup restore agreement file is new and needs to be presented to the user.
     * @param ctx Context (usually Application context) for getting android resources
     * @param fileName String the name (in assets/ folder) of the agreement
     * @return boolean true if we need to present the new agreement to the user
     */
    public static boolean test(Context ctx, String fileName) {

        AppData appData = new AppData();
        long lastfile_file_length = AgreementFileUtil.getFileLength(ctx, fileName);

        boolean newAgreementRequired =
                // If the user has agreed to a previous agreement
                appData.acceptance_of_terms != 0
                // and if the file is legitimate
                && lastfile_file_length > 0
                        // Compare the Length of the last accepted agreement with the length of the new one
                        // If they differ then we want to show the updated Agreement
                        && lastfile_file_length != appData.agreement_file_length;
        return newAgreementRequired;
    }
}
