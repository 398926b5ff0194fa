package com.rentadex.android.sync.manager.connectioneditrequest;

/**
 * Body of an edit request. Unlike the delete and submit posts, it carries no account password.
 */
public class ConnectionEditRequestPost {
    public String accountlogin;
    public String apiversion;
    public String hardwarekey;
    public String hardwareserial;
    public String uuid;
    public String synckey;

}
