/*
 * Request body for registration, serialized to JSON by ProcessRegister: account credentials plus
 * device description fields.
 */
package com.rentadex.android.sync.manager.register;

public class RegisterPost {

	public String accountlogin;
	public String accountpassword;
	
	public String brand;
	public String manufacturer;
	public String os;
	public String osversion;
	public String model;
	public String description;
	public String hardwareserial;
	public String apiversion;
}
