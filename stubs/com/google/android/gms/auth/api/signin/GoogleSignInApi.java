/* Stand-in for Google Sign-In, which no registry serves. The sign-in intent comes back (from a test or a
 * user) with the account in the extras named below; that account is then the one silent sign-in returns,
 * until signOut. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_EMAIL = "email";
	public static final String EXTRA_DISPLAY_NAME = "displayName";
	public static final String EXTRA_GIVEN_NAME = "givenName";
	public static final String EXTRA_FAMILY_NAME = "familyName";

	private static GoogleSignInAccount sLastAccount;

	public Intent getSignInIntent(GoogleApiClient client) {
		// The intent has only an action and no target. Play services returns an intent that opens
		// its own sign-in screen, while here the account arrives only through the extras on the
		// result intent.
		return new Intent(ACTION_SIGN_IN);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null || data.getStringExtra(EXTRA_ID) == null || data.getStringExtra(EXTRA_EMAIL) == null) {
			return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, null));
		}
		sLastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
				data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_GIVEN_NAME),
				data.getStringExtra(EXTRA_FAMILY_NAME));
		return new GoogleSignInResult(sLastAccount, new Status(GoogleSignInStatusCodes.SUCCESS, null));
	}

	public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
		if (sLastAccount == null) {
			return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(null,
					new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, null)));
		}
		return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(sLastAccount,
				new Status(GoogleSignInStatusCodes.SUCCESS, null)));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		sLastAccount = null;
		return new PendingResult<Status>(new Status(GoogleSignInStatusCodes.SUCCESS, null));
	}
}
