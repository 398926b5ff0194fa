package com.rentadex.android.sync.manager.connectiondelete;

import com.rentadex.android.sync.client.OkResult;

/**
 * Typed result so Response can be built for the delete call.
 */
public class ConnectionDeleteOkResult extends OkResult {
        // nothing to see here other than OkResult
}
