/*
 * App-wide constants: a notification channel id prefix and the 1 and 1000 bounds of a random
 * range.
 */
package com.rentadex.android.medhelper.util;

public class MedConstants {

    public final static String DEFAULT_NOTIFICATION_CHANNEL_ID = "med_helper_channel_id_";
    public final static int MIN_RANDOM = 1;
    public final static int MAX_RANDOM = 1000;

}
