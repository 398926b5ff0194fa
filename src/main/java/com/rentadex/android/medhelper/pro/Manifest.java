/*
 * Holds the custom permission name that guards C2DM messages to this package.
 */
package com.rentadex.android.medhelper.pro;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.rentadex.android.medhelper.pro.permission.C2D_MESSAGE";
	}
}
