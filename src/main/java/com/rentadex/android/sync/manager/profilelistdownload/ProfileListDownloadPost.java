/*
 * JSON request body: API version, account and hardware credentials, and the UUIDs to check.
 */
package com.rentadex.android.sync.manager.profilelistdownload;

import java.util.List;

public class ProfileListDownloadPost {
	public String apiversion;
	public String accountlogin;
	public String hardwareserial;
	public String hardwarekey;
	public List<String> uuidlist;
}
