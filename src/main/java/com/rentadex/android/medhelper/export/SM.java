/*
 * Holds four fixed status message strings for account and server outcomes as public static fields
 * that are not final.
 */
package com.rentadex.android.medhelper.export;

public class SM {
    public static String AccountNotFound = "Account Not Found";
    public static String KeysChanged = "Keys Changed";
    public static String ServerError = "Server Error";
    public static String AccountDeleted = "Account Deleted";
}
