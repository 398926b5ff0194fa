/*
 * Holds one shared string constant, GOOGLE, set to the lowercase word google.
 */
package com.rentadex.android.medhelper.util;

public class Constants {


    public final static String GOOGLE = "google";
}
