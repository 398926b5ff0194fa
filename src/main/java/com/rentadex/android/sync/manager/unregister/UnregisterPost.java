/*
 * JSON request body for ProcessUnregister: account credentials plus the device's keys.
 */
package com.rentadex.android.sync.manager.unregister;

public class UnregisterPost {
	
	public String accountlogin;
	public String accountpassword;
	public String hardwarekey;
	public String hardwareserial;
	public String apiversion;
	
}
