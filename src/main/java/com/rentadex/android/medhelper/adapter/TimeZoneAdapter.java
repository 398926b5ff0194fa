/*
 * Builds a spinner adapter of time zone IDs from the Java runtime. It keeps only region-style IDs
 * and those starting with "UTC", in the order the runtime lists them.
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

public class TimeZoneAdapter {

    public static ArrayAdapter<CharSequence> getAdapter(Context context) {
        ArrayList<String> zonelist = getTimeZoneList();
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (int i = 0; i < zonelist.size(); i++) {
            // An ID is kept when it matches any prefix. For example, "Europe/Paris" is added while
            // "Etc/GMT+5" or "EST" is skipped. Plain | evaluates every startsWith, but the result
            // equals a short-circuit or.
            if ((zonelist.get(i).startsWith("Africa/")

                            | zonelist.get(i).startsWith("America/")
                            | zonelist.get(i).startsWith("Antarctica/")
                            | zonelist.get(i).startsWith("Arctic/")
                            | zonelist.get(i).startsWith("Asia/")
                            | zonelist.get(i).startsWith("Atlantic/")
                            | zonelist.get(i).startsWith("Australia/")
                            | zonelist.get(i).startsWith("Europe/")
                            | zonelist.get(i).startsWith("Indian/")
                            | zonelist.get(i).startsWith("Pacific/")
                            | zonelist.get(i).startsWith("UTC")
            )) {
                adapter.add(zonelist.get(i));
            }
        }

        return adapter;
    }

    public static ArrayList<String> getTimeZoneList() {

        // Copied into a new ArrayList so callers get a resizable list rather than the fixed-size
        // view from Arrays.asList.
        return new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
    }
}
