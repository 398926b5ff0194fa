/*
 * Maps a zero-based month index to its short or full name in the default locale; an index outside
 * the symbol array throws.
 */
package com.rentadex.android.medhelper.util;

import java.text.DateFormatSymbols;

public class CalendarParser {

	public static String getShortMonthFromInt(int month) {
		return new DateFormatSymbols().getShortMonths()[month];
	}

	public static String getFullMonthFromInt(int month) {
		return new DateFormatSymbols().getMonths()[month];
	}

} // class
