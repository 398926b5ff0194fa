/*
 * Integer notification ids, one per notification kind; backup errors post under backup.
 */
package com.rentadex.android.medhelper.reminder;

public class NOTIF {  //notification id
    public static final int reminder = 0;
    public static final int low = 1;
    public static final int expired = 2;
    public static final int overdue = 3;
    public static final int appointment = 4;
    public  static final int backup = 5;

}
