/*
 * prepareUpload returns true for every id, so getPost never skips a profile because of it.
 */
package com.rentadex.android.sync.manager.profileupload;

public class UploadUtil {

	public boolean prepareUpload(long profileId) {
		return true;
	}
}
