/*
 * Success payload of an unregistration; it adds no fields to OkResult.
 */
package com.rentadex.android.sync.manager.unregister;

import com.rentadex.android.sync.client.OkResult;

public class UnregisterOkResult extends OkResult {

}
