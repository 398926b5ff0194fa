/* Stand-in for the Firebase Authentication credential, which no registry serves: holds the ID token. */
package com.google.firebase.auth;

public class AuthCredential {

	final String mIdToken;

	AuthCredential(String idToken) {
		mIdToken = idToken;
	}
}
