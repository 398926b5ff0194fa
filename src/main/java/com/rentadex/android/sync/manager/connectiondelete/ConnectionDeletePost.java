/*
 * Request body for a connection delete. MHGson writes each field under its own name, nulls
 * included.
 */
package com.rentadex.android.sync.manager.connectiondelete;

public class ConnectionDeletePost {
    public String accountlogin;
    public String accountpassword;
    public String apiversion;
    public String hardwarekey;
    public String hardwareserial;
    public String uuid;
    public String synckey;

}
