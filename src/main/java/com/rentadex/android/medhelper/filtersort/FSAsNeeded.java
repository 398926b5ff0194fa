/*
 * Keeps the as-needed list's filter and sort choices in default shared preferences under its own
 * fs_asneeded keys and turns them into SQL fragments through FSPrescription's builders. Its
 * constants and clause text all come from FSPrescription, so both lists use the same codes.
 * Defaults differ from the prescription list: the type filter starts as FILTER_TYPE_ASNEEDED,
 * status as all and sort by prescription name. Each setter uses commit, so the value is written
 * before the call returns.
 */
package com.rentadex.android.medhelper.filtersort;

import android.preference.PreferenceManager;

import com.rentadex.android.medhelper.Globo;

public class FSAsNeeded {

    public static String getFilterStatusClause() {
        return FSPrescription.getFilterStatus(getFilterStatusPref());
    }
    public static int getFilterStatusPref() {
        return PreferenceManager.getDefaultSharedPreferences(Globo.app).getInt("fs_asneeded_filter_status", FSPrescription.FILTER_STATUS_ALL);
    }
    public static void setFilterStatusPref(int status) {
        PreferenceManager.getDefaultSharedPreferences(Globo.app).edit().putInt("fs_asneeded_filter_status", status).commit();
    }


    public static String getFilterTypeClause() {
        return FSPrescription.getFilterType(getFilterTypePref());
    }
    public static int getFilterTypePref() {
        // Default type is as-needed rather than all, so a fresh install shows only rows that
        // filter admits.
        return PreferenceManager.getDefaultSharedPreferences(Globo.app).getInt("fs_asneeded_filter_type", FSPrescription.FILTER_TYPE_ASNEEDED);
    }
    public static void setFilterTypePref(int type) {
        PreferenceManager.getDefaultSharedPreferences(Globo.app).edit().putInt("fs_asneeded_filter_type", type).commit();
    }


    public static String getSortClause() {
        return FSPrescription.getSort(getSortPref());
    }
    public static int getSortPref() {
        return PreferenceManager.getDefaultSharedPreferences(Globo.app).getInt("fs_asneeded_sort", FSPrescription.SORT_PRESCRIPTION);
    }
    public static void setSortPref(int sort) {
        PreferenceManager.getDefaultSharedPreferences(Globo.app).edit().putInt("fs_asneeded_sort", sort).commit();
    }

}
