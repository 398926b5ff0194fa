/*
 * Lets the user pick a weekday from a single-choice list and reports its 1-based id, from Sunday
 * as 1 to Saturday as 7, together with the fragment's tag. The rows are built into a MatrixCursor
 * with "_id" and "name" columns. The row checked at the start comes from getPosition(selectedId).
 * A click reads "_id" at the clicked position, tells the listener and closes the dialog. The
 * selected id and the listener are plain fields set by newInstance and are not saved across
 * recreation.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.listener.OnDlgItemSelectedListener;
import com.rentadex.android.medhelper.util.ThemeUtil;

public class FragDayOfWeek extends DialogFragment {
    /**
     * The array order fixes each id as index plus one, which both getDayOfWeek and the cursor rows
     * depend on.
     */
    public static final String[] daysOfWeek = {"Sunday", "Monday", "Tuesday",
            "Wednesday", "Thursday", "Friday", "Saturday"};
    OnDlgItemSelectedListener onDlgItemSelectedListener;
    int selectedId;

    public static FragDayOfWeek newInstance(int selectedId,
                                            OnDlgItemSelectedListener onDlgItemSelectedListener) {
        FragDayOfWeek mFragDayOfWeek = new FragDayOfWeek();
        mFragDayOfWeek.selectedId = selectedId;
        mFragDayOfWeek.onDlgItemSelectedListener = onDlgItemSelectedListener;
        return mFragDayOfWeek;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The 7 is only the starting capacity of the cursor.
        final MatrixCursor patternCursor = new MatrixCursor(new String[]{
                "_id", "name"}, 7);
        for (int i = 0; i < daysOfWeek.length; i++) {
            MatrixCursor.RowBuilder b = patternCursor.newRow();
            // For example, i = 0 adds the row (1, "Sunday") and i = 6 adds (7, "Saturday").
            b.add(i + 1).add(daysOfWeek[i]);
        }

        final String tag = getTag();
        return new AlertDialog.Builder(getActivity(), ThemeUtil.getAlertTheme(getActivity()))
                .setCancelable(true)
                .setTitle("Choose a day of week")
                .setSingleChoiceItems(patternCursor, getPosition(selectedId),
                        "name", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int position) {
                                // The cursor has to be moved to the clicked position first, so
                                // that "_id" is read from that row.
                                patternCursor.moveToPosition(position);
                                int id = patternCursor.getInt(patternCursor
                                        .getColumnIndex("_id"));
                                if (onDlgItemSelectedListener != null)
                                    onDlgItemSelectedListener.OnItemSelected(
                                            id, tag);
                                dialog.dismiss();
                            }
                        }).create();
    }

    /**
     * Maps an id back to its name: 1 gives "Sunday" and 7 gives "Saturday", while 0, negative
     * numbers and 8 or more give "".
     */
    public static String getDayOfWeek(int i) {
        // since day of week starts at 1, and array starts at 0
        int j = i - 1;
        if (i > 0) {
            if (j < daysOfWeek.length)
                return daysOfWeek[j];
        }
        return "";
    }

    // get position of cursor by id
    public int getPosition(int id) {
        // An id of 0 means nothing is chosen yet and checks the first row, Sunday; any other id
        // maps to id minus one, so 3 (Tuesday) gives position 2.
        if (id == 0)
            return 0;
        else
            return id - 1;
    }
}
