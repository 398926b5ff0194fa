package com.rentadex.android.sync.manager.connectioneditsubmit;

/**
 * Body of an edit submit, carrying the requested syncdevicerights along with the account and
 * device identifiers.
 */
public class ConnectionEditSubmitPost {
    public String accountpassword;
    public String accountlogin;
    public String apiversion;
    public String hardwarekey;
    public String hardwareserial;
    public String synckey;
    public int syncdevicerights;
    public String uuid;
}
