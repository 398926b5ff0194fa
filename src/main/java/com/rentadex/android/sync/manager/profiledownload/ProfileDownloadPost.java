package com.rentadex.android.sync.manager.profiledownload;

import java.util.List;

/**
 * Request body for a profile download. uuidlist names which profiles the server should return.
 */
public class ProfileDownloadPost {
    public String accountlogin;
    public String accountpassword;
    public String apiversion;
    public String hardwarekey;
    public String hardwareserial;
    public List<String> uuidlist;
}
