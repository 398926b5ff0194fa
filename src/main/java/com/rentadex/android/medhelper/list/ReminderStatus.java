/*
 * Integer codes 1 to 5 for a reminder group's status, each mapped to a calendar colour.
 */
package com.rentadex.android.medhelper.list;

import android.content.Context;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;

public class ReminderStatus {

    public final static int COMPLETE = 1;
    public final static int PARTIAL = 2;
    public final static int INCOMPLETE = 3;
    public final static int FUTURE = 4;
    public final static int ASNEEDED = 5;

    /**
     * Resolves each status code's own calendar colour attribute against the context's theme
     * through ThemeUtil; any code outside 1 to 5 returns 0.
     */
    public static int getColor(Context c, int id) {
        switch (id) {
            case ReminderStatus.COMPLETE:
                return ThemeUtil.getColor(c, R.attr.calendar_complete);
            case ReminderStatus.PARTIAL:
                return ThemeUtil.getColor(c, R.attr.calendar_partial);
            case ReminderStatus.INCOMPLETE:
                return ThemeUtil.getColor(c, R.attr.calendar_incomplete);
            case ReminderStatus.FUTURE:
                return ThemeUtil.getColor(c, R.attr.calendar_future);
            case ReminderStatus.ASNEEDED://5
                return ThemeUtil.getColor(c, R.attr.calendar_asneeded);
            default:
                return 0;
        }


    }


}
