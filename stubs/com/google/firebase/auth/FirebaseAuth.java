/* Stand-in for Firebase Authentication, which no registry serves: signing in with a credential always
 * succeeds and makes a user from the credential's token ("uid:email", made by the Google sign-in stand-in).
 * The current user is kept in memory. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

	private static final FirebaseAuth sInstance = new FirebaseAuth();
	private static FirebaseUser sCurrentUser;

	public static FirebaseAuth getInstance() {
		return sInstance;
	}

	public FirebaseUser getCurrentUser() {
		return sCurrentUser;
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		String token = credential.mIdToken;
		int colon = token.indexOf(':');
		sCurrentUser = colon < 0 ? new FirebaseUser(token, null)
				: new FirebaseUser(token.substring(0, colon), token.substring(colon + 1));
		return Tasks.forResult(new AuthResult());
	}

	public void signOut() {
		sCurrentUser = null;
	}
}
