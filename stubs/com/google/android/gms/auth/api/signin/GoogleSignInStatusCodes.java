/* Stand-in for the Google Sign-In status codes, which no registry serves: the codes the sign-in stand-in
 * reports. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int SIGN_IN_CANCELLED = 12501;

	private GoogleSignInStatusCodes() {
	}

	public static String getStatusCodeString(int statusCode) {
		switch (statusCode) {
			case SUCCESS:
				return "SUCCESS";
			case SIGN_IN_REQUIRED:
				return "SIGN_IN_REQUIRED";
			case SIGN_IN_CANCELLED:
				return "SIGN_IN_CANCELLED";
			default:
				return "unknown status code: " + statusCode;
		}
	}
}
