/* Stand-in for the Firebase Storage SDK, which no registry serves: keeps uploaded files in a local folder,
 * the system property "firebase.storage.root" or else <java.io.tmpdir>/firebase-storage. */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

	private static final FirebaseStorage sInstance = new FirebaseStorage();

	public static FirebaseStorage getInstance() {
		return sInstance;
	}

	public StorageReference getReference() {
		String root = System.getProperty("firebase.storage.root",
				new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
		return new StorageReference(new File(root), "");
	}
}
