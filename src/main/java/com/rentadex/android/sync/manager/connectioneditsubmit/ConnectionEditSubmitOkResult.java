package com.rentadex.android.sync.manager.connectioneditsubmit;

import com.rentadex.android.sync.client.OkResult;

/**
 * Reply to an edit submit. syncdevicerights is the value stored locally for the profile.
 */
public class ConnectionEditSubmitOkResult extends OkResult {
    public int accessrights;
    public int syncdevicerights;
}
