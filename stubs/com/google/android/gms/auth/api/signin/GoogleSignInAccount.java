/* Stand-in for the Google Sign-In account, which no registry serves. Its ID token is "id:email", which the
 * Firebase Authentication stand-in reads back. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String mId;
	private final String mEmail;
	private final String mDisplayName;
	private final String mGivenName;
	private final String mFamilyName;

	GoogleSignInAccount(String id, String email, String displayName, String givenName, String familyName) {
		mId = id;
		mEmail = email;
		mDisplayName = displayName;
		mGivenName = givenName;
		mFamilyName = familyName;
	}

	public String getIdToken() {
		return mId + ":" + mEmail;
	}

	public String getId() {
		return mId;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getGivenName() {
		return mGivenName;
	}

	public String getFamilyName() {
		return mFamilyName;
	}
}
