/*
 * Maps stored integer choices for status filter, schedule-type filter and sort order onto SQL
 * fragments for the prescription list, persisting them in default shared preferences under
 * fs_prescription keys. Filter fragments start with " and ", so they must follow an existing where
 * condition, and the sort fragment starts with " order by", so it goes last. Any integer outside
 * the listed constants matches no case and yields an empty string, leaving the query unfiltered or
 * unsorted. FSAsNeeded reuses the three builder methods with its own preference keys.
 */
package com.rentadex.android.medhelper.filtersort;

import android.preference.PreferenceManager;

import com.rentadex.android.medhelper.Globo;

public class FSPrescription {

    /**
     * These values are what gets saved in preferences, so renumbering them changes the meaning of
     * choices already stored.
     */
    public static final int FILTER_STATUS_ALL = 0;
    public static final int FILTER_STATUS_ACTIVE = 1;
    public static final int FILTER_STATUS_INACTIVE = 2;

    public static final int FILTER_TYPE_ALL = 0;
    public static final int FILTER_TYPE_SCHEDULED = 1;
    public static final int FILTER_TYPE_ASNEEDED = 2;


    public static final int SORT_PRESCRIPTION = 0;
    public static final int SORT_MEDICATION = 1;
    public static final int SORT_ENDDATE = 2;



    public static String getFilterStatusClause() {
        return getFilterStatus(getFilterStatusPref());
    }
    public static int getFilterStatusPref() {
        return PreferenceManager.getDefaultSharedPreferences(Globo.app).getInt("fs_prescription_filter_status", FILTER_STATUS_ALL);
    }
    public static void setFilterStatusPref(int status) {
        PreferenceManager.getDefaultSharedPreferences(Globo.app).edit().putInt("fs_prescription_filter_status", status).commit();
    }


    public static String getFilterTypeClause() {
        return getFilterType(getFilterTypePref());
    }
    public static int getFilterTypePref() {
        return PreferenceManager.getDefaultSharedPreferences(Globo.app).getInt("fs_prescription_filter_type", FILTER_TYPE_ALL);
    }
    public static void setFilterTypePref(int type) {
        PreferenceManager.getDefaultSharedPreferences(Globo.app).edit().putInt("fs_prescription_filter_type", type).commit();
    }


    public static String getSortClause() {
        return getSort(getSortPref());
    }
    public static int getSortPref() {
        return PreferenceManager.getDefaultSharedPreferences(Globo.app).getInt("fs_prescription_sort", SORT_PRESCRIPTION);
    }
    public static void setSortPref(int sort) {
        PreferenceManager.getDefaultSharedPreferences(Globo.app).edit().putInt("fs_prescription_sort", sort).commit();
    }

    /**
     * Status maps onto the pastenddate column: 0 for active, 1 for inactive, and no condition for
     * all.
     */
    public static String getFilterStatus(int status){
        String clause = "";
        switch (status) {
            case FILTER_STATUS_ALL:
                clause = "";
                break;
            case FILTER_STATUS_ACTIVE:
                clause = " and pastenddate = 0 ";
                break;
            case FILTER_STATUS_INACTIVE:
                clause = " and pastenddate = 1 ";
                break;
        }
        return clause;
    }
    public static String getFilterType(int type){
        String clause = "";
        switch (type) {
            case FILTER_TYPE_ALL:
                clause = "";
                break;
            case FILTER_TYPE_SCHEDULED:
                // A row with scheduletype 2 passes both the scheduled and the as-needed filter, so
                // it appears under either choice.
                clause = " and (prescription.scheduletype = 0 OR prescription.scheduletype = 2) ";
                break;
            case FILTER_TYPE_ASNEEDED:
                clause = " and (prescription.scheduletype = 1 OR prescription.scheduletype = 2) ";
                break;
        }
        return clause;
    }
    public static String getSort(int sort){
        String sortClause = "";
        switch (sort){
            case SORT_PRESCRIPTION:
                // upper() makes the order ignore case, so "apple" sorts before "Banana" as APPLE
                // before BANANA.
                sortClause = " order by upper(prescription.name)";
                break;
            case SORT_MEDICATION:
                sortClause = " order by upper(prescription.medname)";
                break;
            case SORT_ENDDATE:
                // Latest end dates come first, and rows with the same end date fall back to
                // case-insensitive prescription name order.
                sortClause = " order by enddate DESC, upper(prescription.name) ";
                break;
        }
        return sortClause;
    }
}
