/*
 * Appends "s" to the word unless the count is exactly 1, so 0, -1 and 1.5 all give the plural,
 * while 1.0 does not.
 */
package com.rentadex.android.medhelper.util;

public class Plural {
	public static String s(String s, int arg) {
		if (arg != 1) {
			s = s + "s";
		}
		return s;
	}

	public static String s(String s, long arg) {
		if (arg != 1) {
			s = s + "s";
		}
		return s;
	}

	public static String s(String s, float arg) {
		if (arg != 1) {
			s = s + "s";
		}
		return s;
	}

	public static String s(String s, double arg) {
		if (arg != 1) {
			s = s + "s";
		}
		return s;
	}
}
