/*
 * Shape of the profile upload reply: for each profile, the local id plus the server-issued uuid,
 * key, rights, sync token and usernames that onSuccess writes back.
 */
package com.rentadex.android.sync.manager.profileupload;

import com.rentadex.android.sync.client.OkResult;

import java.util.List;

public class ProfileUploadOkResult extends OkResult {
	public List<ProfileList> profilelist;

	public static class ProfileList {
		public long id;
		public String csuuid;
		public String cskey;
		public int csrights;
		public long cssynctoken;
		public String username;
		public String username_canonical;
	}
}
