/* Stand-in for the Firebase Authentication sign-in result, which no registry serves (used as a type only). */
package com.google.firebase.auth;

public class AuthResult {

	AuthResult() {
	}
}
