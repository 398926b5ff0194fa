/*
 * Shape of the name-list upload reply: a map from integer key to an entry holding one canonical
 * name.
 */
package com.rentadex.android.sync.manager.profilelistupload;

import com.rentadex.android.sync.client.OkResult;

import java.util.Map;

public class ProfileListUploadOkResult extends OkResult {
	public Map<Integer, ProfileListUpload> namecanonicallist;

	public static class ProfileListUpload {
		public String namecanonical;
	}
}
