/*
 * Formats floats as plain text with no grouping separators, trailing zeros dropped, and at most
 * three, one or six fraction digits; the default locale decides the decimal mark.
 */
package com.rentadex.android.medhelper.util;

import java.text.DecimalFormat;

public class NumberFormatter {
    public static String cleanFloatThree(Float value){
        DecimalFormat df = new DecimalFormat();
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(3);
        df.setMinimumFractionDigits(0);
        return df.format(value);
    }

    public static String cleanFloatOne(Float value){
        DecimalFormat df = new DecimalFormat();
        df.setGroupingUsed(false);
        // Default half-even rounding applies, so 1.25f gives "1.2" and 2.0f gives "2".
        df.setMaximumFractionDigits(1);
        df.setMinimumFractionDigits(0);
        return df.format(value);
    }

    public static String cleanFloat(Float value){
        DecimalFormat df = new DecimalFormat();
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(6);
        df.setMinimumFractionDigits(0);
        return df.format(value);
    }
}
