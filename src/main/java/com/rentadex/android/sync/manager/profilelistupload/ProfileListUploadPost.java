/*
 * JSON request body: API version, account and hardware credentials, and the canonical names of
 * unsynced profiles.
 */
package com.rentadex.android.sync.manager.profilelistupload;

import java.util.List;

public class ProfileListUploadPost {
	public String apiversion;
	public String accountlogin;
	public String hardwareserial;
	public String hardwarekey;
	public List<String> namecanonicallist;
}
