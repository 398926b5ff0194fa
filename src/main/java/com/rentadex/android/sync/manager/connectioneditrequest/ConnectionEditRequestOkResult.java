package com.rentadex.android.sync.manager.connectioneditrequest;

import com.rentadex.android.sync.client.OkResult;

/**
 * Reply to an edit request, holding the connection's access and sync-device rights as integers.
 */
public class ConnectionEditRequestOkResult extends OkResult {
    public int accessrights;
    public int syncdevicerights;
}
