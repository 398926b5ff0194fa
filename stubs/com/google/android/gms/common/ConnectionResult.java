/* Stand-in for the Play services connection result, which no registry serves. */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	public String getErrorMessage() {
		return null;
	}
}
