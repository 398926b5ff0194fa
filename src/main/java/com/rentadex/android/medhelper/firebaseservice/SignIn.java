package com.rentadex.android.medhelper.firebaseservice;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

	/**
	 * Sign-in contract. Listeners added here receive the SignInCallback events, and onSignedIn
	 * carries a success flag and the error message.
	 */
	public interface SignIn {

		public interface SignInCallback {
		    public void onSigning();
		    public void onSignedIn(boolean success, String errorMessage);
		    public void onSignedOut();
		    public void onConnectionFailed(ConnectionResult connectionResult);
		}
		public GoogleApiClient getGoogleClient();
		public void signIn();
		public void signOut();
		public void addOnSignInListener(SignInCallback ssListener);
		public void removeOnSignInListener(SignInCallback ssListener);
	}
