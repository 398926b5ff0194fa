/*
 * Shared status colors as ARGB ints; each has a 0xFF alpha byte, so all are fully opaque.
 */
package com.rentadex.android.medhelper;

public class COLORMAP {
	final static public int REMINDER = 0xFF008CCE;
	final static public int OVERDUE = 0xFFF59600;
	final static public int APPOINTMENT = 0xFF04920E;
	final static public int LOW = 0xFFF5EC00;
	final static public int EXPIRED = 0xFFEB0303;

}
