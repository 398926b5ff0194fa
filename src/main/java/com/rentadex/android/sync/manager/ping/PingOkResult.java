package com.rentadex.android.sync.manager.ping;

import com.rentadex.android.sync.client.OkResult;

/**
 * Result of a ping request.
 */
public class PingOkResult extends OkResult {
    /**
     * Stays null when the reply has no ping key.
     */
    public String ping;
}
