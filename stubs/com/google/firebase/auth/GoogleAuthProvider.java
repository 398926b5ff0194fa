/* Stand-in for the Firebase Google auth provider, which no registry serves. */
package com.google.firebase.auth;

public class GoogleAuthProvider {

	public static AuthCredential getCredential(String idToken, String accessToken) {
		return new AuthCredential(idToken);
	}
}
