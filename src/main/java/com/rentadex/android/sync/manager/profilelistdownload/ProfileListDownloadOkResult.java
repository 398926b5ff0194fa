/*
 * Shape of the profile-list download reply: two maps from integer key to profile summary, one for
 * subscribed and one for published profiles, each entry carrying its own error code.
 */
package com.rentadex.android.sync.manager.profilelistdownload;

import com.rentadex.android.sync.client.OkResult;

import java.util.Map;

public class ProfileListDownloadOkResult extends OkResult {
	public Map<Integer, ProfileList> profilelistsubscribed;
	public Map<Integer, ProfileList> profilelistpublished;

	public static class ProfileList {
		public String uuid;
		public String username;
		public String firstname;
		public String middleinitial;
		public String lastname;
		public boolean issyncable;
		public boolean ispublisher;
		public int errorcode;
	}
}
