/*
 * Declares disableConnections, whose body performs no work and changes no state.
 */
package com.rentadex.android.sync.client;

public class SyncCommon {

    public void disableConnections(){
    }

}
