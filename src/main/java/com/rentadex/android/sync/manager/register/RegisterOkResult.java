/*
 * Success payload of a registration, holding the username and hardware key that ProcessRegister
 * stores.
 */
package com.rentadex.android.sync.manager.register;

import com.rentadex.android.sync.client.OkResult;

public class RegisterOkResult extends OkResult{
	public String username;
	public String hardwarekey;
	
}
